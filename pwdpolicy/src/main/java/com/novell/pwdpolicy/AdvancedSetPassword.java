package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameFactory;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.forgotpassword.NMASErrorCodeLocalizer;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.nps.utils.Utils;
import com.novell.security.nmas.mgmt.NMASPwdException;
import com.novell.security.nmas.mgmt.NMASPwdMgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

/**
* AdvancedSetPassword class. Provides a framelet which sets a user's password
* after checking it against the user's password policy.
*/
public class AdvancedSetPassword extends BaseGadgetInstance
{
    /**
     * Per-request state lives in these fields, but the session cache carries it between pages.
     * Each request reloads it through readCachedEnvironment before use.
     */
    ResourceBundle m_res = null;
    TaskContext context;
    private NMASPwdMgr m_nmasPwdMgr = null;
    private String SETPASS_JSP_1 = "pwdpolicy/SetPass1.jsp";
    private String SETPASS_JSP_2 = "pwdpolicy/SetPass2.jsp";
    private String SHOW_RULES_STATE = "showRules";
    private String SAVE_PASSWORD_STATE = "savePassword";

    private String HTMLPARAM_NEWPASSWORD = "PasswordField1";
    private String HTMLPARAM_VERIFYPASSWORD = "PasswordField2";
    private String HTMLPARAM_USERDN = "userDN";
    private String USER_DN_KEY = "UserDNKey";

    private String m_sUserDN = null;
    private boolean m_bPolicyEnforced = true;
    private String m_sLDAPUserDN = null;
    private Hashtable m_hSession = null;
    private String LDAP_USERDN_KEY = "LdapUserDNKey";
    private String NMAS_PWD_MGR_KEY = "PwdManagerKey";
    private String POLICY_ENFORCED_KEY = "PolicyEnforcedKey";

    /**
    *  Executes different functionalities of the Gadget.
    */
    public void execute(HttpServletRequest req)
    {
        // Check to see if the parameter received is null

        if (req == null)
            return;

        // The redirect URL from an earlier failed save is dropped so it cannot attach to this
        // request's message.
        m_JSPDataObject = getJSPDataObject();
        m_JSPDataObject.remove("GeneralMsg.Url");
        context = eMFrameFactory.createTaskContext(req, this);
        // This cache persists across requests in the session and holds the values that
        // cacheEnvironment stores for the save step.
        m_hSession = context.getSessionCache();
        repeatable = true;

        // Get the ResourceBundle for this locale

        if (m_res == null)
            m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.setpassresources", context.getLocale());

        // Parse the incoming request

        String nextState = null;

        if (req != null)
            nextState = req.getParameter("nextState");

        // A missing nextState, or "initialState", always shows the DN entry page.
        if (nextState == null || nextState.equals("initialState"))
        {
            setModuleStylesheet(SETPASS_JSP_1);
            return;
        }

        if (nextState.equalsIgnoreCase(SHOW_RULES_STATE))
        {
            String sUserName = req.getParameter(HTMLPARAM_USERDN);
            
            // On failure an error message has already been set, so the stylesheet is left
            // unchanged.
            if (!verifyUserObjectEntry(sUserName))
                return;
                
            setModuleStylesheet(SETPASS_JSP_2);
            return;
        }

        if (nextState.equalsIgnoreCase(SAVE_PASSWORD_STATE))
        {
            String strNewPassword = req.getParameter(HTMLPARAM_NEWPASSWORD);
            String strVerifyPassword = req.getParameter(HTMLPARAM_VERIFYPASSWORD);
            // With no user cached (no showRules step yet, or a save that already cleared it) the
            // DN entry page is shown again.
            if (m_hSession.get(NMAS_PWD_MGR_KEY) == null)
            {
                setModuleStylesheet(SETPASS_JSP_1);
                return;
            }
            // This needs an earlier successful showRules step in the same session, because
            // setPassword reads the user DN, LDAP DN and password manager from the session cache.
            setPassword(strNewPassword, strVerifyPassword); 
        }
    }
    
