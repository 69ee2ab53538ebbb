/*
 * Shows which password policy is assigned to one directory object. execute reads the packed
 * "eDir$target" request parameter. When it is empty, execute defers to the base class and shows
 * the target-selection page. Otherwise it stores the first unpacked target in selectedTarget and
 * calls showForm. showForm resolves that object, asks NMASPwdMgr over LDAP for its policy DN, and
 * fills m_JSPDataObject for the view page. Each failure switches the stylesheet to the generic
 * error page.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthBrokerException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.MappingObject;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eDirAccessService;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.security.nmas.mgmt.NMASPwdException;
import com.novell.security.nmas.mgmt.NMASPwdMgr;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

public class ViewUserPolicy extends eDirAccessService {

    /**
     * Loaded on the first execute call with that request's locale, then reused by every later call
     * on this instance.
     */
    ResourceBundle m_res = null;
    /**
     * Set by execute just before showForm reads it, so showForm must not be called on its own.
     */
    String  selectedTarget = null;

    public boolean execute( TaskContext context,
                            Properties resultStrings ) {
        try 
        {
            if( m_res == null ) 
            {
        	m_res = ResourceBundle.getBundle( "com.novell.pwdpolicy.PolicyResources",
                                                context.getLocale() );
            }

            // A fresh Properties on each call, so values from an earlier request never reach this
            // page.
            m_JSPDataObject = new Properties();                
            HttpServletRequest req = context.getRequest();
            String eDirTarget = req.getParameter( "eDir$target" );
            
            // A null or empty parameter means no object has been chosen yet.
            if ( (eDirTarget == null) || eDirTarget.equals("") )
            {
                boolean returnVal = super.execute( context, resultStrings );
                setModuleStylesheet( "pwdpolicy/ViewUserPolicyTC.jsp" );
                return returnVal;
            }

            String[] targets = eMFrameUtils.unpack( eDirTarget, context );
            // Only the first target is used and any others are ignored. An empty array throws
            // here, is caught below, and execute returns false.
            selectedTarget = targets[0];
            setModuleStylesheet( "pwdpolicy/ViewUserPolicy.jsp" );
            // showForm reports its own errors through the stylesheet and message, so execute still
            // returns true after such a failure.
            showForm( context );
            return true;
        }
        catch ( Throwable t )
        {
            // Catches anything not handled in showForm, including failed unpacking or resource
            // lookups.
            t.printStackTrace();
   	    eMFrameUtils.setErrorMessage( t, context );
            return false;
        }
    }

    private void showForm( TaskContext context ) 
    {
       try {     
        AuthenticationBroker broker = context.getAuthenticationBroker();
        // Resolves the selected name within the tree. When no entry is found, nothing is stored
        // and the page renders without data.
        ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
        NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();
        ObjectEntry oe = namespace.getObjectEntry( treeOE, selectedTarget );
             
        if (oe != null) 
        {
            context.addToHistory( oe );
            DirContext lctx = (DirContext)broker.getAPIObject("JndiLdap",null);
            // NMASPwdMgr needs an LdapContext, so the JNDI context from the broker is cast to one.
            NMASPwdMgr nmasPwdMgr = new NMASPwdMgr((LdapContext)lctx);
                  
            MappingObject mo = context.getDirUtils().getMappingObject();
            // The policy query takes an LDAP-form name. The DN it returns is mapped back to NDS
            // form for display.
            String ldapSelectedTarget = mo.NDSNameToLDAPName( oe );

            String policyDN = null;
            try {
                policyDN = nmasPwdMgr.getPwdPolicyDN( "", ldapSelectedTarget );
                policyDN = MappingObject.LDAPNameToNDSName( policyDN );
            }
            catch (NMASPwdException e) 
            {
                // Stores a marker string in place of a DN, so the page renders normally rather
                // than showing an error.
                if (e.getNmasRetCode() == -603) 
                {
                    // No policy assigned
                    policyDN = "NO_POLICY_ASSIGNED";
                } 
                else
                {
                    String errorTitle = null;
                    // Only code -1681 gets a localized title. Any other code becomes the title as
                    // text; for example, -1 gives "-1".
                    if (e.getNmasRetCode() == -1681) 
                    {
                      errorTitle = m_res.getString("PwdPolicy.ViewUserPolicy.NmasLdapTransportError");
                    } 
                    else 
                    {
                       errorTitle = ""+e.getNmasRetCode();
                    }
                    setModuleStylesheet( "dev/GenErr.jsp" );
                    eMFrameUtils.setMessage( "error", errorTitle, e.getMessage(), context ); 
                    e.printStackTrace();
                    // Returning here leaves m_JSPDataObject empty, so only the error page has
                    // content.
                    return;
                }
            }
            // These three keys are what the view page reads: short name, policy DN or marker, and
            // full name.
            m_JSPDataObject.put("User", oe.getName() );
            m_JSPDataObject.put("PasswordPolicy", policyDN);
            m_JSPDataObject.put("ViewUserPolicyTargetDN", oe.getFullName());
        }
      }
      catch( SPIException e) {
            setModuleStylesheet( "dev/GenErr.jsp" );
            eMFrameUtils.setMessage( "error", m_res.getString("PwdPolicy.ViewUserPolicy.UserNotFoundError"), e.getMessage(), context );
            e.printStackTrace();
      }
      catch( AuthBrokerException e) {
            setModuleStylesheet( "dev/GenErr.jsp" );
            eMFrameUtils.setMessage( "error", m_res.getString("PwdPolicy.ViewUserPolicy.SimpleBindFailedError"), e.getMessage(), context );
            e.printStackTrace();
      }
    }
}
