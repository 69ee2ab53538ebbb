package com.novell.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.fw.util.D;

import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/*****************************************************************************
 *
 * The PolicyChallengeSetPage class displays and caches the Challenge Set panel 
 * in the Password Policy Snapin.  It displays a default page in which the 
 * Challenge sets are selected and edited.
 */

public class PolicyChallengeSetPage extends DirPropertyBookPage {

    ResourceBundle m_res = null;
    /**
     * Passed to ChallengeMap for encoding and decoding challenge set names.
     */
    String charset = "UTF-8";

    /**
     * Called by eMFrame to show the default page for this 
     * Password Policy component.
     **/
    public void show (PropertyPageContext context) throws PageException {
  
        // Get the locale of the user to load the correct
        // language pack
           
        if(m_res == null)
			m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());
	 
        try {

            // Initialize the JSPDataObject
            m_JSPDataObject = new Properties();
    
     		NSObject nsObj = getDirPropertyBook().getNSObject();
    
            ChallengeMap challenge = new ChallengeMap(charset);
           	challenge.show(context, m_JSPDataObject, nsObj);

        } catch (Exception spie) {
            // On failure the error is shown and the base class show is skipped.
            eMFrameUtils.setErrorMessage(spie, context);
            return;
        }

        // Finish by calling the base class
        super.show(context);
    }

    
    /**
     * Called by eMFrame to cache the data for this password policy.
     */
    public void cache(PropertyPageContext context) throws PageException {
    	
		NSObject nsObj = getDirPropertyBook().getNSObject();
		HttpServletRequest req = context.getHttpServletRequest();
		if(m_res == null)
			m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());
			
		try {
			// Reject duplicate questions and require at least one question
			if(PolicyUtil.checkForDuplicateQuestionOnEdit(req)) {
   		  		  			throw new PageException(m_res.getString("Error.Error"), 
              					m_res.getString("PwdPolicy.ChallengeSet.Err.DupQuestion"));
    		}

			if(!PolicyUtil.checkForQuestionOnEdit(req)) {
   		  			throw new PageException(m_res.getString("Error.Error"), 
              					m_res.getString("PwdPolicy.ChallengeSet.Err.AtLeastOneQ"));
    		}

	        // Save/Cache the values for this policy rules
    		ChallengeMap challenge = new ChallengeMap(charset);

    		HashMap map = (HashMap)challenge.getData(req);
			challenge.store(nsObj, map);

			// update the policy for this challenge set
        	NSObject [] nsObjPolicy = PolicyUtil.getAssignedPolicy(context, nsObj);
        	if(nsObjPolicy != null) {
        		// update the policy if necessary
        		PolicyUtil.writeGUID(nsObjPolicy);
        		PolicyUtil.update(nsObjPolicy);
        	}
		}			
		catch(Exception e) {
			// Every exception is logged, then wrapped, so callers see only PageException.
			D.out(e);
			throw new PageException(e);
		}
		
		// Finish by calling the base class
        super.cache(context);
    }
    
}