    /**
    * Verify that the User Dn that has been input is valid and exists.
    * 
    * @param   sUserName DN of Puser whose password is to be changed
    * @return boolean true if success, else false if failure
    */ 
    private boolean verifyUserObjectEntry(String sUserName)
    {
        try
        {
            AuthenticationBroker broker = context.getAuthenticationBroker();
            ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
            NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();
            // A DN that cannot be resolved raises SPIException, which is reported as user not
            // found.
            ObjectEntry oeUser = namespace.getObjectEntry(sUserName);
            
            // Create handles to NMAS Password Manager and to LDAP

            DirContext lctx = (DirContext)broker.getAPIObject("JndiLdap", null);
            MappingObject mo = context.getDirUtils().getMappingObject();
            // NMASPwdMgr works with LDAP names, so the NDS name is converted here. The policy DN
            // it returns is converted back to NDS form before the namespace lookup.
            m_sLDAPUserDN = mo.NDSNameToLDAPName(oeUser);
            m_sUserDN = sUserName;
            getJSPDataObject().setProperty(USER_DN_KEY, sUserName);
            context.addToHistory(oeUser);
            m_nmasPwdMgr = new NMASPwdMgr((LdapContext)lctx);
            String sPolicyDN = m_nmasPwdMgr.getPwdPolicyDN("", m_sLDAPUserDN);
            // This path always marks the policy as enforced, so setPassword always runs the policy
            // check.
            m_hSession.put(POLICY_ENFORCED_KEY, new Boolean(true));

            //Set up the HTML page to show the rules to the user in a user friendly format

            sPolicyDN = mo.LDAPNameToNDSName(sPolicyDN, false, false);
            ObjectEntry oePolicy = namespace.getObjectEntry(sPolicyDN);
            NSObject nsPolicy = namespace.getDetails(oePolicy);
                
            // Determine if this particular policy is a Universal Password Policy
            // by checking to see if bit 0x100 of the configuration options is enabled.
                
            ObjectAttribute oa = nsPolicy.getAttribute("nspmConfigurationOptions");
            // Only the first value is read, and it is parsed as a decimal integer. A non-numeric
            // value falls through to the generic Exception handler.
            Enumeration valueComponents = oa.getValueComponents();
            ValueComponent vc = (ValueComponent)valueComponents.nextElement();
            int iConfigOptions = Integer.parseInt(vc.toString());
                
            // Bit 0x100 is 256. A stored value of 511 has the bit set and continues. A value of
            // 255 does not, and is rejected as Universal Password disabled.
            if ((iConfigOptions & 0x100) != 0x100)
            {
                String sTitle = m_res.getString("SetPassword.UniversalDisabledTitle");
                String sMsg = m_res.getString("SetPassword.UniversalDisabled");
                eMFrameUtils.setMessage("error", sTitle, sMsg, sUserName, context);
                return false;
            }
                
            ProfileMap rules = new ProfileMap(context);
            rules.show(m_JSPDataObject, nsPolicy); 
        }
        catch (NMASPwdException e1)
        {
            // Only NMAS return code -1681 is shown as NMAS unreachable. Every other NMAS error is
            // shown as no policy defined for the user.
            if (e1.getNmasRetCode() == -1681)
            {
                String sTitle = m_res.getString("SetPassword.NMASNotReachableTitle");
                String sMsg = m_res.getString("SetPassword.NMASTransportError");
                eMFrameUtils.setMessage("error", sTitle, sMsg, sUserName, context); 
                e1.printStackTrace();   
                return false;
            }
            
            String sTitle = m_res.getString("SetPassword.NoPolicyDefinedTitle");
            String sMsg = m_res.getString("SetPassword.NoPolicyDefinedForUser");
            eMFrameUtils.setMessage("error", sTitle, sMsg, sUserName, context);
            e1.printStackTrace();   
            return false;           
        }
        catch (AuthBrokerException e2)
        {
            String sTitle = m_res.getString("SetPassword.NMASNotReachableTitle");
            String sMsg = m_res.getString("SetPassword.NMASTransportError");
            eMFrameUtils.setMessage("error", sTitle, sMsg, sUserName, context); 
            e2.printStackTrace();   
            return false;           
        }
        catch(SPIException e3)
        {
            String sTitle = m_res.getString("SetPassword.UserNotFoundTitle");
            String sMsg = m_res.getString("SetPassword.UserNotFound");
            eMFrameUtils.setMessage("error", sTitle, sMsg, sUserName, context); 
            e3.printStackTrace();   
            return false;           
        }       
        catch(Exception e4)
        {
            // Any other failure shows the exception's own message under the unreachable title.
            String sTitle = m_res.getString("SetPassword.NMASNotReachableTitle");
            eMFrameUtils.setMessage("error", sTitle, e4.getMessage(), sUserName, context); 
            e4.printStackTrace();   
            return false;           
        }   
        
        // The environment is cached only after every check has passed. Each failure path returns
        // before this point.
        cacheEnvironment();
        return true;
    }

    /**
    * Cache the Environment for use between HTML Pages.
    */
    private void cacheEnvironment()
    {
        // Store the values in the Hashtable

        m_hSession.put(USER_DN_KEY, m_sUserDN);
        m_hSession.put(LDAP_USERDN_KEY, m_sLDAPUserDN);
        m_hSession.put(NMAS_PWD_MGR_KEY, m_nmasPwdMgr);
    }

    /**
    * Extract the environment values from the session cache.
    */
    private void readCachedEnvironment()
    {
        m_sUserDN = (String)m_hSession.get(USER_DN_KEY);
        m_sLDAPUserDN = (String)m_hSession.get(LDAP_USERDN_KEY);
        m_nmasPwdMgr = (NMASPwdMgr)m_hSession.get(NMAS_PWD_MGR_KEY);
        // The POLICY_ENFORCED_KEY entry must already be in the session. Only verifyUserObjectEntry
        // puts it there.
        m_bPolicyEnforced = ((Boolean)m_hSession.get(POLICY_ENFORCED_KEY)).booleanValue();
    }

