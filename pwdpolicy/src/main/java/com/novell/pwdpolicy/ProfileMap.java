/*
 * Turns a password policy into display properties for a page and writes edited attribute values
 * back to the directory object. The two show overloads fill one Properties object, one from a
 * cached Hashtable of maps and arrays and the other from the live directory object. Each fills, in
 * the same order, the date, name and description, the configuration through ConfigMap, the rules
 * when enable_UP and enable_Policy are both "true", the forgotten-password options and the
 * assignments. Rules and assignments are handed on as XML text built in StringBuffers, with rule
 * names turned into resource keys. store takes a map from attribute name to string value and
 * creates, replaces or deletes attributes on the object.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.utils.Utils;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

/**
 * Fills the display properties of a password policy and stores its attributes.
 * 
 */
public class ProfileMap {

    /**
     * Constructor
     * 
     * @param cxt:
     *            TaskContext
     */
	private TaskContext context = null;    
    /**
     * Keeps the task context in the context field; no other state is set up, so any public method
     * can be called on a new instance.
     */
    public ProfileMap(TaskContext cxt) {     
    	context = cxt;
    }

    /**
     * Fills the display properties from the cached policy data
     * 
     * @param JSPDataObject :
     *            Properties object
     * @param cache :
     *            Hashtable
     * @return void
     */
	public void show(Properties JSPDataObject, Hashtable cache) throws Exception {

		HashMap map = null;
		
		// A cached policy has no directory entry to ask for a modification time, so Date is set to
		// an empty string instead of a Date.
		getDate(JSPDataObject );
		
		getNameAndDesc(JSPDataObject, cache);
		// Each part of the cached policy is its own entry in the Hashtable, keyed by ConfigMap,
		// RulesMap, ForgottenMap and Policy_Assign; a missing ForgottenMap gives a null map, and
		// its first get would then throw NullPointerException.
		map = (HashMap) cache.get("ConfigMap");
		getConfig(JSPDataObject, map);				
		// These two flags are read only after getConfig, so whatever ConfigMap.show put under
		// these keys decides the branch below; if either key is absent, equals throws
		// NullPointerException.
		String sUPEnabled = (String) JSPDataObject.get("enable_UP");
		String sPolicyEnabled = (String) JSPDataObject.get("enable_Policy");
		
		// The rules XML is built only when both flags are exactly "true"; otherwise no Rules key
		// is put, and the page gets no rules at all.
		if(sUPEnabled.equals("true") && sPolicyEnabled.equals("true"))
		{
			map = (HashMap) cache.get("RulesMap");
			getRules(JSPDataObject, map);
		}
			
		map = (HashMap) cache.get("ForgottenMap");
		getForgottenOptions(JSPDataObject, map);
		
		// The assignments are cached as a String array rather than a map; a null entry leaves the
		// Assignments key unset.
		String[] attrVals = (String[]) cache.get("Policy_Assign");
		getAssignments(JSPDataObject, attrVals);
	}
	
    /**
     * Fills the display properties from the policy object in the directory
     * 
     * @param JSPDataObject :
     *            Properties object
     * @param nsObj :
     *            NSObject object
     * @return void
     */
	public void show(Properties JSPDataObject, NSObject nsObj) throws Exception {

			// Same order of steps as the cached overload, but every value comes from attributes of
			// the directory object, and the date is the entry's last modification time.
			getDate(JSPDataObject, nsObj);
			
			getNameAndDesc(JSPDataObject, nsObj);
			
			getConfig(JSPDataObject, nsObj);
			
			// The flags are again taken from what getConfig just put, so getConfig must run before
			// this check.
			String sUPEnabled = (String) JSPDataObject.get("enable_UP");
			String sPolicyEnabled = (String) JSPDataObject.get("enable_Policy");
			
			if(sUPEnabled.equals("true") && sPolicyEnabled.equals("true"))
			{
				getRules(JSPDataObject, nsObj);
			}	
			
			getForgottenOptions(JSPDataObject, nsObj);
			getAssignments(JSPDataObject, nsObj);

	}
	
