package com.novell.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.nps.sessionManager.DefaultPortalRequest;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/*****************************************************************************
 *
 * This PolicyCreateCSTask class handles the user input for the creating a new Challenges Set 
 * for Forgotten Password policy in the Password Policy Snapin.  Creation of a new Challenges 
 * Set of a Password policy is done in the following locations:
 * 
 * 	1. From the Password Policy Snapin main panel
 *  2. From the Forgotten Policy panel on the Password Policy (Create)
 *  
 */
public class PolicyCreateCSTask extends BaseGadgetInstance {

	ResourceBundle m_res = null;
	String charset = "UTF-8";
	
	/**
	 * Dispatches on nextState: null or "initialState" shows defaults, "createCS" validates and
	 * creates, "apply" redisplays, and anything else is an error.
	 */
	public  void execute(HttpServletRequest req)
	{
		// Get the TaskContext for this iteration of the task
		TaskContext taskContext = eMFrameFactory.createTaskContext (req, this);

		try {
			// Get the locale of the user to load the correct
			// lang pack
			if(m_res == null)
				m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", taskContext.getLocale());
					
			// Create a property sheet object for future use
			m_JSPDataObject = new Properties();

			// Set task xid (instance id) that always needs to be included
			m_JSPDataObject.put("taskId", getGadgetInstanceID());

	        // Determine next state
	        String nextState = null;
	        if (req != null) {
	            nextState = req.getParameter("nextState");
	        }
			if(nextState == null || nextState.equals("initialState")) {
				// go to the default JSP for create challenge set
				setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");
				
	    		// no challenge set name yet -- get a default challenge set for display
	    		ChallengeMap challenge = new ChallengeMap(charset);
	    		HashMap map = (HashMap)challenge.getDefaultData(m_res);

	    		// Set the JSPDataObject
				challenge.show(m_JSPDataObject, map);
			}
			else if(nextState.equals("createCS")) {
				// bError blocks creation. bAdd is cleared only for duplicate questions and is
				// passed on to ChallengeMap.
				boolean bError = false;
				boolean bAdd = true;

				// get the request and create the challenge set
				if(PolicyUtil.checkForDuplicateQuestion(req)) {
					bError = true;
					m_JSPDataObject.put("Error.Status", "Error");
					m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.DupQuestion");
					bAdd = false;
				}
				if(!PolicyUtil.checkForQuestion(req)) {
					bError = true;
					m_JSPDataObject.put("Error.Status", "Error");
					m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.NoQuestion");
				}
				String sCSName = PolicyUtil.getParameter(req, "new_CS_Name");
				if(!sCSName.equals("")) {
					// check name for duplicate names
					if(!PolicyUtil.isObjectNameValid(taskContext, sCSName)){
						bError = true;
						m_JSPDataObject.put("Error.Status", "Error");
						m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.Error.NameExists");
					}
					if(!PolicyUtil.isValidCharacters(sCSName)){
						bError = true;
						m_JSPDataObject.put("Error.Status", "Error");
						m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.Error.inValidCharacters");
					}
 
				}
				else {
					bError = true;
					m_JSPDataObject.put("Error.Status", "Error");
					m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.NoName");
				}

				ChallengeMap challenge = new ChallengeMap(charset);
				// Built before the error check. On error it is replaced by the display data and
				// nothing is stored.
				HashMap map = (HashMap)challenge.getRealData(req, bAdd);

				if(bError) {
					// error so show jsp page and messages and return
					setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");
					map = (HashMap)challenge.getDisplayData(req, bAdd);
					challenge.show(m_JSPDataObject, map);
					// The entered name is echoed back so it survives the redisplay.
					m_JSPDataObject.put("new_CS_Name", sCSName);
					return;
				}
				// else no errors so create the challenge set
		        AuthenticationBroker broker = taskContext.getAuthenticationBroker();
			    ObjectEntry treeOE  = (ObjectEntry)broker.getAPIObject("NDSNamespace");
	    		NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();

	    		// always use the password policy container
	    		ObjectEntry parentEntry = namespace.getObjectEntry(treeOE, PolicyConstants.PASSWORD_POLICY_CONTEXT);
	    		NSObject nsObj = PolicyUtil.createObject(parentEntry, sCSName, PolicyConstants.CHALLENGESET_CLASS, PolicyConstants.COMMON_NAME, namespace, m_res);

	    		// Save/Cache the values for this challenge set

				challenge.store(nsObj, map);

				// go to close
				((DefaultPortalRequest) req).setParameter("nextState", "initialState");
				returnToPrimary(req, m_JSPDataObject);
				return;
			}
			else if(nextState.equalsIgnoreCase("apply")) {
				// Redisplays only and creates nothing. Only the duplicate check runs here.
				boolean bAdd = true;
				
				setModuleStylesheet("pwdpolicy/PolicyCreateCSTask.jsp");

				// update - the add and remove elements were selected
       			if(PolicyUtil.checkForDuplicateQuestion(req)) {
      				m_JSPDataObject.put("Error.Status", "Error");
    				m_JSPDataObject.put("ErrorMsgId", "PwdPolicy.ChallengeSet.Err.DupQuestion");
    				bAdd = false;
    			}

    			ChallengeMap challenge = new ChallengeMap(charset);
	    		HashMap map = (HashMap)challenge.getDisplayData(req, bAdd);

    			// Redisplay the challenge set with the updated questions
				challenge.show(m_JSPDataObject, map);
				String sCSName = PolicyUtil.getParameter(req, "new_CS_Name");
				m_JSPDataObject.put("new_CS_Name", sCSName);
				return;
			}
			else {
				// Caught below and shown on the generic error page.
				throw new RuntimeException("Task received invalid nextState:" + nextState);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Set up to display the server error page generator
			setModuleStylesheet("dev/GenErr.jsp");
			// Fill in the error message string
			eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), taskContext);
			return;
		}
	}
}
