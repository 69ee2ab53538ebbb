/*
 * Names the directory containers, classes and attributes, and the XML tags, shared by the password
 * policy pages and tasks. The three helpers build the elements of the ForgottenPassword value,
 * which ForgotMap assembles as START_TAG, Enabled, START_SEQ, Authentication, Action, END_SEQ,
 * END_TAG.
 */
package com.novell.pwdpolicy;

/**
 *  Provides constants
 */
public final class PolicyConstants {

	/**
	 * ForgotMap.show lists challenge sets only from this container, and PolicyCreateCSTask creates
	 * new ones there.
	 */
	public final static String PASSWORD_POLICY_CONTEXT = "Password Policies.Security";
	public final static String SECURITY_CONTEXT = "Security";
	public final static String LOGIN_METHOD_DN_ATTR  = "SAS:Login Method Container DN";
	public final static String LOGIN_METHOD_CLASS  = "SAS:NMAS Login Method";

	public final static String PASSWORD_POLICY_CLASS    = "nspmPasswordPolicy";
	public final static String PASSWORD_POLICY_DN_ATTR  = "nspmPasswordPolicyDN";

	public final static String PASSWORD_POLICY_CTN_CLASS = "nspmPasswordPolicyContainer";
	
	public final static String CHALLENGESET_CLASS = "nsimChallengeSet";
	/**
	 * Stored next to the Authentication text; ForgotMap.store deletes the attribute when its value
	 * is empty.
	 */
	public final static String CHALLENGESET_DN_ATTR = "nsimChallengeSetDN";

	public final static String COMMON_NAME = "CN";

	public final static String RULE_ALLOW_CHANGE = "Allow_Change";
	public final static String RULE_MIN_LENGTH = "Min_Length";
	public final static String RULE_MAX_LENGTH = "Max_Length";

	public final static String ASSIGN_POLICY	= "Policy_Assign";

	public final static String START_TAG		= "<ForgottenPassword>";
	public final static String END_TAG			= "</ForgottenPassword>";
	public final static String START_SEQ		= "<Sequence>";
	public final static String END_SEQ			= "</Sequence>";
	/**
	 * Element names that ForgotMap.show reads back from the value the tag constants build.
	 */
	public final static String	FORGOTTEN_PASSWORD = "ForgottenPassword";
	public final static String	SEQUENCE		= "Sequence";
	public final static String	ACTION			= "Action";
	public final static String	ENABLED			= "Enabled";
	public final static String	AUTHENTICATION	= "Authentication";
    
    
    /**
     *  Returns the enabled tag with a value
     */
    public static final String setEnabled(String enable) {

    	return("<Enabled>" + enable + "</Enabled>");
    }	

    /**
     *  Returns the action tag with a value
     */
    public static final String setAction(String str) {

    	return("<Action>" + str + "</Action>");
    }	

    /**
     *  Returns the authentication tag with a value
     */
    public static final String setAuth(String str) {

    	// The CDATA wrapper lets a challenge set name such as "a&b" pass the XML parse, e.g.
    	// setAuth("x") returns "<Authentication><![CDATA[x]]></Authentication>".
    	return("<Authentication><![CDATA[" + str + "]]></Authentication>");
    }	

}