    // returns the DNs
	private void getAssignments(Properties JSPDataObject, NSObject nsObj)
            throws Exception {

        // Every value of nsimAssignments becomes one Assign element, and each value is wrapped in
        // CDATA so that characters such as '<' or '&' in a DN cannot break the XML.
        ObjectAttribute objAttr = null;
        objAttr = nsObj.getAttribute("nsimAssignments");
        if (objAttr != null) {
            StringBuffer sb = new StringBuffer();
            StringBuffer bAssign = new StringBuffer();
            Enumeration valueComponents = objAttr.getValueComponents();
            while (valueComponents.hasMoreElements()) {
                String item = valueComponents.nextElement().toString();
                bAssign.append("<Assign>");

                bAssign.append("<![CDATA[");
                bAssign.append(item);
                bAssign.append("]]>");

                bAssign.append("</Assign>");
            }
            sb.append("<Assignments>");
            sb.append(bAssign.toString());
            sb.append("</Assignments>");

            // Two assigned DNs give
            // "<Assignments><Assign><![CDATA[dn1]]></Assign><Assign><![CDATA[dn2]]></Assign></Assignments>";
            // with no nsimAssignments attribute the key is not put.
            JSPDataObject.put("Assignments", sb.toString());
        }
    }

    // returns the DNs from the cached values
    private void getAssignments(Properties JSPDataObject, String[] attrVals)
            throws Exception {

        // Each cached string goes between the Assign tags as it is, with no CDATA wrapper; an
        // empty array still yields "<Assignments></Assignments>".
        if (attrVals != null) {
            StringBuffer sb = new StringBuffer();
            StringBuffer bAssign = new StringBuffer();
            for (int i = 0; i < attrVals.length; i++) {
                String item = attrVals[i];
                bAssign.append("<Assign>");
                bAssign.append(item);
                bAssign.append("</Assign>");
            }
            sb.append("<Assignments>");
            sb.append(bAssign.toString());
            sb.append("</Assignments>");

            JSPDataObject.put("Assignments", sb.toString());
        }
    }

    /**
     * Reads the forgotten password options from the policy object
     * 
     * @param JSPDataObject :
     *            Properties object
     * @param nsObj :
     *            NSObject object
     * @return void
     */
	private void getForgottenOptions(Properties JSPDataObject, NSObject nsObj)
			throws Exception {

		// These defaults stand when the XML cannot be parsed: Forgotten becomes "false", Action
		// becomes "", and the empty auth skips the challenge-set lookup.
		String action = "";
		String auth = "";
		String enabled = "false";

		// Nothing at all is put when nsimForgottenAction is absent, so the Forgotten, Action and
		// ChallengeSetID keys then stay unset.
		ObjectAttribute objAttr = nsObj.getAttribute("nsimForgottenAction");
		if (objAttr != null) {
			Enumeration eAttrVal = objAttr.getValueComponents();
			// Only the first value of the attribute is read; it holds an XML document whose root
			// has an Enabled child and a Sequence child with Action and Authentication children.
			String value = eAttrVal.nextElement().toString();
			Element el = PolicyUtil.getDocumentRoot(value);

			if (el != null) {
				enabled = el.getChildText("Enabled");
				// JDOM's getChildText returns null for an absent child, which the null checks
				// below turn into defaults; an absent Sequence element gives a null elSeq, and the
				// next line throws.
				Element elSeq = el.getChild("Sequence");
				action = elSeq.getChildText("Action");
				auth = elSeq.getChildText("Authentication");
			}

			if (enabled != null)
				JSPDataObject.put("Forgotten", enabled);
			else
				JSPDataObject.put("Forgotten", "false");

			if (action != null)
				JSPDataObject.put("Action", action);
			else
				JSPDataObject.put("Action", "");

			// The challenge set is looked up only when the Authentication text is non-empty.
			if ((auth != null) && (!auth.equals(""))) {
				objAttr = nsObj.getAttribute("nsimChallengeSetDN");

				if (objAttr != null) {
					NDSNamespace namespace = (NDSNamespace) (nsObj
							.getObjectEntry()).getNamespace();
					// The attribute holds a DN, and the page needs a name instead, so the DN is
					// resolved through the object's namespace into an ObjectEntry and its name is
					// taken.
					String dn = ((objAttr.getValueComponents()).nextElement())
							.toString();
					ObjectEntry oeObj = namespace.getObjectEntry(dn);
					String name = oeObj.getName();
					JSPDataObject.put("ChallengeSetID", name);
				}
			}
		}
	}
		
