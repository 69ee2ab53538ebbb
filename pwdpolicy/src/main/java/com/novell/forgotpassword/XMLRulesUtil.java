package com.novell.forgotpassword;

import com.novell.nps.authentication.PortalConnection;
import com.novell.nps.authentication.PortalDirectoryException;
import com.novell.nps.configManager.ConfigManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.jdom.output.XMLOutputter;

/**
 * Builds the rules XML as RulesXML > Section > Heading plus Rule elements. Its state lives in
 * static fields that getUserRulesXMLFromPolicyDN sets, so every helper below relies on that call
 * having run first, and the call is synchronized so that concurrent requests build one at a time.
 */
public class XMLRulesUtil {
	
	// Array used to hold the 'grouped rules' like numeric, spacial character, case sensitive rules.
	private static String[] m_arrNumericGroup = {"nspmNumericCharactersAllowed", "!nspmNumericAsFirstCharacter", "!nspmNumericAsLastCharacter", "nspmMinNumericCharacters", "nspmMaxNumericCharacters"};
	private static String[] m_arrCaseSensitiveGroup = {"nspmCaseSensitive", "nspmMinUpperCaseCharacters", "nspmMaxUpperCaseCharacters", "nspmMinLowerCaseCharacters", "nspmMaxLowerCaseCharacters"};
	private static String[] m_arrSpecialCharacterGroup = {"nspmSpecialCharactersAllowed", "!nspmSpecialAsFirstCharacter", "!nspmSpecialAsLastCharacter", "nspmMinSpecialCharacters", "nspmMaxSpecialCharacters"};
	/**
	 * A single-entry group emits only its heading, and does so when the attribute is readable and
	 * not "false".
	 */
	private static String[] m_arrUniqueRequiredGroup = {"PasswordUniqueRequired"};
	
	// Groups used in getUserRulesXMLFromPolicyDN()
	private static String[] m_arrPropertiesGroup = {"PasswordMinimumLength", "nspmMaximumLength", "nspmMinUniqueCharacters", "nspmMaxRepeatedCharacters", "nspmMaxConsecutiveCharacters"};
		
	//  Array defines how the policy data is grouped
	private static String[][][] m_arrPasswordRules =
		{
			{
				{"Heading", "Forgotten.Rules.PropertiesHeading"},
				{"PasswordMinimumLength", "Forgotten.Rules.PasswordMinimumLength"},
				{"nspmMaximumLength", "Forgotten.Rules.MaximumLength"},
				{"nspmMinUniqueCharacters", "Forgotten.Rules.MinUniqueCharacters"},
				{"nspmMaxRepeatedCharacters", "Forgotten.Rules.MaxRepeatedCharacters"},
				{"nspmMaxConsecutiveCharacters", "Forgotten.Rules.MaxConsecutiveCharacters"}
			},
			{
				{"nspmNumericCharactersAllowed", "Forgotten.Rules.NumericCharactersAllowed"},
				{"nspmNumericAsFirstCharacter", "Forgotten.Rules.NumericAsFirstCharacter"},
				{"nspmNumericAsLastCharacter", "Forgotten.Rules.NumericAsLastCharacter"},
				{"nspmMinNumericCharacters", "Forgotten.Rules.MinNumericCharacters"},
				{"nspmMaxNumericCharacters", "Forgotten.Rules.MaxNumericCharacters"}
			},
			{
				{"nspmCaseSensitive", "Forgotten.Rules.CaseSensitive"}, 
				{"nspmMinUpperCaseCharacters", "Forgotten.Rules.MinUpperCaseCharacters"}, 
				{"nspmMaxUpperCaseCharacters", "Forgotten.Rules.MaxUpperCaseCharacters"}, 
				{"nspmMinLowerCaseCharacters", "Forgotten.Rules.MinLowerCaseCharacters"}, 
				{"nspmMaxLowerCaseCharacters", "Forgotten.Rules.MaxLowerCaseCharacters"}
			},
			{
				{"nspmSpecialCharactersAllowed", "Forgotten.Rules.SpecialCharactersAllowed"},
				{"nspmSpecialAsFirstCharacter", "Forgotten.Rules.SpecialAsFirstCharacter"},
				{"nspmSpecialAsLastCharacter", "Forgotten.Rules.SpecialAsLastCharacter"},
				{"nspmMinSpecialCharacters", "Forgotten.Rules.MinSpecialCharacters"},
				{"nspmMaxSpecialCharacters", "Forgotten.Rules.MaxSpecialCharacters"}
			},
			{
				{"nspmExcludeList", "Forgotten.Rules.ExcludeList"}
			}
		};
	