    /**
    * Cleanup the cached environment once you have exited the State particular state
    * machine. 
    */
    private void cleanupEnvironment()
    {
        // Remove the entries in the session cache

        m_hSession.remove(USER_DN_KEY);
        m_hSession.remove(LDAP_USERDN_KEY);
        m_hSession.remove(NMAS_PWD_MGR_KEY);
        m_hSession.remove(POLICY_ENFORCED_KEY);
    }

    /**
    * Method used to set the password on behalf of the user.
    *
    * @param   sPassword password to be set on the specified user.
    * @return  boolean true on success, false otherwise.
    */
    private boolean setPassword(String sPassword, String sVerifyPassword)
    {
        readCachedEnvironment();

        // If policy is enforced then check that the new password meets
        // all the criteria specified by the policy

        if (m_bPolicyEnforced)
        {
            try
            {
                // Check that the password passes all the plugins associated
                // with the policy
                
                m_nmasPwdMgr.pwdPolicyCheck("", m_sLDAPUserDN, sVerifyPassword);
            }
            catch(NMASPwdException e)
            {
                //Access the original NMAS error message and convert into user-friendly

                String sTitle;
                StringBuffer sRedirectURL = new StringBuffer();

                // Generate the redirect url back to the rules page

                sRedirectURL.append("webacc?");
                sRedirectURL.append("userDN=");
                sRedirectURL.append(Utils.urlEncode(m_sUserDN, "UTF-8"));
                sRedirectURL.append("&nextState=showRules&");
                sRedirectURL.append("NPService=");
                sRedirectURL.append(getGadgetInstanceID());

                m_JSPDataObject.put("GeneralMsg.Url", sRedirectURL.toString());

                // Get the error message from forgotpassword resources

                sTitle = m_res.getString("SetPassword.RuleNonComplianceTitle");
                ResourceBundle r = ResourceBundle.getBundle(
                        "com.novell.forgotpassword.forgottenresources",
                        context.getLocale());

                String sMsg = "";
                if (r == null)
                    sMsg = m_res.getString("SetPassword.RuleNonComplianceMessage");
                else
                {
                    // The localizer turns the NMAS exception into a rule-specific message using
                    // the forgotten-password resources.
                    NMASErrorCodeLocalizer localizer =
                        new NMASErrorCodeLocalizer(e, r);
                    sMsg = localizer.getLocalizedNMASRuleMessage();
                }

                eMFrameUtils.setMessage("error", sTitle, sMsg, m_sUserDN, context);
                return false;
            }
        }
        
        // Make sure that the new password and the verify password match.

        if (!sPassword.equals(sVerifyPassword))
        {
            String sTitle = m_res.getString("SetPassword.PasswordMismatchTitle");
            String sMsg = m_res.getString("SetPassword.PasswordMismatchBody");

            // Generate the redirect url back to the rules page

            StringBuffer sRedirectURL = new StringBuffer();
            sRedirectURL.append("webacc?");
            sRedirectURL.append("userDN=");
            sRedirectURL.append(Utils.urlEncode(m_sUserDN, "UTF-8"));
            sRedirectURL.append("&nextState=showRules&");
            sRedirectURL.append("NPService=");
            sRedirectURL.append(getGadgetInstanceID());

            m_JSPDataObject.put("GeneralMsg.Url", sRedirectURL.toString());
            eMFrameUtils.setMessage("error", sTitle, sMsg, m_sUserDN, context);
            return false;
        }

        // Now we can set the password for the user.

        try
        {
            // The verify field is the one sent. At this point it equals sPassword because of the
            // mismatch check above.
            m_nmasPwdMgr.setPwd("", m_sLDAPUserDN, sVerifyPassword);
        }
        catch(NMASPwdException e)
        {   
            // Generate the redirect url back to the rules page

            StringBuffer sRedirectURL = new StringBuffer();
            sRedirectURL.append("webacc?");
            sRedirectURL.append("userDN=");
            sRedirectURL.append(Utils.urlEncode(m_sUserDN, "UTF-8"));
            sRedirectURL.append("&nextState=showRules&");
            sRedirectURL.append("NPService=");
            sRedirectURL.append(getGadgetInstanceID());

            m_JSPDataObject.put("GeneralMsg.Url", sRedirectURL.toString());

            String sTitle = m_res.getString("SetPassword.FailureTitle");
            String sMsg = m_res.getString("SetPassword.Failure");
            eMFrameUtils.setMessage("error", sTitle, sMsg, m_sUserDN, context);
            return false;
        }

        String sTitle = m_res.getString("SetPassword.SuccessTitle");
        String sMsg = m_res.getString("SetPassword.SuccessBody");
        eMFrameUtils.setMessage("success", sTitle, sMsg, m_sUserDN, context);
        cleanupEnvironment();
        return true;
    }
}