	/**
	 * Reads the forgotten password options from the cached values
	 * 
	 * @param JSPDataObject: Properties object
	 * @param map:	HashMap object
	 * @return void
	 */
	private void getForgottenOptions(Properties JSPDataObject, HashMap map) throws Exception {
		
		String action = "";
		String auth = "";
		String enabled = "false";
		
		// The cache holds the same XML text under the attribute name, so the parsing and defaults
		// match the directory version.
		String strAttr = (String) map.get("nsimForgottenAction");
		if (strAttr != null) {
			Element el = PolicyUtil.getDocumentRoot(strAttr);
			
			if(el!=null) {
				enabled = el.getChildText("Enabled");
				Element elSeq = el.getChild("Sequence");
				action = elSeq.getChildText("Action");
				auth = elSeq.getChildText("Authentication");
			}
						
			if(enabled != null)
				JSPDataObject.put("Forgotten", enabled );
			else
				JSPDataObject.put("Forgotten", "false" );
			
			if(action != null)
				JSPDataObject.put("Action", action);
			else
				JSPDataObject.put("Action", "");
			
			if((auth != null) && (!auth.equals(""))) {

				strAttr = (String) map.get("nsimChallengeSetDN");	

				if (strAttr != null) {
						
					// The cached challenge set is stored URL-encoded, so it is decoded as UTF-8
					// here instead of being resolved through the directory as in the other
					// overload.
					String name = Utils.urlDecode(strAttr, "UTF-8");
						
					JSPDataObject.put("ChallengeSetID", name);
				}
			}
		}
	}	
    
	/**
	 * Reads the name and description from the policy object
	 * 
	 * @param JSPDataObject: Properties object
	 * @param nsObj:	NSObject object
	 * @return void
	 */
	private void getNameAndDesc(Properties JSPDataObject, NSObject nsObj) throws Exception {
		
		// The name comes from the object entry itself, not from an attribute, so it is put even
		// when Description is missing.
		ObjectEntry oe = nsObj.getObjectEntry();
		String name = oe.getName();
		JSPDataObject.put("Name", name);

		String sTag = "Description";

		ObjectAttribute objAttr = nsObj.getAttribute(sTag);
		if (objAttr != null) {
		
			// Only the first value of Description is shown; when the attribute is absent the
			// Description key is not put.
			String value = objAttr.getValueComponents().nextElement().toString();

			JSPDataObject.put(sTag, value);
		}
	}
	
	
	/**
	 * Reads the name and description from the cache
	 * 
	 * @param JSPDataObject: Properties object
	 * @param cache:	Hashtable object
	 * @return void
	 */
	private void getNameAndDesc(Properties JSPDataObject, Hashtable cache) throws Exception
	{
		// The cache keeps the user's input under Input_name and Input_Desc; PolicyUtil.get does
		// the lookup, and Properties.put, being a Hashtable put, throws NullPointerException if it
		// returns null.
		JSPDataObject.put("Name", PolicyUtil.get( cache, "Input_name") );
		JSPDataObject.put("Description", PolicyUtil.get( cache, "Input_Desc") );
		JSPDataObject.put("Default_Create", PolicyUtil.get( cache, "Default_Create") );
	}	
	    
	/**
	 * Reads the last modification time of the policy object
	 * 
	 * @param JSPDataObject: Properties object
	 * @param nsObj:	NSObject object
	 * @return void
	 */	
	private void getDate(Properties JSPDataObject, NSObject nsObj) throws Exception{
		
        ObjectEntry oe = nsObj.getObjectEntry();
        // The modification time is asked of the namespace for this entry, and the Date object
        // itself is stored, not text.
        NDSNamespace ns = (NDSNamespace) oe.getNamespace();
        Date date = ns.getLastModificationTime(oe);
      	JSPDataObject.put("Date", date);
	}

    /**
     * Sets an empty date
     * 
     * @param JSPDataObject :
     *            Properties object
     * @return void
     */
	private void getDate(Properties JSPDataObject) throws Exception{

	    String date = "";    
    	JSPDataObject.put("Date", date);
	}	
	
	/**
	 * Reads the configuration from the cached values
	 * 
	 * @param JSPDataObject: Properties object
	 * @param map:	HashMap object
	 * @return void
	 */	
	private void getConfig(Properties JSPDataObject, HashMap map) throws Exception {
				
		// A fresh ConfigMap is made on each call; the configuration keys, including enable_UP and
		// enable_Policy, are filled by its show method.
		ConfigMap cfg = new ConfigMap ();
		cfg.show(JSPDataObject, map);
	}
	  