	// <Rule><RuleLabel>Minimum Length</RuleLabel><RuleValue>10</RuleValue></Rule>
	private static String EXCLUDE_ATTR = "nspmExcludeList";
	/**
	 * openRulesDocument replaces this buffer on every call.
	 */
	private static StringBuffer m_sb = null;	
	private static ResourceBundle m_res = null;
	private static PortalConnection m_pc = null;
	private static String m_sPolicyDN = null;
	
	
	public static synchronized String getUserRulesXMLFromPolicyDN(String sPolicyDN, PortalConnection pc, ResourceBundle rb) throws Exception {
		
		// Resource bundle used to convert keys to value
		m_res = rb;
		m_pc = pc;
		m_sPolicyDN = sPolicyDN;
		
		openRulesDocument();
		
		String sValue = null;
		try {
			// An unreadable attribute counts as change allowed, so the full rule list is still
			// built.
			sValue = m_pc.readStringAttribute(m_sPolicyDN, "PasswordAllowChange");
		} catch (Exception ex) {
			sValue = "true";
		}
		
		// Only an explicit "false", in any case, reduces the output to one section holding just
		// the PasswordAllowChange heading.
		if ("false".equalsIgnoreCase(sValue)) {
			
			// Returning the heading only
			openSectionHeading(getRuleLabel("PasswordAllowChange"));
			closeSectionHeading();
			closeRulesDocument();
			
		} else {
		
			// The call order sets the section order: general properties, then grouped rules, then
			// the exclude list.
			buildGenericRulesXML();
			buildGroupedRulesXML();
			buildExcludeXML();
			closeRulesDocument();
			
		}
			
		return m_sb.toString();
		
	}

	/**
	 * <p>Generates the Exclude XML
	 */
	private static void buildExcludeXML() {
		
		buildXMLKeyPair(EXCLUDE_ATTR);
		
	}
	
	/**
	 * <p>Generates the general properties XML
	 */
	private static void buildGenericRulesXML() {
		
		// Unlike getRuleLabel, this lookup has no fallback. A bundle without the key throws out of
		// getUserRulesXMLFromPolicyDN.
		String sHeading = m_res.getString("Forgotten.Rules.PropertiesHeading");
		openSectionHeading(sHeading);
		
		for (int i=0; i < m_arrPropertiesGroup.length; i++) {
			buildXMLKeyPair(m_arrPropertiesGroup[i]);
		}
		
		closeSectionHeading();
	}
	
	/**
	 * <p>A group is displayed when its first rule has a value other than false
	 */
	private static void buildGroupedRulesXML() {
		
		String[] arr = null;
		String sRuleHeading = null;
		
		// The bound 4 matches the cases below. A new group needs both a case and a larger bound.
		for (int i=0; i < 4; i++) {
			
			switch (i) {
				case 0: arr = m_arrNumericGroup; break;
				case 1: arr = m_arrCaseSensitiveGroup; break;
				case 2: arr = m_arrSpecialCharacterGroup; break;
				case 3: arr = m_arrUniqueRequiredGroup; break;
			}
			
			try {
				// The case-sensitive group is always shown, without reading its attribute. Its
				// min/max rules still appear only when they have values.
				if (arr[0].equalsIgnoreCase("nspmCaseSensitive")) {
					sRuleHeading = "true";
				} else {
					// A read failure or a null value skips the whole group.
					sRuleHeading = m_pc.readStringAttribute(m_sPolicyDN, arr[0]);
				}
			} catch (Exception ex) {
				// do nothing, try to read the next one
				continue;
			}
			
			// If the header rule is true or has a value then draw the group
			if (sRuleHeading!=null && !sRuleHeading.equalsIgnoreCase("false")) {
				
				openSectionHeading(getRuleLabel(arr[0]));
				
				for(int j=1; j < arr.length; j++) {
					
					// If any rules in the group begin with ! then that means it is set as negative
					// and should be displayed that way
					if (arr[j].startsWith("!")) {
						// Strips the leading ! so the real attribute is read and labelled. The
						// rule is then shown only when its value is "false".
						buildXMLKeyPair(arr[j].substring(1, arr[j].length()), false);
					} else {
						buildXMLKeyPair(arr[j]);
					}
					
				}
				
				closeSectionHeading();
				
			}
			
		}
	}
	
	private static String getRuleLabel(String sLabelKey) {
		
		String sReturn = null;
		
		// Names containing "nspm" lose their first four characters, so nspmMaximumLength becomes
		// Forgotten.Rules.MaximumLength. Other names keep their full name, so
		// PasswordMinimumLength becomes Forgotten.Rules.PasswordMinimumLength.
		if (sLabelKey.indexOf("nspm")!=-1) {
			sReturn = "Forgotten.Rules." + sLabelKey.substring(4,sLabelKey.length());
		} else {
			sReturn = "Forgotten.Rules." + sLabelKey;
		}
		
		try {
			sReturn = m_res.getString(sReturn);
		} catch (Exception ex) {
			// do nothing, just continue, the return value is already a good 'generic' value
		}
		
		// When the bundle has no such key, the key itself is used as the label.
		return sReturn;
		
	}
	
	// builds rule xml stating that if it is true or empty it should be a positive thingy and display the rule.
	private static void buildXMLKeyPair(String sRule) {
		buildXMLKeyPair(sRule, true);
	}
	
