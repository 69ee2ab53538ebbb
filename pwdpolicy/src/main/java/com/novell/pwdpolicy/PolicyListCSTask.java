/*
 * Gadget task behind the challenge set list: it reads nextState from the request and either
 * renders the list, forwards to the create or modify challenge set gadget, or deletes the selected
 * challenge sets and re-renders the list. Each call starts a new m_JSPDataObject holding the task
 * id, and the resource bundle is loaded once per instance on first use. Listing first grants
 * [Public] trustee rights on the fixed policy container, or creates default objects when that
 * container is missing. Deletion refuses any challenge set still referenced by a password policy,
 * and errors from any branch switch to the generic error page.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.emframe.fw.util.D;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.nps.gadgetManager.GadgetManager;
import com.novell.nps.sessionManager.DefaultPortalRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/*
 * PolicyListCSTask.java
 * This supplies information for the challenge set list page, dispatches to
 * the create and modify challenge set tasks, and deletes challenge sets.
 */
public class PolicyListCSTask extends BaseGadgetInstance
{

	/**
	 * Loaded lazily on the first execute with that request's locale and reused afterwards, so the
	 * locale of later requests does not change it.
	 */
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
			m_JSPDataObject.put("taskId", getGadgetInstanceID());

			String nextState = null;

			if (req != null)
			{
				nextState = req.getParameter("nextState");
			}

			// A request with no nextState, such as the first visit, is treated as initialState.
			if (nextState == null)
				nextState = "initialState";

			//First time into Challenge Sets page
			if (nextState.equals("initialState") || nextState.equals("ok"))
			{
				setModuleStylesheet("pwdpolicy/PolicyListCSTask.jsp");
				showInitialForm(taskContext, m_JSPDataObject);
			}
			/* ======================================================== */
			/* When the user clicks on the NewChallengeSet button.      */
			/* This calls the Create Challenge Set Task which is an      */
			/* eMFrame task.                                            */
			/* ======================================================== */
			else if (nextState.equals("newCS"))
			{
				// The list data is filled before delegating, and the request's taskId and
				// nextState are overwritten so the create task starts at its own initialState
				// instead of seeing newCS.
				ChallengeMap challenge = new ChallengeMap(charset);
				challenge.showList(taskContext,m_JSPDataObject);
				((DefaultPortalRequest)req).setParameter("taskId", "pwdpolicy.PolicyCreateCSTask");
				((DefaultPortalRequest)req).setParameter("nextState", "initialState");
				GadgetManager.delegateToGadget(this, session, req, "pwdpolicy.PolicyCreateCSTask", 5);
			}
			/* ======================================================== */
			/* When the user clicks on any Challenge Set                */
			/* This calls Modify Challenge Set Task which is an eMFrame */
			/* task.                                                    */
			/* ======================================================== */
			else if (nextState.equals("editCS"))
			{
				((DefaultPortalRequest)req).setParameter("taskId", "pwdpolicy.ModifyChallengeSet");
				((DefaultPortalRequest)req).setParameter("nextState", "initialState");

				// Same overwrite of taskId and nextState, so the modify task starts in its
				// initialState while the other request parameters stay on the request as sent.
				GadgetManager.delegateToGadget(this, session, req, "pwdpolicy.ModifyChallengeSet", 5);
			}
			else if (nextState.equalsIgnoreCase("doDeleteCS"))
			{
				setModuleStylesheet("pwdpolicy/PolicyListCSTask.jsp");
				// when the ChallengeSet delete button is clicked in the navigator.
				ChallengeMap challenge = new ChallengeMap(charset);
				// The map values are challenge set DNs; removeObj stops at the first set still in
				// use, and its exception skips the list refresh below.
				HashMap map = (HashMap)challenge.getObjData(req);
				removeObj(taskContext,map);
				challenge.showList(taskContext,m_JSPDataObject, map);				
			}
			else
			{
				//Unrecognized nextState
				throw new RuntimeException("Task received invalid nextState:" + nextState);
			}
		}
		catch (Exception e)
		{			
			// Every failure, including the invalid nextState exception, replaces the page with
			// dev/GenErr.jsp and shows the exception message under the list title.
			e.printStackTrace();
			setModuleStylesheet("dev/GenErr.jsp");
			eMFrameUtils.setMessage("error", m_res.getString("PwdPolicy.ListPolicy.Title"), e.getMessage(), taskContext);
		}
	}


	/**
	 * Ensures the fixed container carries [Public] as trustee before listing challenge sets; when
	 * the lookup fails with -601, default objects are created instead and the trustee step is
	 * skipped on this call.
	 */
	private void showInitialForm(TaskContext taskContext, Properties jSPDataObject)
		throws Exception
	{
		//default password policy container
		String context = "Password Policies.Security";

		//get authentication namespace
		AuthenticationBroker broker = taskContext.getAuthenticationBroker();
		ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();
		ObjectEntry oeContainer = null;
		try
		{
			oeContainer = namespace.getObjectEntry(treeOE, context);
			eDirRightsObject rObj = new eDirRightsObject(namespace.getDetails(oeContainer));

			// The trustee change is written only by updateData below; a false result stops before
			// writing, with the localized trustee error.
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
				}
				else
				{
					// Any other directory error propagates to execute and ends on the error page.
					throw spie;
				}
			}
			else
			{
				throw spie;
			}
		}

		//set data to JSPDataObject
		ChallengeMap challenge = new ChallengeMap(charset);
		// Runs after both the normal path and the container-created path, so the list is filled
		// either way.
		challenge.showList(taskContext,jSPDataObject);
	}
