/*
 * Property-book page that shows and saves the forgotten-password settings of the policy object
 * being edited. show loads the resource bundle once, fills a fresh m_JSPDataObject from ForgotMap
 * and then ConfigMap, and only then lets the base page render. cache decodes the chosen challenge
 * set, writes the policy's GUID into it when isAssignedToPolicy reports no existing link, then
 * stores the ForgotMap data read from the request before handing over to the base cache.
 */
package com.novell.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.utils.Utils;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class PolicyForgotPage extends DirPropertyBookPage
{
	ResourceBundle m_res = null;
	String charset = "UTF-8";
	public PolicyForgotPage()
	{
		super();
	}

	public void show(PropertyPageContext context) throws PageException
	{
		if (m_res == null)
		{
			m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());
		}

		m_JSPDataObject = new Properties();
		NSObject nsObj = getDirPropertyBook().getNSObject();

		try
		{
			//set data to JSPDataObject
			ForgotMap forgot = new ForgotMap(charset);
			forgot.show(context, m_JSPDataObject, nsObj, m_res);

			ConfigMap config = new ConfigMap();
			config.show(m_JSPDataObject, nsObj);
		}
		catch(Exception e)
		{
			// On any failure the error goes to the context and the method returns without calling
			// super.show, so the page is not rendered with partial data.
			eMFrameUtils.setErrorMessage(e, context);
			return;
		}		
		super.show(context);
	}
	
	// Store map on the policy object
	public void cache(PropertyPageContext context) throws PageException
	{
		try {
			NSObject nsObj = getDirPropertyBook().getNSObject();
			HttpServletRequest req = context.getHttpServletRequest();
			if (m_res == null)
			{
				m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());
			}
			
			String sCN = PolicyUtil.getParameter(req,"challengeset_opt");
			sCN = Utils.urlDecode(sCN, charset);
			
			// The GUID is written only when the option is neither Select nor dots and
			// isAssignedToPolicy reports that the set is not yet assigned to this policy object.
			if( !sCN.equals("Select") && !sCN.equals("dots") && !PolicyUtil.isAssignedToPolicy(context, nsObj, sCN))
			{
				NSObject[] nsObjPolicy = new NSObject[1];
				nsObjPolicy[0] = nsObj;			
				//Write the password policy object's GUID in to the selected challenge set
				if(nsObjPolicy != null) {
					PolicyUtil.writeGUID(nsObjPolicy);
				}
			}

			ForgotMap forgot = new ForgotMap(charset);
			HashMap map = (HashMap)forgot.getData(req, m_res);
			forgot.store(nsObj, map);
		}
		catch (Exception e)
		{
			// Any exception is wrapped in PageException, so super.cache runs only after the map
			// was stored.
			throw new PageException(e);
		}
		super.cache(context);
	}
}