	/**
	 * When bShowPositive is true, "false" is skipped, "true" gets an empty value and other values
	 * are shown as read. When it is false, the rule is shown with an empty value only if it reads
	 * "false". Null or unreadable values emit nothing.
	 */
	private static void buildXMLKeyPair(String sRule, boolean bShowPositive) {
		
		String sValue = new String();
		String sLabel = null;
		
		// check to see if this is the exclude list, if so read it into the buffer
		if(sRule.equalsIgnoreCase(EXCLUDE_ATTR)) {
			
			byte [] arrValue = null; 
			try {
				arrValue = m_pc.readByteArrayAttribute(m_sPolicyDN, sRule);
			} catch (PortalDirectoryException e1) {
				// doesn't exist so just return
				return;
			}
			
			if (arrValue == null) { 
				return; 
			}
			
			try {
				
				// The byte value is decoded with the platform default charset. Each line becomes
				// one rule.
				BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(arrValue)));
				String sLine = null;
				
				openSectionHeading(getRuleLabel(sRule));
				while (true) {
					try {
						sLine = br.readLine();
					} catch (Exception ex) {} // do nothing since we dont care about an exception
					if (sLine == null) {
						break;
					}
					// Exclude entries get an empty RuleLabel, since the section heading already
					// labels them.
					m_sb.append("<Rule><RuleLabel/><RuleValue>" + new XMLOutputter().escapeElementEntities(sLine) + "</RuleValue></Rule>"); 
				}
				closeSectionHeading();
				
				return;
				
			} catch (Exception ex) {
				return;
			}
			
		}else{ // Check to see if it is a boolean attrib. If so only display the XML when it is true.
			
			// read the value
			try {
				
				sValue = m_pc.readStringAttribute(m_sPolicyDN, sRule);
				
			} catch (Exception ex) {
				
				return;
				
			}
			
			if(sValue == null) {
				
				return;
				
			} else if (!bShowPositive) {
				
				// only show if selected
				if (sValue.equalsIgnoreCase("false")) {
					sValue = "";
				} else {
					return;
				}
				
			} else {
				
				// do not show if selected
				if (sValue.equalsIgnoreCase("false")) {
					return;
				} else if (sValue.equalsIgnoreCase("true")) {
					sValue = "";
				}
				
			}
		}
		
		// build the rule
		m_sb.append("<Rule><RuleLabel>" + getRuleLabel(sRule) + "</RuleLabel><RuleValue>" + new XMLOutputter().escapeElementEntities(sValue) + "</RuleValue></Rule>");
		
	}
	
	
	// Get an LdapContext connection that is using SSL. This connection can be used on password ops.
	public static LdapContext getSecureLdapContext(String ldapHost, String loginDN, String pwd, int iSSLPort) {
		
		LdapContext ldapCtx = null;
		try {
			Hashtable env = new Hashtable(5, 0.75f);
			env.put("java.naming.security.protocol", "ssl");
			// A host already containing ":port" is used unchanged. Otherwise any other port is
			// replaced, so "host:389" or "host" becomes "host:636".
			if (ldapHost.indexOf(":"+iSSLPort)==-1) {
				// replace any given port with the SSL port
				int iColon = ldapHost.indexOf(':');
				String sHost = iColon == -1 ? ldapHost : ldapHost.substring(0, iColon);
				ldapHost = sHost + ":" + iSSLPort;
			}
			env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
			env.put("java.naming.provider.url","ldap://" + ldapHost);
			env.put("java.naming.security.authentication","simple");
			env.put("java.naming.security.principal", loginDN);
			env.put("java.naming.security.credentials", pwd);
			ldapCtx = new InitialLdapContext(env, null);
		} catch(NamingException e) {
			// Failures return null instead of throwing, so callers must check for null.
			System.err.println("Error returning Secure LdapCtx: " );
			e.printStackTrace();
			ldapCtx = null;
		}
		return ldapCtx;
	}

	public static LdapContext getSecureLdapContext(String ldapHost, String loginDN, String pwd) {

		// A missing or non-numeric LDAPSSLPort setting falls back to 636.
		String sPort = ConfigManager.getPortalSetting("LDAPSSLPort", "636");
		
		int iSSLPort;
		
		try {
			iSSLPort = Integer.parseInt(sPort);
		} catch (NumberFormatException e) {
			iSSLPort = 636;
		}
		
		return getSecureLdapContext(ldapHost, loginDN, pwd, iSSLPort);
		
	}
	
	
	private static void closeSectionHeading() {
		m_sb.append("</Section>");
	}
	
	private static void openSectionHeading(String sHeading) {
		m_sb.append("<Section>");
		m_sb.append("<Heading>" + sHeading + "</Heading>");
	}
	
	private static void openRulesDocument() {
		
		m_sb = new StringBuffer();
		m_sb.append("<RulesXML>");
		
	}
	
	private static void closeRulesDocument() {
		
		m_sb.append("</RulesXML>");
		
	}
	
}
