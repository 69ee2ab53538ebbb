package com.novell.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/*****************************************************************************
 *
 * class PolicyAssignPage
 * 
 *  Handles the event processing for the Assigning a Password Policy to a container(s) or 
 * object(s)
 */

public class PolicyAssignPage extends DirPropertyBookPage {

	/**
	 * Loaded once per page instance, using the locale of the first call.
	 */
	ResourceBundle m_res = null;
	
	/**
	 * 
	 * Called by eMFrame to show the default page for this 
	 * Policy Assignment component.
	 */
	public void show (PropertyPageContext context) throws PageException {
		// Get the locale of the user to load the correct
		// language pack
		if(m_res == null)
			m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());

		// A fresh Properties object on each show, so values from an earlier display do not carry
		// over.
		m_JSPDataObject = new Properties();

		NSObject nsObj = getDirPropertyBook().getNSObject();

		try {
			Assignments assign = new Assignments(context);
			assign.show(m_JSPDataObject, nsObj);
		} catch (Exception spie) {
			// On failure the error is shown and the base class show is skipped.
			eMFrameUtils.setErrorMessage(spie, context);
			return;
		}
		// Finish by calling the base class
		super.show(context);
	}

	/**
	 * 
 	* Called by eMFrame to cache the data for this password policy.
	 */
	public void cache(PropertyPageContext context) throws PageException {

		NSObject	nsObj = getDirPropertyBook().getNSObject();
		HttpServletRequest req = context.getHttpServletRequest();
		
		if(m_res == null)
			m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());

		try {
            Assignments assign = new Assignments(context);
            String [] attrVals  = (String []) assign.getData(req);
            // A non-empty buffer lists the invalid objects, and nothing is stored.
            StringBuffer sb = PolicyUtil.isObjectsValid(context, attrVals);
            if(sb != null && sb.length() > 0)
            	throw new PageException(m_res.getString("PwdPolicy.Assign.InvalidObjects"),  sb.toString());
            assign.store(nsObj, attrVals, true);
		}			
		catch(Exception e) {
			// Every exception, including the invalid-objects PageException, is rewrapped under the
			// Assignments title. The original message becomes the detail.
			throw new PageException(m_res.getString("PwdPolicy.Profile.Assignments"), e.getMessage());
		}
		// Finish by calling the base class
		super.cache(context);
	}
	
}
