/*
 * Property-book page for the password rules: show fills a fresh m_JSPDataObject from RulesMap and
 * then ConfigMap before the base page renders, and cache stores the posted rules through RulesMap.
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

public class PolicyRulesPage extends DirPropertyBookPage
{
	ResourceBundle m_res = null;

	public PolicyRulesPage()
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
			RulesMap rules = new RulesMap(context);
			rules.show(m_JSPDataObject, nsObj);

			ConfigMap config = new ConfigMap();
			config.show(m_JSPDataObject, nsObj);
		}
		catch(Exception spie)
		{
			// A failure from either map reports the error and skips super.show.
			eMFrameUtils.setErrorMessage(spie, context);
			return;
		}		
		super.show(context);
	}

	//Store rules map on the policy object
	public void cache(PropertyPageContext context) throws PageException
	{
		NSObject nsObj = getDirPropertyBook().getNSObject();
		HttpServletRequest req = context.getHttpServletRequest();
		try
		{
			String sEnablePolicy = PolicyUtil.getParameter(req,"enable_Policy");
			String sEnableUP = PolicyUtil.getParameter(req,"enable_UP");
			// Rules are stored only when both enable_Policy and enable_UP are exactly the string
			// true; otherwise nothing is written, yet super.cache still runs.
			if( sEnablePolicy.equals("true") && sEnableUP.equals("true") )
			{
				RulesMap rules = new RulesMap(context);
				HashMap map = (HashMap)rules.getData(req);
				rules.store(nsObj, map);
			}
		}
		catch (Exception e)
		{
			// Any failure in reading or storing becomes a PageException, and super.cache is not
			// reached.
			throw new PageException(e);
		}

		super.cache(context);
	}

}