	/**
	 * Reads the configuration from the policy object
	 * 
	 * @param JSPDataObject: Properties object
	 * @param nsObj:	NSObject object
	 * @return void
	 */	
	private void getConfig(Properties JSPDataObject, NSObject nsObj) throws Exception {
		
		// Same as the cached version, but ConfigMap reads straight from the directory object.
		ConfigMap cfg = new ConfigMap ();
		cfg.show(JSPDataObject, nsObj);
	}
	
	/**
	 * Builds the rules XML from the policy object
	 * 
	 * @param JSPDataObject: Properties object
	 * @param nsObj:	NSObject object
	 * @return void
	 */
	private void getRules(Properties JSPDataObject, NSObject nsObj) throws Exception
	{		
		// Each rule found is added to sb as one Rule element, and the whole is wrapped in a Rules
		// element; attributes that are absent add nothing.
		StringBuffer sb = new StringBuffer();
		
		String sTag = "";
		String value = "";
		
		sb.append("<Rules>");		
						
		sTag = "Password Allow Change";
		ObjectAttribute objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {
			Enumeration eAttrVal = objAttr.getValueComponents();				
			// As with every rule below, only the first value of the attribute is used.
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
				
		sTag = "Password Unique Required";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
			
			// The history limit and history expiration rules depend on uniqueness being required,
			// so they are read only when the first value is exactly "true".
			if(value.equals("true")) {
								
				sTag = "nspmPasswordHistoryLimit";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, value);
				}
				sTag = "nspmPasswordHistoryExpiration";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					// The stored expiration is passed through PolicyUtil.convertToDays before
					// display, as are the expiration interval and minimum lifetime below.
					buildRulesXML(sb, sTag, PolicyUtil.convertToDays(value));
				}
			}
		}
		
		sTag = "Password Expiration Interval";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, PolicyUtil.convertToDays(value));
		}
		
		sTag = "nspmMinPasswordLifetime";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, PolicyUtil.convertToDays(value));
		}
		
		sTag = "Login Grace Limit";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "Password Minimum Length";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmMaximumLength";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmMinUniqueCharacters";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmMaxRepeatedCharacters";		
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmMaxConsecutiveCharacters";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmNumericCharactersAllowed";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
			
			// The placement and count rules for digits are emitted only when digits are allowed at
			// all.
			if(value.equals("true")) {
				sTag = "nspmNumericAsFirstCharacter";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();	
					// The first-character and last-character flags go through
					// PolicyUtil.reverseLogic, so the page shows the opposite boolean from the one
					// stored; the special-character pair below is handled the same way.
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(value));
				}
				
				sTag = "nspmNumericAsLastCharacter";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(value));
				}
				
				sTag = "nspmMinNumericCharacters";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, value);
				}
				
				sTag = "nspmMaxNumericCharacters";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, value);
				}
			}							
		}
		
		// In this version the case counts are emitted whenever present, with no nspmCaseSensitive
		// check.
		sTag = "nspmMinLowerCaseCharacters";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmMaxLowerCaseCharacters";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmMinUpperCaseCharacters";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}		
		
		sTag = "nspmMaxUpperCaseCharacters";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
		}
		
		sTag = "nspmSpecialCharactersAllowed";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			Enumeration eAttrVal = objAttr.getValueComponents();				
			value = eAttrVal.nextElement().toString();
			buildRulesXML(sb, sTag, value);
			
			if(value.equals("true")) {
				sTag = "nspmSpecialAsFirstCharacter";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(value));
				}
				
				sTag = "nspmSpecialAsLastCharacter";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(value));
				}
				
				sTag = "nspmMinSpecialCharacters";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, value);
				}
				
				sTag = "nspmMaxSpecialCharacters";
				objAttr = nsObj.getAttribute(sTag);
				if(objAttr != null) {				
					eAttrVal = objAttr.getValueComponents();				
					value = eAttrVal.nextElement().toString();
					buildRulesXML(sb, sTag, value);
				}				
			}											
		}
		
		sTag = "nspmExcludeList";
		objAttr = nsObj.getAttribute(sTag);
		if(objAttr != null) {				
			// The exclude list is a stream attribute, so it is read into an array of words through
			// PolicyUtil.readStreamAttr, and each word becomes its own Rule.
			String [] aArray =  PolicyUtil.readStreamAttr( objAttr );		
			buildRulesXML(sb, sTag, aArray);
		}
		
		sb.append("</Rules>");
		// The finished XML replaces any earlier Rules value in the properties.
		JSPDataObject.put("Rules", sb.toString() );					
	}
	
	/**
	 * Builds the rules XML from the cached values
	 * 
	 * @param JSPDataObject: Properties object
	 * @param map:	HashMap object
	 * @return void
	 */
	private void getRules(Properties JSPDataObject, HashMap map) throws Exception
	{
		// Mirrors the directory version, but each value is a String from the map, and a rule is
		// added only when that string is non-null and non-empty.
		StringBuffer sb = new StringBuffer();
		
		String sTag = "";		
	
		sb.append("<Rules>");
										
		sTag = "Password Allow Change";
		String strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
		}
				
		sTag = "Password Unique Required";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
			
			// sTag and strAttr are reused inside the nested checks; the next top-level block
			// assigns both again, so the outer test has already been decided when they change.
			if(strAttr.equals("true")) {
								
				sTag = "nspmPasswordHistoryLimit";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}
				sTag = "nspmPasswordHistoryExpiration";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, PolicyUtil.convertToDays(strAttr));
				}
			}
		}
		
		sTag = "Password Expiration Interval";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, PolicyUtil.convertToDays(strAttr));
		}
		
		sTag = "nspmMinPasswordLifetime";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, PolicyUtil.convertToDays(strAttr));
		}
		
		sTag = "Login Grace Limit";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
		}
		
		sTag = "Password Minimum Length";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
		}
		
		sTag = "nspmMaximumLength";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
		}
		
		sTag = "nspmMinUniqueCharacters";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
		}
		
		sTag = "nspmMaxRepeatedCharacters";		
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
		}
		
		sTag = "nspmMaxConsecutiveCharacters";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
		}
		
		sTag = "nspmNumericCharactersAllowed";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
			
			if(strAttr.equals("true")) {
				sTag = "nspmNumericAsFirstCharacter";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(strAttr));
				}
				
				sTag = "nspmNumericAsLastCharacter";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(strAttr));
				}
				
				sTag = "nspmMinNumericCharacters";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}
				
				sTag = "nspmMaxNumericCharacters";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}
			}							
		}
		
		// The cached path also carries nspmCaseSensitive, and only when it is "true" are the four
		// lower-case and upper-case count rules added.
		sTag = "nspmCaseSensitive";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
			
			if(strAttr.equals("true")) {
							
				sTag = "nspmMinLowerCaseCharacters";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}
				
				sTag = "nspmMaxLowerCaseCharacters";
					strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}
				
				sTag = "nspmMinUpperCaseCharacters";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}		
				
				sTag = "nspmMaxUpperCaseCharacters";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}
			}	
		}
		
		sTag = "nspmSpecialCharactersAllowed";
		strAttr = (String) map.get(sTag);
		if((strAttr != null) && (strAttr.length()>0)) {				
			buildRulesXML(sb, sTag, strAttr);
			
			if(strAttr.equals("true")) {
				sTag = "nspmSpecialAsFirstCharacter";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(strAttr));
				}
				
				sTag = "nspmSpecialAsLastCharacter";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, PolicyUtil.reverseLogic(strAttr));
				}
				
				sTag = "nspmMinSpecialCharacters";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}
				
				sTag = "nspmMaxSpecialCharacters";
				strAttr = (String) map.get(sTag);
				if((strAttr != null) && (strAttr.length()>0)) {				
					buildRulesXML(sb, sTag, strAttr);
				}				
			}											
		}
		
		sTag = "nspmExcludeList";
		strAttr = (String) map.get(sTag);
		// Only null is checked here, so an empty cached exclude list is still handed to
		// readStreamAttr.
		if(strAttr != null) {				
			String [] aArray =  PolicyUtil.readStreamAttr( strAttr );		
			buildRulesXML(sb, sTag, aArray);
		}
		
		sb.append("</Rules>");
		JSPDataObject.put("Rules", sb.toString() );					
	}
	
	/**
	 * One rule becomes "<Rule><Tag>key</Tag><Value>value</Value></Rule>"; for example,
	 * nspmMinUniqueCharacters with "3" gives Tag PwdPolicy.Rules.MinUniqueCharacters and Value 3.
	 */
	private void buildRulesXML(StringBuffer sb, String sTag, String sVal) {
		
		sb.append("<Rule>")
		  .append("<Tag>")
		  .append(buildResTag(sTag))
		  .append("</Tag>")
		  .append("<Value>")
		  .append(sVal)
		  .append("</Value>")
		  .append("</Rule>");
	}
	
	/**
	 * Every word of the exclude list gets the fixed tag PwdPolicy.Rules.ExcludedPwd; sTag is not
	 * used, and an empty array adds nothing.
	 */
	private void buildRulesXML(StringBuffer sb, String sTag, String[] sVal) {
		for (int i = 0; i < sVal.length; i++) {
			sb.append("<Rule>").append("<Tag>").append(
					"PwdPolicy.Rules.ExcludedPwd").append("</Tag>").append(
					"<Value>").append(sVal[i]).append("</Value>").append(
					"</Rule>");
		}
	}
	
	/**
	 * Maps an attribute name to a resource key under PwdPolicy.Rules.
	 */
	private String buildResTag(String tagName) {
		
		String stag = tagName;
		String sret = new String();
				
		// Names starting with nspm lose those four characters: nspmMaximumLength becomes
		// PwdPolicy.Rules.MaximumLength.
		if ( tagName.startsWith("nspm") )	{
			stag = tagName.substring(4);
			// remove key word prefix nspm
			return "PwdPolicy.Rules." + stag;
		}		
		
		// other names: drop the spaces
		StringTokenizer stoken = new StringTokenizer(stag, " ");
		// Other names are split on spaces and joined back: "Password Allow Change" becomes
		// PwdPolicy.Rules.PasswordAllowChange.
		while(stoken.hasMoreTokens()) {
			sret += stoken.nextToken();
		}		
		
		sret = "PwdPolicy.Rules." + sret ;
		return sret;
	}	
	
	private String getParameter(HttpServletRequest req, String paramName) {

		// Returns the request parameter, or an empty string when the request has no such
		// parameter.
		String sret = req.getParameter(paramName);

		if (sret == null){ 
			sret = "";
		}
		return sret;
	}

    public void store(NSObject nsObj, HashMap map)
            throws NamespaceException, SPIException, SnapinVetoException,
            ComponentCreationException {

        // Each key is an attribute name and its value the new text; the empty string means
        // "remove", so every value must be a non-null String or equals throws.
        Set keys = map.keySet();
        String attr = "";
        NDSSyntax syntax;
        AttributeDefinition attrDef;
        ValueComponent val;
        ValueComponent oldValue;
        ObjectAttribute objAttr = null;

        ObjectEntry oe = nsObj.getObjectEntry();
        // The namespace is taken from the entry's object type so that definitions for attributes
        // not yet on the object can be looked up.
        NDSNamespace namespace = (NDSNamespace) oe.getObjectType()
                .getNamespace();

        String attrVal;
        Iterator ikeys = keys.iterator();
        while (ikeys.hasNext()) {
            attr = (String) ikeys.next();
            attrVal = (String) map.get(attr);
            objAttr = nsObj.getAttribute(attr);

            // An absent attribute with a non-empty value is created from its schema definition,
            // whose syntax turns the string into a value component.
            if ((objAttr == null) && (!attrVal.equals(""))) {
                // Create an attribute definition for the new attribute
                attrDef = namespace.getAttributeDefinition(oe, attr);
                syntax = (NDSSyntax) attrDef.getSyntax();
                val = syntax.createValueComponent(attrVal);

                objAttr = new ObjectAttribute(attrDef);
                objAttr.addComponent(val);
                nsObj.addAttribute(objAttr);
            } else if ((objAttr != null) && (!attrVal.equals(""))) // replace
            {

                syntax = (NDSSyntax) objAttr.getAttributeDefinition()
                        .getSyntax();
                val = syntax.createValueComponent(attrVal);

                Enumeration eAttrVal = objAttr.getValueComponents();
                oldValue = (ValueComponent) eAttrVal.nextElement();
                objAttr.replaceComponent(oldValue, val);
            } else if ((objAttr != null) && (attrVal.equals(""))) // delete
            {
                nsObj.deleteAttribute(attr);
            }
        }
    }
}