//--------------------------------- ChallengeSet code --------------------------------------
	private void removeObj(TaskContext context, HashMap map)
		throws NamespaceException, SPIException, SnapinVetoException, ComponentCreationException, Exception
    {
		try
		{

			Set keys = map.keySet();
			Iterator ikeys = keys.iterator();
            while (ikeys.hasNext())
			{
				//default password policy container
				String strcontext = "Password Policies.Security";
				String attr = (String) ikeys.next();
				String attrVal = (String) map.get(attr);

				//get authentication namespace
				AuthenticationBroker broker = context.getAuthenticationBroker();
				ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
				NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();

                //Create a filter result modifier for a particular Policy Type.
                //Create a filter group that is ANDed.

                NDSFilterResultModifier rm = new NDSFilterResultModifier( "AdvancedSearchModifier", 0, null, false );
                // Searches only the container's direct children, sorted by the first key, with
                // subclasses of the type included.
                rm.setSortByKey( 0 );
                rm.setSubContainerSearch(false);
                rm.setIncludeSubClasses(true);

                // Filter Components
                String strNameFilter = "*";
                String arStrTypeFilter[] = new String[]
                    {
                        "nspmPasswordPolicy"
                    };

                //Filter Elements ANDed together
                FilterResultModifier.FilterItemGroup filterItem = new FilterResultModifier.FilterItemGroup();
                // The single filter item compares nsimChallengeSetDN with the exact DN taken from
                // the map.
                filterItem.addFilterItem( "nsimChallengeSetDN", FilterResultModifier.EQUAL, attrVal, FilterResultModifier.AND);

                FilterResultModifier.Filter filter = new FilterResultModifier.Filter(arStrTypeFilter[0]);

                // Add filter
                filter.addFilterItemGroupPair(filterItem, FilterResultModifier.OR);
                rm.addFilter(filter);
                PolicyUtil.dumpRM( rm );

                //Type: Advanced Search
                ObjectEntry oeContainer = namespace.getObjectEntry(treeOE, strcontext);
                ObjectEntryEnumeration oechildren = namespace.getChildren( oeContainer, rm );

                if (oechildren == null)
                    D.out("    performPost: getChildren() returned null enum");
                else
                    D.out("    performPost: getChildren() returned valid enum");

                ObjectEntry oe = null;
				// Only the first match is read, since one referencing policy is enough to refuse
				// deletion.
				if (oechildren != null && (oe = oechildren.next()) != null)
				{
					String name = oe.getName();
					String oeName = namespace.getUnrootedName(oe);
					Object[] objVals =
						{
							name
						};
					String errMsg = m_res.getString("PwdPolicy.ChallengeSet.AssignedError");
					// The policy's name is passed as the first argument of the localized message.
					String result = MessageFormat.format(errMsg, objVals);
					D.out("Found a policy containing the ChallengeSetDN : " + oeName);
					throw new Exception(result);
				}
				else
				{
					D.out(" Ok to remove this ChallengeSet.");
					// With no referencing policy the set is looked up by its DN and deleted; each
					// deletion rewrites the same Success text, so one message shows however many
					// sets were removed.
					ObjectEntry oeChallengeset = namespace.getObjectEntry(treeOE, attrVal);
					namespace.delete(oeChallengeset);
					m_JSPDataObject.put("Success","ChallengeSet was successfully removed.");
				}
			}
		}
		catch(SPIException spie)
		{
			throw spie;
		}
    }
}
