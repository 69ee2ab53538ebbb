/*
 * Property-book page for the policy's description: show fills a fresh m_JSPDataObject from
 * ProfileMap and sets editDesc to true before the base page renders, and cache stores the posted
 * Input_Desc value under the Description key through ProfileMap.
 */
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

public class PolicyProfilePage extends DirPropertyBookPage
{
	ResourceBundle m_res = null;
		
	public PolicyProfilePage()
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
			ProfileMap profMap = new ProfileMap(context);
			profMap.show(m_JSPDataObject, nsObj);
			
			m_JSPDataObject.put("editDesc", "true");

		}
		catch(Exception spie)
		{
			// On failure the error is set on the context and super.show is skipped.
			eMFrameUtils.setErrorMessage(spie, context);
			return;
		}
		super.show(context);
	}

	//Store the description on the policy object
	public void cache(PropertyPageContext context) throws PageException
	{
		NSObject nsObj = getDirPropertyBook().getNSObject();
		HttpServletRequest req = context.getHttpServletRequest();
		try
		{
			String sDesc = PolicyUtil.getParameter(req,"Input_Desc");
			// Only the Description key is placed in the map handed to ProfileMap.store.
			HashMap map = new HashMap();
			map.put("Description", sDesc );
			ProfileMap profile = new ProfileMap(context);
			profile.store(nsObj, map);
		}
		catch (Exception e)
		{
			// Wrapping in PageException means super.cache runs only after the store succeeded.
			throw new PageException(e);
		}
		super.cache(context);
	}
}
