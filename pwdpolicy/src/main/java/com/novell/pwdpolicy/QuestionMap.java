/*
 * The static show copies six named request parameters, DefType through Max_Length, into the page
 * Properties under the same keys. The constructor only keeps a charset, which defaults to UTF-8
 * when given null.
 */
package com.novell.pwdpolicy;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

// Carries the question fields of the request over to the page data.
public class QuestionMap
{
	String charset = "UTF-8";
	public QuestionMap(String charset) {
		if (charset != null)
		{
			this.charset = charset;
		}
	}

	public Object getData(HttpServletRequest req) {
		HashMap map = new HashMap();
		return map;
	}

	/**
	 * Keys equal the parameter names, so the JSP reads the values back under those names; being
	 * static, this does not use the instance charset.
	 */
	public static void show(Properties JSPDataObject, HttpServletRequest req) throws Exception{
		JSPDataObject.put("DefType", PolicyUtil.getParameter(req,"DefType"));
		JSPDataObject.put("QParam", PolicyUtil.getParameter(req,"QParam"));
		JSPDataObject.put("QType", PolicyUtil.getParameter(req,"QType"));
		JSPDataObject.put("Question", PolicyUtil.getParameter(req,"Question"));
		JSPDataObject.put("Min_Length", PolicyUtil.getParameter(req,"Min_Length"));		
		JSPDataObject.put("Max_Length", PolicyUtil.getParameter(req,"Max_Length"));
	}
}
