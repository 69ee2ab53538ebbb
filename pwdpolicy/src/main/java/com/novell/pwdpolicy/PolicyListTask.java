/*
 * Gadget task behind the password policy list: on initialState or ok it builds an XML list of the
 * password policies in the fixed container, and on doDeletePolicy it deletes the chosen policy and
 * then rebuilds the list. Both branches share a fresh m_JSPDataObject per call, into which the
 * delete path puts Success and the list path puts results. Listing first grants [Public] trustee
 * rights on the container, or creates the default objects when the container does not exist yet.
 * Any exception ends on the generic error page under the list title.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.Debug;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.nps.utils.Utils;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/*
 * PolicyListTask.java
 * This supplies information for the password policy list page and
 * deletes the selected policy.
 */
public class PolicyListTask extends BaseGadgetInstance
{

	ResourceBundle m_res = null;
	String charset = "UTF-8";

	public void execute(HttpServletRequest req)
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

			String nextState = null;

			if (req != null)
			{
				nextState = req.getParameter("nextState");
			}

			if (nextState == null)
				nextState = "initialState";

			//First time into the policy list page
			if (nextState.equals("initialState") || nextState.equals("ok"))
			{
				setModuleStylesheet("pwdpolicy/PolicyListTask.jsp");
				showInitialForm(taskContext);
			}
			else if (nextState.equalsIgnoreCase("doDeletePolicy"))
			{
				setModuleStylesheet("pwdpolicy/PolicyListTask.jsp");
				// Deletion runs before the list is rebuilt, so the removed policy no longer
				// appears; if deletion throws, the list is not rebuilt.
				doDeletePolicy(taskContext,req);
				showInitialForm(taskContext);				
			}
			else
			{
				//Unrecognized nextState
				throw new RuntimeException("Task received invalid nextState:" + nextState);
			}
		}
		catch (Exception e)
		{			
			e.printStackTrace();
			setModuleStylesheet("dev/GenErr.jsp");
			eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), taskContext);
		}
	}


	/**
	 * The selected DN arrives URL-encoded, matching how the list writes each DN element, and is
	 * decoded with the same charset before the lookup.
	 */
	private void doDeletePolicy(TaskContext taskContext, HttpServletRequest req)
		throws Exception
	{
		String context =req.getParameter("PolicyListOptions");
		context = Utils.urlDecode(context, charset);
		//get authentication namespace
		AuthenticationBroker broker = taskContext.getAuthenticationBroker();
		ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();		
		ObjectEntry oe = namespace.getObjectEntry(treeOE, context);
		namespace.delete(oe);
		m_JSPDataObject.put("Success","Policy was successfully removed.");		
	}
	
	/**
	 * The listing is a single-level search of the container for nspmPasswordPolicy objects,
	 * subclasses included, sorted by the first key.
	 */
	private void showInitialForm(TaskContext taskContext)
		throws Exception
	{
		//default pwdpol container
		String context ="Password Policies.Security";
		//default Xml format doc
		StringBuffer sb = new StringBuffer();
		sb.append("<PasswordPolicies>");

		//get authentication namespace
		AuthenticationBroker broker = taskContext.getAuthenticationBroker();
		ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();

		//Create a result modifier for a particular Policy Type.

		ResultModifier rm = new ResultModifier("SearchModifier");
		rm.setSortByKey(0);
		rm.setSubContainerSearch(false);
		rm.setIncludeSubClasses(true);

		// Filter Components
		String strNameFilter = "*";
		String arStrTypeFilter[] = new String[]
		{
			"nspmPasswordPolicy"
		};

		// Filter Elements
		ResultModifierFilterEntry filterEntry = new ResultModifierFilterEntry(strNameFilter, arStrTypeFilter);

		// Add filter
		rm.addFilter(filterEntry);

		ObjectEntry oeContainer = null;
		try
		{
			 oeContainer = namespace.getObjectEntry(treeOE, context);
			 eDirRightsObject rObj = new eDirRightsObject(namespace.getDetails(oeContainer));

			boolean ret = PolicyUtil.addTrusteeToObject("[Public]", rObj);
			if(!ret)
			{
				String sMsg = m_res.getString("PwdPolicy.Error.Trustee");
				throw new Exception(sMsg);
			}

			rObj.updateData();
		}
		catch (SPIException spie)
		{
			if (spie instanceof UniqueSPIException)
			{
				int iErrCode = ((UniqueSPIException)spie).getErrorCode();
				//-601 = ENOENT
				if (iErrCode == -601)
				{
					PolicyUtil.createDefaultObjects(taskContext, treeOE, namespace, m_res);
					// The container entry is fetched again after creating the defaults because
					// getChildren below needs it; the trustee step is skipped on this call.
					oeContainer = namespace.getObjectEntry(treeOE, context);
				}
				else
				{
					throw spie;
				}
			}
			else
			{
				throw spie;
			}
		}

		ObjectEntryEnumeration oechildren = namespace.getChildren(oeContainer, rm);

		if (oechildren == null)
		{
			Debug.out("    performPost: getChildren() returned null enum");
		}
		else
		{
			Debug.out("    performPost: getChildren() returned valid enum");
		}

		ObjectEntry oe = null;
		// Each match becomes an object element with the plain name and the URL-encoded unrooted
		// DN, both in CDATA; two policies give two object elements inside PasswordPolicies, and
		// none gives an empty PasswordPolicies element.
		while (oechildren != null && (oe = oechildren.next()) != null)
		{
			String name = oe.getName();
			String oeName = namespace.getUnrootedName(oe);
			sb.append("<object>");
			sb.append("<name>");
			sb.append("<![CDATA[");
			sb.append(name);
			sb.append("]]>");
			sb.append("</name>");
			sb.append("<DN>");
			sb.append("<![CDATA[");
			sb.append(Utils.urlEncode(oeName, charset));
			sb.append("]]>");
			sb.append("</DN>");
			sb.append("</object>");
		}
		sb.append("</PasswordPolicies>");
		// The whole XML string reaches the page under the results key.
		m_JSPDataObject.put("results",sb.toString());		
	}
}
