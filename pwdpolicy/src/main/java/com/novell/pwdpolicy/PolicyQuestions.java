/*
 * Gadget task for the questions page: it selects PolicyQuestions.jsp and, by nextState, either
 * marks the page as initialState or copies the posted question fields into m_JSPDataObject through
 * QuestionMap.show. The page data is recreated on each call with the task id, and the resource
 * bundle is loaded once on first use.
 */
package com.novell.pwdpolicy;

import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.gadgetManager.BaseGadgetInstance;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Questions page
 */

public class PolicyQuestions extends BaseGadgetInstance
{
	ResourceBundle m_res = null;
	String charset = "UTF-8";
	public void execute (HttpServletRequest req)
	{
		TaskContext taskContext = eMFrameFactory.createTaskContext(req, this);
		try
		{
			if (req == null)
			{
				return;
			}

			if (m_res == null)
			{
				m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", taskContext.getLocale());
			}

			m_JSPDataObject = new Properties();
			m_JSPDataObject.put("taskId", getGadgetInstanceID());

			String nextState = null;

			if(req != null)
			{
				nextState = req.getParameter( "nextState" );
			}

			// A missing nextState is treated as the first visit.
			if(nextState == null)
				nextState = "initialState";

			//This is the first time in.
			if(nextState.equals("initialState"))
			{
				setModuleStylesheet("pwdpolicy/PolicyQuestions.jsp");
				m_JSPDataObject.put("nextState","initialState");
			}
			/* ======================================================= */
			/* When the user clicks on a particular policy name        */
			/* to view or modify.                                      */
			/* ======================================================== */
			else if(nextState.equals("edit"))
			{
				setModuleStylesheet("pwdpolicy/PolicyQuestions.jsp");
				// The edit branch fills the page straight from this request's parameters, not from
				// a directory object.
				QuestionMap.show(m_JSPDataObject, req);
			}
			else
			{
				throw new RuntimeException("Task received invalid nextState:" + nextState);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			eMFrameUtils.setErrorMessage(t, taskContext);
		}
	}
}
