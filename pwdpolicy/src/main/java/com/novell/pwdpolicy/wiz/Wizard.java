/*
 * Runs a multi-page web wizard that collects the settings for a new password policy over several
 * requests and then creates it. execute reads hidden navigation and panel-ID fields from the
 * request and calls a forward or Back handler for the panel just submitted. Each handler returns
 * the name of the next JSP page to show. Handlers first copy the submitted fields into the session
 * cache through the cache*Page methods, then getCachedInfo copies cached values into the request
 * properties and m_JSPDataObject so the next page shows earlier choices. The session cache is the
 * state carried between requests; handlePanel_Summary creates the policy and clearCache then
 * empties it.
 */
package com.novell.pwdpolicy.wiz;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.utils.Utils;
import com.novell.pwdpolicy.Assignments;
import com.novell.pwdpolicy.ChallengeMap;
import com.novell.pwdpolicy.ConfigMap;
import com.novell.pwdpolicy.CreatePolicy;
import com.novell.pwdpolicy.ForgotMap;
import com.novell.pwdpolicy.PolicyUtil;
import com.novell.pwdpolicy.ProfileMap;
import com.novell.pwdpolicy.RulesMap;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

public class Wizard extends Task {
	static public final boolean WIZ_DUMPALL = false;

	/**
	 * Returns false only when the panel info cannot be built or an exception escapes dispatch.
	 * Otherwise it either closes the task or writes the chosen merge file, and returns true.
	 */
	public boolean execute(TaskContext taskContext, Properties requestProperties) {
		String mergeFile = null;
		String mergeTag = "merge";

		WizPanelInfo pi;
		try {
			pi = WizPanelInfo.buildPanelInfo(this, taskContext,
					requestProperties);
			// m_JSPDataObject is replaced on every request, so handlers always fill it fresh and
			// page data from an earlier request does not carry over.
			m_JSPDataObject = new Properties();
		} catch (Throwable t) {
			return false;
		}

		// Clears any error left from the previous request before a handler may set a new one.
		pi.clearError();
		try {
			String navButton = pi.m_httpRequest
					.getParameter("Wiz_Hidden_PB_Navigation");
			boolean haveNavButton = WizUtil.hasString(navButton);

			String panelName = pi.m_httpRequest.getParameter("Wiz_Hidden_PanelID");
			boolean havePanelName = WizUtil.hasString(panelName);

			// The hidden panel ID names the panel the user just submitted, not the one to show
			// next.
			int panelID = WizConstants.panelNameToID(panelName);     

			// The banner and navigation panels return success without writing any merge file or
			// response.
			if (WizConstants.WIZ_ID_BANNER == panelID || WizConstants.WIZ_ID_NAVIGATION == panelID) {
				return true;
			}

			// Back handlers cache the current page's inputs and pick the previous page. This
			// switch has no default, so an unknown panel leaves mergeFile null and the
			// request-parameter fallback below applies.
			if (haveNavButton && navButton.equalsIgnoreCase("WizPB_Back")) {
				switch (panelID) {
				case WizConstants.WIZ_ID_FINISH:
					mergeFile = handlePanel_Finish_Back(pi);
					break;
				case WizConstants.WIZ_ID_START:
					// A non-null value, so the request-parameter fallback below is skipped and
					// this value is what gets handed to isTaskClosing.
					mergeFile = "*Dummy*";
					// nothing to handle here; the respective jsp page is
					// simply refreshed
					break;
				case WizConstants.WIZ_ID_RULES:
					mergeFile = handlePanel_Rules_Back(pi);
					break;
				case WizConstants.WIZ_ID_FORGOT:
					mergeFile = handlePanel_Forgot_Back(pi);
					break;
				case WizConstants.WIZ_ID_CHOOSE_CS:
					mergeFile = handlePanel_ChooseCS_Back(pi);
					break;
				case WizConstants.WIZ_ID_QUESTIONS_CS:
					mergeFile = handlePanel_QuestionsCS_Back(pi);
					break;
				case WizConstants.WIZ_ID_ACTION_CS:
					mergeFile = handlePanel_ActionCS_Back(pi);
					break;
				case WizConstants.WIZ_ID_ASSIGN:
					mergeFile = handlePanel_Assign_Back(pi);
					break;
				case WizConstants.WIZ_ID_SUMMARY:
					mergeFile = handlePanel_Summary_Back(pi);
					break;
				case WizConstants.WIZ_ID_CONFIG:
					mergeFile = handlePanel_Config_Back(pi);
					break;
				}
			} else if (haveNavButton && navButton.equalsIgnoreCase("WizPB_Close")) {
				// PB_Cancel -- signals that wizard complete
				mergeFile = "*Dummy*";
			} else {
				// Forward handlers both cache and validate. Returning the same page name re-shows
				// that page with the error set on pi.
				switch (panelID) {
				case WizConstants.WIZ_ID_START:
					mergeFile = handlePanel_Start(pi);
					break;
				case WizConstants.WIZ_ID_RULES:
					mergeFile = handlePanel_Rules(pi);
					break;
				case WizConstants.WIZ_ID_FORGOT:
					mergeFile = handlePanel_Forgot(pi);
					break;
				case WizConstants.WIZ_ID_CHOOSE_CS:
					mergeFile = handlePanel_ChooseCS(pi);
					break;
				case WizConstants.WIZ_ID_QUESTIONS_CS:
					mergeFile = handlePanel_QuestionsCS(pi);
					break;
				case WizConstants.WIZ_ID_ACTION_CS:
					mergeFile = handlePanel_ActionCS(pi);
					break;
				case WizConstants.WIZ_ID_ASSIGN:
					mergeFile = handlePanel_Assign(pi);
					break;
				case WizConstants.WIZ_ID_SUMMARY:
					mergeFile = handlePanel_Summary(pi);
					break;
				case WizConstants.WIZ_ID_CONFIG:
					mergeFile = handlePanel_Config(pi);
					break;
				// A panel name that is present but unrecognised leaves mergeFile null, so the
				// fallback below reads the "merge" parameter.
				default:
					// if we didn't already get the merge file, we need to
					// default to
					// the wizard's first page (either as the starting file, or
					// in the
					// case of a bad state)

					if (!havePanelName) {
						// new wizard invocation
						mergeTag = "Wiz.MergeFile";
						mergeFile = "pwdpolicy.PolicyNameWiz"; // name of
						// .jsp
					}
				}
			}
			// Example: an unknown panel with merge=X in the request goes to page X; if that
			// parameter is also missing, an internal error is set and the name page is shown.
			if (null == mergeFile) {
				// fall back to the merge file named in the request
				mergeFile = pi.m_httpRequest.getParameter(mergeTag);
				if (null == mergeFile) {
					// ERROR Can't honor user request to go to 'mergeFile'--may
					// be in bad state
					pi.setError("Wiz.InternalError.MergeFileMissing");
					mergeFile = "pwdpolicy.PolicyNameWiz";
				}
			}

			// The chosen tag and page go to isTaskClosing; when it reports closing, the task is
			// closed and no servlet request is written.
			if (pi.isTaskClosing(mergeTag, mergeFile, this)) {
				// close wizard and return to jsp awareness

				pi.closeTask(this);

			} else {
				pi.writeServletRequest(mergeTag, mergeFile);
			}
			return true;
		} catch (Exception ex) {
			// Any exception from a handler is reported as a generic error carrying the exception
			// text.
			pi.setError("PwdPolicyWiz.GenErr", ex.toString());
			return false;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Handle flow through panels:
	//
	// ///////////////////////////////////////////////////////////////////////////

	private String handlePanel_Start(WizPanelInfo pi) throws Exception {
		// Caching comes before validation so that a redisplayed name page keeps what the user
		// typed; getCachedInfo then copies those values back into the request properties.
		cacheStartPage(pi);
		getCachedInfo(pi);

		String name = PolicyUtil.getParameter(pi.m_httpRequest, "Input_name");
		String desc = PolicyUtil.getParameter(pi.m_httpRequest, "Input_Desc");
		String sdefault = PolicyUtil.getParameter(pi.m_httpRequest,
				"Default_Create");

		try {
			// Checks run in order: empty name, name already in use (isObjectNameValid false),
			// invalid characters, description too long. The first failure returns to the name
			// page.
			if (name == null || name.equals("")) {
				// ERROR Name is empty.
				pi.setError("PwdPolicy.Error.NoName");

				return "pwdpolicy.PolicyNameWiz";

			}
			if (!PolicyUtil.isObjectNameValid(pi.m_taskContext, name)) {
				// ERROR Name is already exist.
				pi.setError("PwdPolicy.Error.NameExists");

				return "pwdpolicy.PolicyNameWiz";

			}
			if (!PolicyUtil.isValidCharacters(name)) {
				// ERROR Name contains invalid characters
				pi.setError("PwdPolicy.Error.inValidCharacters");

				return "pwdpolicy.PolicyNameWiz";

			}
			if (!PolicyUtil.isValidLength(desc)) {
				// Error: Desc too long.
				pi.setError("PwdPolicy.Error.DescToLong");

				return "pwdpolicy.PolicyNameWiz";

			}
			// Any value but "true" sends the user through the custom pages, starting at the config
			// page. SimplePwdWarning is "false" when checkForSimplePasswordModule finds the module
			// and "true" when it does not.
			if (!sdefault.equals("true")) {
				boolean bSimple = PolicyUtil.checkForSimplePasswordModule(pi.m_taskContext);
				if (bSimple) {
					m_JSPDataObject.put("SimplePwdWarning", "false");
				} else {
					m_JSPDataObject.put("SimplePwdWarning", "true");
				}
				return "pwdpolicy.PolicyConfigWiz";
			} else {
				ProfileMap profile = new ProfileMap(pi.m_taskContext);
				RulesMap rules = new RulesMap(pi.m_taskContext);
				ForgotMap forgot = new ForgotMap();
				ConfigMap config = new ConfigMap();

				try {
					// Default creation skips the config, rules, forgotten and assign pages, so
					// their default data and an empty assignment map are seeded here before
					// profile.show renders the summary from the session cache.
					pi.m_sessionCache.put("RulesMap", rules.getDefaultData());
					
					pi.m_sessionCache.put("ForgottenMap", forgot.getDefaultData());
					pi.m_sessionCache.put("ConfigMap", config.getDefaultData());

					// intialize assigned map
					pi.m_sessionCache.put("AssignMap", new HashMap());

					profile.show(m_JSPDataObject, pi.m_sessionCache);
					return "pwdpolicy.PolicySummaryWiz";
				} catch (Exception e) {
					pi.setError("PwdPolicyWiz.GenErr", e.getMessage());
					return "pwdpolicy.PolicyNameWiz";
				}

			}
		} catch (Exception ex) {
			pi.setError("PwdPolicyWiz.GenErr", ex.getMessage());
			return "pwdpolicy.PolicyNameWiz";
		}

	}

	private String handlePanel_Config(WizPanelInfo pi) throws Exception {
		cacheConfigPage(pi);
		getCachedInfo(pi);

		String sEnableUP = PolicyUtil.getParameter(pi.m_httpRequest, "enable_UP");
		String sEnablePolicy = PolicyUtil.getParameter(pi.m_httpRequest,
				"enable_Policy");

		// The rules page is shown only when neither enable_UP nor enable_Policy is "false".
		// Example: enable_UP="true" and enable_Policy="false" resets the rules to defaults and
		// skips ahead to the forgotten page.
		if (!sEnableUP.equals("false") && !sEnablePolicy.equals("false")) {
			return "pwdpolicy.PolicyRulesWiz";
		} else {
			RulesMap rules = new RulesMap(pi.m_taskContext);
			pi.m_sessionCache.put("RulesMap", rules.getDefaultData());
		}
		return "pwdpolicy.PolicyForgottenWiz";

	}

	private String handlePanel_Rules(WizPanelInfo pi) throws Exception {
		// The rules page has no branching; its inputs are cached as a map and the flow always
		// moves to the forgotten-password page.
		cacheRulesPage(pi);
		getCachedInfo(pi);

		return "pwdpolicy.PolicyForgottenWiz";

	}

	private String handlePanel_Forgot(WizPanelInfo pi) throws Exception {
		cacheForgotPage(pi);
		getCachedInfo(pi);

		String sOption = PolicyUtil.getParameter(pi.m_httpRequest, "Forgotten");
		// "true" loads the challenge set list for the choose page. Any other value replaces
		// ForgottenMap with defaults and skips the challenge set pages; handlePanel_Assign_Back
		// reads the cached "Forgotten" value to take the same route backward.
		if (sOption.equals("true")) {
			ChallengeMap challenge = new ChallengeMap();
			challenge.showList(pi.m_taskContext, m_JSPDataObject);
			return "pwdpolicy.PolicyChooseCSWiz";
		} else {
			pi.m_sessionCache.remove("ForgottenMap");
			ForgotMap forgot = new ForgotMap();
			pi.m_sessionCache.put("ForgottenMap", forgot.getDefaultData());
		}
		return "pwdpolicy.PolicyAssignWiz";

	}

	private String handlePanel_ChooseCS(WizPanelInfo pi) throws Exception {

		cacheChooseCSPage(pi);
		getCachedInfo(pi);

		String sNewCS = PolicyUtil.getParameter(pi.m_httpRequest, "new_CS_Name");
		// A non-empty new_CS_Name means the user asked for a new challenge set. The list is loaded
		// first so that a redisplayed choose page still has it when a check below fails.
		if (!sNewCS.equals("")) {
			ChallengeMap challenge = new ChallengeMap();
			challenge.showList(pi.m_taskContext, m_JSPDataObject);
			if (!PolicyUtil.isObjectNameValid(pi.m_taskContext, sNewCS)) {
				// ERROR Name is already exist.
				pi.setError("PwdPolicy.Error.NameExists");

				return "pwdpolicy.PolicyChooseCSWiz";

			}
			// The new set's name must also differ from the policy name cached from the start page.
			String spolicyname = PolicyUtil.get(pi.m_sessionCache, "Input_name");
			if (sNewCS.equals(spolicyname)) {
				// ERROR Name is already exist.
				pi.setError("PwdPolicy.Error.NameExists");

				return "pwdpolicy.PolicyChooseCSWiz";

			}
			if (!PolicyUtil.isValidCharacters(sNewCS)) {
				// ERROR Name contains invalid characters
				pi.setError("PwdPolicy.Error.inValidCharacters");

				return "pwdpolicy.PolicyChooseCSWiz";

			}

			return "pwdpolicy.PolicyQuestionsCSWiz";
		}

		String sShowCSInfo = PolicyUtil.getParameter(pi.m_httpRequest,
				"showChallengeSetInfo");
		// The selected set name arrives URL-encoded in UTF-8 (handlePanel_QuestionsCS encodes it
		// that way), so it is decoded before the directory lookup.
		if (sShowCSInfo.equals("true")) {
			String csName = PolicyUtil.getParameter(pi.m_httpRequest,
					"challengeset_opt");
      csName = Utils.urlDecode(csName,"utf-8");
			ChallengeMap challenge = new ChallengeMap();
			NSObject nsObj = challenge.getNSObject(pi.m_taskContext, csName);
			challenge.show(pi.m_taskContext, m_JSPDataObject, nsObj);
			challenge.showList(pi.m_taskContext, m_JSPDataObject);
			return "pwdpolicy.PolicyChallengeSetInfo";
		}

		// With no new set and no info request, the existing selection is kept and the flow moves
		// to the action page.
		return "pwdpolicy.PolicyActionCSWiz";
	}

	private String handlePanel_QuestionsCS(WizPanelInfo pi) throws Exception {
		boolean bError = false;
		boolean bAdd = true;

		// The duplicate check runs before caching because its result decides bAdd for
		// cacheQuestionsCSPage.
		if (PolicyUtil.checkForDuplicateQuestion(pi.m_httpRequest)) {
			bError = true;
			pi.setError("PwdPolicy.ChallengeSet.Err.DupQuestion");
			bAdd = false; // Not to add default question to the challengeset,
			// while warning is being get displayed
		}

		cacheQuestionsCSPage(pi, bAdd);
		getCachedInfo(pi);

		String sOption = PolicyUtil.getParameter(pi.m_httpRequest, "NewQDefType");
		// A non-empty NewQDefType means a question is being added, so the page is shown again
		// without the no-question check and without creating anything.
		if (!sOption.equals("")) {
			return "pwdpolicy.PolicyQuestionsCSWiz";
		}

		if (!PolicyUtil.checkForQuestion(pi.m_httpRequest)) {
			bError = true;
			pi.setError("PwdPolicy.ChallengeSet.Err.NoQuestion");
		}

		if (bError) {
			return "pwdpolicy.PolicyQuestionsCSWiz";

		} else {
			ChallengeMap challenge = new ChallengeMap();
			HashMap map;

			// Uses the map just cached by cacheQuestionsCSPage, falling back to locale defaults
			// from the resource bundle only when none is cached.
			if (pi.m_sessionCache.get("RealChallengeMap") != null) {
				map = (HashMap) pi.m_sessionCache.get("RealChallengeMap");
			} else {
				ResourceBundle res = ResourceBundle
						.getBundle("com.novell.pwdpolicy.PolicyResources",
								pi.m_taskContext.getLocale());
				map = (HashMap) challenge.getDefaultData(res);

			}

			String sCSName = PolicyUtil.get(pi.m_sessionCache, "new_CS_Name");
			// A challenge set object is created only while a new name is cached. It goes under
			// "Password Policies.Security" in the tree namespace with class "nsimChallengeSet" and
			// naming attribute CN, and the question map is stored into it.
			if (!sCSName.equals("")) {

				ResourceBundle res = ResourceBundle
						.getBundle("com.novell.pwdpolicy.PolicyResources",
								pi.m_taskContext.getLocale());
				AuthenticationBroker broker = pi.m_authBroker;
				ObjectEntry treeOE = (ObjectEntry) broker
						.getAPIObject("NDSNamespace");
				NDSNamespace namespace = (NDSNamespace) treeOE.getNamespace();
				ObjectEntry contextOE = namespace.getObjectEntry(treeOE,
						"Password Policies.Security");
				NSObject nsObj = PolicyUtil.createObject(contextOE, sCSName,
						"nsimChallengeSet", "CN",
						namespace, res);

				challenge.store(nsObj, map);
				ObjectEntry oe = nsObj.getObjectEntry();
				// The unrooted DN is URL-encoded and cached as challengeset_opt so the new set
				// becomes the cached selection. Removing new_CS_Name keeps later passes from
				// creating it again, and the second getCachedInfo publishes both changes.
				String sDN = namespace.getUnrootedName(oe);
        sDN = Utils.urlEncode(sDN,"utf-8");
				pi.m_sessionCache.put("challengeset_opt", sDN);
				challenge.showList(pi.m_taskContext, m_JSPDataObject);
				pi.m_sessionCache.remove("new_CS_Name");
				getCachedInfo(pi);
			}
		}

		return "pwdpolicy.PolicyChooseCSWiz";

	}

	private String handlePanel_ActionCS(WizPanelInfo pi) throws Exception {
		// The chosen action is cached and, through cacheActionCSPage, folded into ForgottenMap
		// before moving to assignments.
		cacheActionCSPage(pi);
		getCachedInfo(pi);

		return "pwdpolicy.PolicyAssignWiz";
	}

	/**
	 * Declares no checked exceptions. Any exception sets a generic error but still goes to the
	 * summary page, while the two validation failures return to the assign page with the offending
	 * text in the error.
	 */
	private String handlePanel_Assign(WizPanelInfo pi) {

		try {
			cacheAssignPage(pi);
			String[] attrVals = (String[]) pi.m_sessionCache.get("Policy_Assign");
			// The check result is a buffer of problem text; null or empty means every assigned
			// object passed.
			StringBuffer sb = PolicyUtil.isObjectsValid(pi.m_taskContext, attrVals);
			if(sb != null && sb.length() > 0) {
				pi.setError("PwdPolicy.Assign.InvalidObjects", sb
							.toString());

				return "pwdpolicy.PolicyAssignWiz";

			}
			
			sb = PolicyUtil.isAssignPageValid(pi.m_taskContext, attrVals);
			if (sb != null && sb.length() > 0) {
				
					//ERROR trying to assign duplicate objects/containers
					pi.setError("PwdPolicy.Assign.AssignError",sb.toString());
					return "pwdpolicy.PolicyAssignWiz";
				
			}

			ProfileMap profile = new ProfileMap(pi.m_taskContext);
			profile.show(m_JSPDataObject, pi.m_sessionCache);
		} catch (Exception e) {
			pi.setError("PwdPolicyWiz.GenErr", e.toString());
		}
		return "pwdpolicy.PolicySummaryWiz";

	}

	/**
	 * Name, description and default flag come from the session cache, not the request, since the
	 * summary page submits none of them.
	 */
	private String handlePanel_Summary(WizPanelInfo pi) {
		String name = PolicyUtil.get(pi.m_sessionCache, "Input_name");
		String desc = PolicyUtil.get(pi.m_sessionCache, "Input_Desc");
		String sdefault = PolicyUtil.get(pi.m_sessionCache, "Default_Create");

		CreatePolicy create = new CreatePolicy(name, desc, sdefault, pi);
		try {
			create.execute();
			// The cache is cleared only after creation succeeds. On failure the error is set and
			// cached data stays, and the finish page is returned in both cases.
			clearCache(pi);

		} catch (Exception e) {
			pi.setError("PwdPolicyWiz.GenErr", e.toString());
		}
		return "pwdpolicy.WizFinish";

	}

	/**
	 * Back handlers also cache the current page's inputs, so going forward again shows the user's
	 * edits.
	 */
	private String handlePanel_Config_Back(WizPanelInfo pi) throws Exception {
		cacheConfigPage(pi);
		getCachedInfo(pi);
		return "pwdpolicy.PolicyNameWiz";

	}

	private String handlePanel_Rules_Back(WizPanelInfo pi) throws Exception {
		cacheRulesPage(pi);
		getCachedInfo(pi);
		// Sets the same SimplePwdWarning flag as the forward move from the start page, since both
		// lead to the config page.
		boolean bSimple = PolicyUtil.checkForSimplePasswordModule(pi.m_taskContext);
		if (bSimple) {
			m_JSPDataObject.put("SimplePwdWarning", "false");
		} else {
			m_JSPDataObject.put("SimplePwdWarning", "true");
		}
		return "pwdpolicy.PolicyConfigWiz";

	}

	private String handlePanel_Forgot_Back(WizPanelInfo pi) throws Exception {
		cacheForgotPage(pi);
		getCachedInfo(pi);

		String sEnableUP = PolicyUtil.get(pi.m_sessionCache, "enable_UP");
		String sEnablePolicy = PolicyUtil.get(pi.m_sessionCache, "enable_Policy");

		// Mirrors the forward choice in handlePanel_Config, using the flags cacheConfigPage
		// stored, so Back skips the rules page when forward did.
		if (!sEnableUP.equals("false") && !sEnablePolicy.equals("false")) {
			return "pwdpolicy.PolicyRulesWiz";
		} else {
			return "pwdpolicy.PolicyConfigWiz";
		}

	}

	private String handlePanel_ChooseCS_Back(WizPanelInfo pi) throws Exception {
		cacheChooseCSPage(pi);
		getCachedInfo(pi);

		return "pwdpolicy.PolicyForgottenWiz";

	}

	private String handlePanel_QuestionsCS_Back(WizPanelInfo pi)
			throws Exception {
		// Unlike the forward handler, there is no duplicate check here, so bAdd is always true.
		cacheQuestionsCSPage(pi, true);
		getCachedInfo(pi);

		String sOption = PolicyUtil.getParameter(pi.m_httpRequest, "NewQDefType");
		if (!sOption.equals("")) {
			return "pwdpolicy.PolicyQuestionsCSWiz";
		} else {
			ChallengeMap challenge = new ChallengeMap();
			challenge.showList(pi.m_taskContext, m_JSPDataObject);
			return "pwdpolicy.PolicyChooseCSWiz";
		}

	}

	private String handlePanel_ActionCS_Back(WizPanelInfo pi) throws Exception {
		cacheActionCSPage(pi);
		getCachedInfo(pi);

		// A name still cached means that set was not created yet, so Back returns to its questions
		// page; otherwise the choose page is shown with the list.
		String sNewCS = PolicyUtil.get(pi.m_sessionCache, "new_CS_Name");
		if (!sNewCS.equals("")) {
			return "pwdpolicy.PolicyQuestionsCSWiz";
		} else {
			ChallengeMap challenge = new ChallengeMap();
			challenge.showList(pi.m_taskContext, m_JSPDataObject);
			return "pwdpolicy.PolicyChooseCSWiz";
		}

	}

	private String handlePanel_Assign_Back(WizPanelInfo pi) throws Exception {
		cacheAssignPage(pi);
		getCachedInfo(pi);
		// Returns to the action page only when the challenge set pages were visited on the way
		// forward.
		String sOption = PolicyUtil.get(pi.m_sessionCache, "Forgotten");
		if (sOption.equals("true")) {
			return "pwdpolicy.PolicyActionCSWiz";
		} else {
			return "pwdpolicy.PolicyForgottenWiz";
		}

	}

	private String handlePanel_Summary_Back(WizPanelInfo pi) throws Exception {

		// The summary page has no inputs to cache. With default creation the intermediate pages
		// were skipped, so Back goes straight to the name page.
		getCachedInfo(pi);
		String sdefault = PolicyUtil.get(pi.m_sessionCache, "Default_Create");
		if (sdefault.equals("true")) {
			return "pwdpolicy.PolicyNameWiz";
		} else {
			return "pwdpolicy.PolicyAssignWiz";
		}

	}

	private String handlePanel_Finish_Back(WizPanelInfo pi) throws Exception {
		// After successful creation the cache is empty, so getCachedInfo renders default config,
		// rules and challenge data.
		getCachedInfo(pi);

		return "pwdpolicy.PolicySummaryWiz";
	}

	/**
	 * Plain values are copied into the request properties. The config, rules and challenge maps
	 * are rendered into m_JSPDataObject by their map classes, using default data when the map is
	 * not cached. Assignments are rendered only when cached, and ForgottenMap is not rendered
	 * here.
	 */
	private void getCachedInfo(WizPanelInfo pi) throws Exception {

		pi.m_requestProperties.put(
				"Input_name",
				PolicyUtil.get(pi.m_sessionCache, "Input_name"));
		pi.m_requestProperties.put("Input_Desc",
				PolicyUtil.get(pi.m_sessionCache, "Input_Desc"));
		pi.m_requestProperties.put("Default_Create",
				PolicyUtil.get(pi.m_sessionCache, "Default_Create"));

		if (pi.m_sessionCache.get("ConfigMap") != null) {
			HashMap map = (HashMap) pi.m_sessionCache.get("ConfigMap");
			ConfigMap config = new ConfigMap();

			config.show(m_JSPDataObject, map);

		} else {
			ConfigMap config = new ConfigMap();
			HashMap map = (HashMap) config.getDefaultData();

			config.show(m_JSPDataObject, map);
		}

		if (pi.m_sessionCache.get("RulesMap") != null) {

			HashMap map = (HashMap) pi.m_sessionCache.get("RulesMap");
			RulesMap rules = new RulesMap(pi.m_taskContext);
			rules.show(m_JSPDataObject, map);

		} else {
			RulesMap rules = new RulesMap(pi.m_taskContext);
			HashMap map = (HashMap) rules.getDefaultData();

			rules.show(m_JSPDataObject, map);
		}

		pi.m_requestProperties.put("Forgotten",
				PolicyUtil.get(pi.m_sessionCache, "Forgotten"));
		pi.m_requestProperties.put("challengeset_opt",
				PolicyUtil.get(pi.m_sessionCache, "challengeset_opt"));
		pi.m_requestProperties.put("RequireCS",
				PolicyUtil.get(pi.m_sessionCache, "RequireCS"));
		pi.m_requestProperties.put("new_CS_Name",
				PolicyUtil.get(pi.m_sessionCache, "new_CS_Name"));
		if (pi.m_sessionCache.get("ChallengeMap") != null) {
			HashMap map = (HashMap) pi.m_sessionCache.get("ChallengeMap");
			ChallengeMap challenge = new ChallengeMap();
			challenge.show(m_JSPDataObject, map);

		} else {
			ResourceBundle res = ResourceBundle
					.getBundle("com.novell.pwdpolicy.PolicyResources",
							pi.m_taskContext.getLocale());
			ChallengeMap challenge = new ChallengeMap();
			HashMap map = (HashMap) challenge.getDefaultData(res);

			challenge.show(m_JSPDataObject, map);

		}

		pi.m_requestProperties.put("forgot", PolicyUtil.get(pi.m_sessionCache,
				"forgot"));

		if (pi.m_sessionCache.get("Policy_Assign") != null) {
			String[] vals = (String[]) pi.m_sessionCache.get("Policy_Assign");
			Assignments assign = new Assignments(pi.m_taskContext);
			assign.show(m_JSPDataObject, vals);
		}

	}

	/**
	 * Overwrites earlier values with the raw request values, including empty ones.
	 */
	private void cacheStartPage(WizPanelInfo pi) {
		pi.m_sessionCache.put("Input_name",
				PolicyUtil.getParameter(pi.m_httpRequest, "Input_name"));
		pi.m_sessionCache.put("Input_Desc",
				PolicyUtil.getParameter(pi.m_httpRequest, "Input_Desc"));
		pi.m_sessionCache.put("Default_Create",
				PolicyUtil.getParameter(pi.m_httpRequest, "Default_Create"));

	}

	/**
	 * The two enable flags are cached apart from the map because handlePanel_Config and
	 * handlePanel_Forgot_Back branch on them.
	 */
	private void cacheConfigPage(WizPanelInfo pi) {

		ConfigMap config = new ConfigMap();
		HashMap map = (HashMap) config.getData(pi.m_httpRequest);
		pi.m_sessionCache.put("enable_UP",
				PolicyUtil.getParameter(pi.m_httpRequest, "enable_UP"));
		pi.m_sessionCache.put("enable_Policy",
				PolicyUtil.getParameter(pi.m_httpRequest, "enable_Policy"));

		pi.m_sessionCache.put("ConfigMap", map);

	}

	private void cacheRulesPage(WizPanelInfo pi) {
		RulesMap rules = new RulesMap(pi.m_taskContext);
		HashMap map = (HashMap) rules.getData(pi.m_httpRequest);

		pi.m_sessionCache.put("RulesMap", map);
	}

	private void cacheForgotPage(WizPanelInfo pi) {
		pi.m_sessionCache.put("Forgotten",
				PolicyUtil.getParameter(pi.m_httpRequest, "Forgotten"));
	}

	private void cacheChooseCSPage(WizPanelInfo pi) {
		pi.m_sessionCache.put("RequireCS",
				PolicyUtil.getParameter(pi.m_httpRequest, "RequireCS"));
		pi.m_sessionCache.put("challengeset_opt",
				PolicyUtil.getParameter(pi.m_httpRequest, "challengeset_opt"));
		pi.m_sessionCache.put("new_CS_Name",
				PolicyUtil.getParameter(pi.m_httpRequest, "new_CS_Name"));

	}

	/**
	 * Keeps two maps: the display map that getCachedInfo renders, and the real map that
	 * handlePanel_QuestionsCS stores into a new challenge set object. bAdd is passed to both.
	 */
	private void cacheQuestionsCSPage(WizPanelInfo pi, boolean bAdd) {
		ChallengeMap challenge = new ChallengeMap();
		HashMap map = (HashMap) challenge.getDisplayData(pi.m_httpRequest, bAdd);
		HashMap realMap = (HashMap) challenge.getRealData(pi.m_httpRequest, bAdd);

		pi.m_sessionCache.put("ChallengeMap", map);
		pi.m_sessionCache.put("RealChallengeMap", realMap);

	}

	private void cacheActionCSPage(WizPanelInfo pi) {
		// The action must be cached first, because the ForgottenMap built below reads it back from
		// the cache.
		pi.m_sessionCache.put("forgot",
				PolicyUtil.getParameter(pi.m_httpRequest, "forgot"));

		ForgotMap forgot = new ForgotMap();

		String sForgot = PolicyUtil.get(pi.m_sessionCache, "Forgotten");
		if (sForgot.equals("true")) {
			String sChallenge = PolicyUtil.get(pi.m_sessionCache, "challengeset_opt");
			String sDN = "None";
			String sAction = PolicyUtil.get(pi.m_sessionCache, "forgot");
			String sRequired = PolicyUtil.get(pi.m_sessionCache, "RequireCS");
			// The challenge set is recorded only when it is required. Example: Forgotten="true"
			// and RequireCS="false" gives getData("true", "None", action).
			if (sRequired.equals("true")) {
				sDN = sChallenge;
			}
			HashMap map = (HashMap) forgot.getData(sForgot, sDN, sAction);

			pi.m_sessionCache.put("ForgottenMap", map);
		} else {
			pi.m_sessionCache.put("ForgottenMap", forgot.getDefaultData());
		}
	}

	/**
	 * Assigned object names are cached as a String array, which handlePanel_Assign validates and
	 * getCachedInfo renders.
	 */
	private void cacheAssignPage(WizPanelInfo pi) {
		Assignments assign = new Assignments(pi.m_taskContext);
		String[] attrVals = (String[]) assign.getData(pi.m_httpRequest);
		pi.m_sessionCache.put("Policy_Assign", attrVals);
	}

	/**
	 * Run after the policy is created so that the next wizard run starts without earlier values,
	 * including the start-page fields and the enable flags.
	 */
	private void clearCache(WizPanelInfo pi) {

		pi.m_sessionCache.remove("Policy_Assign");
		pi.m_sessionCache.remove("RulesMap");
		pi.m_sessionCache.remove("ForgotMap");
		pi.m_sessionCache.remove("Forgotten");
		pi.m_sessionCache.remove("challengeset_opt");
		pi.m_sessionCache.remove("RequireCS");
		pi.m_sessionCache.remove("new_CS_Name");
		pi.m_sessionCache.remove("ChallengeMap");
		pi.m_sessionCache.remove("RealChallengeMap");
		pi.m_sessionCache.remove("ForgottenMap");
		pi.m_sessionCache.remove("ConfigMap");
		pi.m_sessionCache.remove("forgot");
		pi.m_sessionCache.remove("Default_Create");
		pi.m_sessionCache.remove("Input_Desc");
		pi.m_sessionCache.remove("Input_name");
		pi.m_sessionCache.remove("enable_UP");
		pi.m_sessionCache.remove("enable_Policy");

	}

}
