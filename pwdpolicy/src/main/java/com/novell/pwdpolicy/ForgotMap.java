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
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

/**
 * Builds, shows and stores the Forgotten Password settings of a password policy as three
 * attributes: nsimForgottenAction (an XML string), nsimChallengeSetDN and
 * nsimForgottenLoginConfig.
 */
public class ForgotMap {

    /**
     * Charset for URL-encoding challenge set names in show and decoding them in getData; the two
     * must match for names to round-trip.
     */
    String charset;

    /**
     * Constructor
     */
    public ForgotMap() {
    	charset = "UTF-8";
    }

    /**
     * Constructor
     */
    public ForgotMap(String charset) {
    	// Only a non-null argument is stored; a null leaves charset unset rather than defaulting
    	// to UTF-8.
    	if(charset != null)
    		this.charset = charset;
    }

	/**
	 * This method creates a map consisting of data values (strings) collected from
	 *  the selected rules in a password policy.  The values are retrieved from
	 *  the request object and are passed to the store method. 
	 *
	 * @param req		The HttpServletRequest object from the JSP page
	 * @param res   	The ResourceBundle for displaying messages
	 * @return Object
	 * @exception Exception
	 */	
    public Object getData(HttpServletRequest req,ResourceBundle res) throws Exception {
        HashMap map= new HashMap();

        String sValue = PolicyUtil.getParameter(req, "login_Config");
        // Any value other than exactly "true" is stored as "false".
        if(sValue.equals("true"))
           	map.put("nsimForgottenLoginConfig", "true");
        else
        	map.put("nsimForgottenLoginConfig", "false");

        String enabled  = PolicyUtil.getParameter(req, "Forgotten");
        String required = PolicyUtil.getParameter(req, "RequireCS");
        String challengeSet = PolicyUtil.getParameter(req, "challengeset_opt");
        String action   = PolicyUtil.getParameter(req, "forgot");

        // With no challenge set required, the DN becomes empty, and store then deletes
        // nsimChallengeSetDN. A ChangePassword action is rejected without a challenge set.
        if(required.equals("false")) {
        	challengeSet = "";
        	// changing the password requires a challenge set
        	if(action.equals("ChangePassword"))
        		throw new Exception(res.getString("PwdPolicy.Forgot.Select.Error"));
        }
        else if(!challengeSet.equals("")) {
        	// show sends names URL-encoded with the same charset, so this reverses that encoding.
        	challengeSet = Utils.urlDecode(challengeSet, charset);
        }
        
        // Builds
        // <ForgottenPassword><Enabled>e</Enabled><Sequence><Authentication><![CDATA[cs]]></Authentication><Action>a</Action></Sequence></ForgottenPassword>.
        // show parses it back by these tag names.
        StringBuffer sb = new StringBuffer();
        sb.append(PolicyConstants.START_TAG);
        sb.append(PolicyConstants.setEnabled(enabled));	
        sb.append(PolicyConstants.START_SEQ);
        sb.append(PolicyConstants.setAuth(challengeSet));
        sb.append(PolicyConstants.setAction(action));
        sb.append(PolicyConstants.END_SEQ);
        sb.append(PolicyConstants.END_TAG);

        map.put("nsimForgottenAction", sb.toString());
        // An empty value here makes store remove the attribute instead of writing it.
        map.put(PolicyConstants.CHALLENGESET_DN_ATTR, challengeSet);
        return map;
    }

	/**
	 * This method creates a map consisting of data values (strings) collected from
	 *  the selected rules in a password policy.  The values are collected from
	 *  input parameters and are passed to the store method. 
	 *
	 * @param enabled		The enabled string (true or false)
	 * @param required		The name of the challenge set to be required (None if not required)
	 * @param action		The action to take
	 * @return Object
	 */	
    public Object getData( String enabled, String required, String action) {
        // Login configuration is always "true" on this path.
        HashMap map= new HashMap();
        map.put("nsimForgottenLoginConfig", "true");
        // "None", "Select" and "dots" are display placeholders meaning no challenge set, stored as
        // empty.
        if (required.equals("None") || required.equals("Select") || required.equals("dots") )
            required = "";

        StringBuffer sb = new StringBuffer();
        sb.append(PolicyConstants.START_TAG);
        sb.append(PolicyConstants.setEnabled(enabled));	
        sb.append(PolicyConstants.START_SEQ);
        sb.append(PolicyConstants.setAuth(required));
        sb.append(PolicyConstants.setAction(action));
        sb.append(PolicyConstants.END_SEQ);
        sb.append(PolicyConstants.END_TAG);

        map.put("nsimForgottenAction", sb.toString());
        map.put(PolicyConstants.CHALLENGESET_DN_ATTR, required);
        return map;
    }

