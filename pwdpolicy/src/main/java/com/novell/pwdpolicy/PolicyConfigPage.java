package com.novell.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/*****************************************************************************
 *
 * The PolicyConfigPage class displays and caches the Login Configuration panel 
 * in the Password Policy Snapin.  It displays a default page in which the 
 * Forgotten Password Policy and Simple Password Policy are entered and displayed
 * 
 */
public class PolicyConfigPage extends DirPropertyBookPage {

    ResourceBundle m_res = null;
    String charset = "UTF-8";

    /**
     * 
     * Called by eMFrame to show the default page for this 
     * Password Policy component.
     */
    public void show (PropertyPageContext context) throws PageException {

     	// Get the locale of the user to load the correct
        // language pack
       
        if(m_res == null)
        	m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());

        m_JSPDataObject = new Properties();
   		NSObject nsObj = getDirPropertyBook().getNSObject();

        try {
    		// show the login configuration and forgotten password settings
        	ConfigMap config = new ConfigMap();
        	// ForgotMap.show runs second and writes to the same object, so it wins on any key both
        	// set.
        	config.show(m_JSPDataObject, nsObj);

			ForgotMap forgot = new ForgotMap(charset);
			forgot.show(context, m_JSPDataObject, nsObj, m_res);
			
			// The warning is the inverse of the check: "true" when the simple password module is
			// not found.
			boolean bSimple = PolicyUtil.checkForSimplePasswordModule(context);
			if(bSimple)
				m_JSPDataObject.put("SimplePwdWarning", "false");
			else
				m_JSPDataObject.put("SimplePwdWarning", "true");				

        } catch (Exception e) {
            eMFrameUtils.setErrorMessage(e, context);
            return;
        }

        // Finish by calling the base class
        super.show(context);
    }

    /**
     * Called by eMFrame to cache the data for this password policy.
     */
    public void cache(PropertyPageContext context) throws PageException {

    	NSObject nsObj = null;

    	try {
			nsObj = getDirPropertyBook().getNSObject();

       		HttpServletRequest req = context.getHttpServletRequest();

        	if(m_res == null)
        		m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());

        	ConfigMap config = new ConfigMap();
        	HashMap map;
        	// Reads the request together with the current object before store modifies that
        	// object.
        	map = (HashMap)config.getData(req, nsObj);
        	config.store(nsObj, map);

        }
        catch(Exception e) {
        	// Any failure, including a missing bundle or request, is wrapped as a PageException.
        	throw new PageException(e);
        }
        
        // Finish by calling the base class
        super.cache(context);
	  }
}