	/**
	 * This method creates a map with default values for the Forgotten Password policy 
	 * 
	 * @return Object
	 */	
    public Object getDefaultData() {
        HashMap map= new HashMap();
        // Defaults: disabled, no challenge set, empty action, login configuration on.
        String enabled  = "false";
        String required = "None";
        String action   = "";

        if(required.equals("None"))
            required = "";
        else
        	required = Utils.urlDecode(required, charset);

        StringBuffer sb = new StringBuffer();
        sb.append(PolicyConstants.START_TAG);
        sb.append(PolicyConstants.setEnabled(enabled));	
        sb.append(PolicyConstants.START_SEQ);
        sb.append(PolicyConstants.setAuth(required));
        sb.append(PolicyConstants.setAction(action));
        sb.append(PolicyConstants.END_SEQ);
        sb.append(PolicyConstants.END_TAG);

        map.put("nsimForgottenAction", sb.toString());
        map.put(PolicyConstants.CHALLENGESET_DN_ATTR, required);
        map.put("nsimForgottenLoginConfig", "true");
        return map;
    }

	/**
	 * This method uses the map of values from the Forgotten Policy attribute and builds html 
	 *  for the initial display of the forgotten password policy, set up the JSPDataObject
	 * 
	 * @param context		The TaskContext from the Challenge Set tasks
	 * @param JSPDataObject	The map of values to be displayed in html format
	 * @param nsObj			The NSObject containing the Policy object attribute
	 * @param res			The ResourceBundle for displaying messages
	 * @exception Exception
	 */	
	public void show(TaskContext context, Properties JSPDataObject, NSObject nsObj, ResourceBundle res) throws Exception {
        AuthenticationBroker broker = context.getAuthenticationBroker();
	    ObjectEntry treeOE  = (ObjectEntry)broker.getAPIObject("NDSNamespace");
	    NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();

       	StringBuffer sb = new StringBuffer();
       	String action=  "";
       	String auth   =  "";
       	String enabled= "false";

	    ObjectAttribute objAttr = nsObj.getAttribute("nsimForgottenAction");
       	sb.append("<ChallengeSets>");        	 
	    if(objAttr != null) {
	    	// Only the first value of the attribute is read.
	    	String value  = objAttr.getValueComponents().nextElement().toString();
	    	Element el = PolicyUtil.getDocumentRoot(value);
	    	if(el != null) {
	    		// getChildText returns null for a missing child; the null checks below map that to
	    		// "".
	    		enabled = el.getChildText(PolicyConstants.ENABLED);
	    		Element elSeq = el.getChild(PolicyConstants.SEQUENCE);
	    		action = elSeq.getChildText(PolicyConstants.ACTION);
	    		auth   = elSeq.getChildText(PolicyConstants.AUTHENTICATION);
	    	}

	    	if(enabled != null)
	    		JSPDataObject.put("Forgotten", enabled);
	    	else
	    		JSPDataObject.put("Forgotten", "");

	    	if(action != null) 
	    		JSPDataObject.put("forgot", action);
	    	else
	    		JSPDataObject.put("forgot", "");

	        // Non-empty Authentication text only signals that a challenge set is used. The DN
	        // itself comes from nsimChallengeSetDN, and "Select" is shown when that attribute is
	        // absent.
	        if(auth != null && !auth.equals("")) {
				objAttr = nsObj.getAttribute(PolicyConstants.CHALLENGESET_DN_ATTR);
			    if(objAttr != null) {
			    	String dn = objAttr.getValueComponents().nextElement().toString();
			    	ObjectEntry oeObj = namespace.getObjectEntry(treeOE, dn);
			    	String oeName = oeObj.getName();
			    	oeName = namespace.getUnrootedName(oeObj);
					JSPDataObject.put("RequireCS", "true");
					// Encoded so that getData's urlDecode restores the unrooted name.
					JSPDataObject.put("challengeset_opt", Utils.urlEncode(oeName, charset));
			    }
			    else {
					JSPDataObject.put("RequireCS", "false");
					JSPDataObject.put("challengeset_opt", "Select");
			    }
	        }
	        else {
	        	// none
				JSPDataObject.put("RequireCS", "false");
				JSPDataObject.put("challengeset_opt", "None");
	        }
	    }
	    else {
	    	// no Forgotten Policy Attribute in Password Policy -- set initial display to default
	    	JSPDataObject.put("Forgotten", enabled);
	    	JSPDataObject.put("forgot", action);
			JSPDataObject.put("RequireCS", "false");
			// Initial display when the policy has no Forgotten Password attribute.
			JSPDataObject.put("challengeset_opt", "Select");
		}

       	// Lists only the direct children of the container, subclasses included, sorted by key 0.
       	ResultModifier rm = new ResultModifier("SearchModifier");
        rm.setSortByKey(0);
        rm.setSubContainerSearch(false);
        rm.setIncludeSubClasses(true);

        // restrict the search to challenge set objects
        String strNameFilter   = "*";
        String[] arStrTypeFilter ={ PolicyConstants.CHALLENGESET_CLASS };
        ResultModifierFilterEntry filterEntry
         = new ResultModifierFilterEntry(strNameFilter, arStrTypeFilter);
        rm.addFilter(filterEntry);

	    // Challenge sets are looked up only under PASSWORD_POLICY_CONTEXT, the same container
	    // PolicyCreateCSTask creates them in.
	    ObjectEntry oeContainer = namespace.getObjectEntry(treeOE, PolicyConstants.PASSWORD_POLICY_CONTEXT);
	    ObjectEntryEnumeration oechildren = namespace.getChildren(oeContainer, rm);
	   	ObjectEntry oe = null;
	    String name, oeName;
	 
	    while(oechildren != null && oechildren.hasMoreElements()) {
	        oe = oechildren.next();
	        if(oe != null) {
		        name = oe.getName();
		        oeName = namespace.getUnrootedName(oe);
	        	// The name is written raw inside CDATA. The DN is URL-encoded and is the value
	        	// getData later decodes.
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
	    }	   	
	    sb.append("</ChallengeSets>");
	    JSPDataObject.put("results", sb.toString());

		objAttr = nsObj.getAttribute("nsimForgottenLoginConfig");
	    if(objAttr != null) {
	    	String value  = objAttr.getValueComponents().nextElement().toString();
	    	// login_Config is set only when the stored value is "true"; otherwise the key is left
	    	// absent.
	    	if(value.equals("true"))
	    		JSPDataObject.put("login_Config", value);
	    }
	}

	   /**
     * This method modifies the Forgot Password policy with the values collected from the data
     * map.  The NSObject for the policy is modified for each attribute id in the 
     * map.
     */
    public void store(NSObject nsObj, HashMap map)
    		throws
    			NamespaceException,
    			SPIException,
    			SnapinVetoException,
    			ComponentCreationException {

	    Set keys = map.keySet();
	    ObjectEntry oe = nsObj.getObjectEntry();
	    NDSNamespace namespace = (NDSNamespace)oe.getObjectType().getNamespace();

	    // modify the attributes in the policy
	    ObjectAttribute objAttr;
	    Iterator ikeys = keys.iterator();

    	String attr, attrVal;

	    // Every map value must be a non-null String, since equals is called on it.
	    while(ikeys.hasNext()) {
	        attr  = (String)ikeys.next();
	        attrVal = (String)map.get(attr);

	    	objAttr = nsObj.getAttribute(attr);
	    	// Four cases per key: absent and non-empty adds it; present and non-empty replaces it;
	    	// present and empty deletes it; absent and empty does nothing.
	    	if((objAttr == null) && !(attrVal.equals(""))) {
				// no attribute -- add it and value
	    		AttributeDefinition attrDef = namespace.getAttributeDefinition(oe, attr);
	    		NDSSyntax syntax = (NDSSyntax)attrDef.getSyntax();
                ValueComponent val = syntax.createValueComponent(attrVal);
	    		objAttr = new ObjectAttribute(attrDef);
	    		objAttr.addComponent(val);
                nsObj.addAttribute(objAttr);
	    	}
	       	else if((objAttr != null) && !(attrVal.equals(""))) {
		        // replace the existing value of the object attr
		        NDSSyntax syntax = (NDSSyntax)objAttr.getAttributeDefinition().getSyntax();
		        ValueComponent val = syntax.createValueComponent(attrVal);
		        // Only the first value is replaced; any further values stay on the attribute.
		        ValueComponent oldValue = (ValueComponent)objAttr.getValueComponents().nextElement();
		        objAttr.replaceComponent(oldValue, val);
	       	}
	       	else if((objAttr != null) && attrVal.equals("")) {
	       		nsObj.deleteAttribute(attr);
	       	}
	    }
	}
}
