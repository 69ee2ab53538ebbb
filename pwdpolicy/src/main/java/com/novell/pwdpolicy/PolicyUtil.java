/*
 * Static helpers for the password policy and challenge set pages. They read request parameters,
 * check names and question lists, convert between days and seconds, and read or change directory
 * objects through NDSNamespace. Many directory methods get the tree entry from the TaskContext's
 * AuthenticationBroker under the key "NDSNamespace" and resolve names against it. Policies and
 * challenge sets are looked up in the "Password Policies" container under "Security", which
 * createDefaultObjects builds together with one sample of each. writeGUID leaves saving to update,
 * while removeValue and createDefaultObjects call namespace.update themselves.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.Debug;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.emframe.dev.rights.eDirRightsObject;
import com.novell.emframe.fw.util.D;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PolicyUtil
{	
	/**
	 * Parses the XML string and returns its root element. Malformed input makes build throw, and
	 * nothing is kept between calls.
	 */
	public static Element getDocumentRoot(String sDocumentXML)
		throws Exception
	{		
		// Passing false turns off DTD validation. With the two features below, the parser neither
		// validates nor loads external entities.
		SAXBuilder sax = new SAXBuilder(false);
		// do not resolve external entities
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document workingDoc = sax.build( new StringReader(sDocumentXML) );
		
		Element eRoot = workingDoc.getRootElement();
		
		return eRoot;
	}
	
	/**
	 * Returns "" instead of null for a missing parameter, so callers such as checkForQuestion can
	 * call equals on the result without a null check.
	 */
	public static String getParameter(HttpServletRequest req, String name)
	{
		String sret = req.getParameter(name);
		if (sret==null)
		{
			sret = "";
		}
		return sret;
	}
	
	/**
	 * Applies the same null-to-"" rule to a Hashtable lookup. The value is cast to String, so a
	 * non-String value under the key throws ClassCastException.
	 */
	public static String get(Hashtable cache,String key)
	{
		String sret = (String)cache.get(key);
		if (sret==null)
		{
			sret = "";
		}
		return sret;
	}
	
	/**
	 * 
	 * @param nsObj - an array of NSObjects 
	 * @throws SPIException
	 * @throws NamespaceException
	 * @throws ComponentCreationException
	 */
	public static void  writeGUID(NSObject[] nsObj)
		throws SPIException,NamespaceException,ComponentCreationException
	{
		// Changes are made only on the given NSObjects. Nothing here calls namespace.update, so
		// callers follow with update(nsObj) to store them.
		String attr = "nsimChallengeSetGUID";
        Calendar calendar = new GregorianCalendar();
        // The value is computed once, before the loop, so every object in the array gets the same
        // millisecond string.
        String attrVal = Long.toString(calendar.getTimeInMillis());
		// update the nsimChallengeSetGUID 
		for (int i = 0; i < nsObj.length; i++)  
		{            			
		    ObjectEntry oe = nsObj[i].getObjectEntry();
			// Each object uses the namespace of its own entry type, so the array may mix objects
			// from different namespaces.
			NDSNamespace namespace = (NDSNamespace) oe.getObjectType().getNamespace();
			
		    // if the challenge set does not have nsimChallengeSetGUID then create new
		    ObjectAttribute objAttr = nsObj[i].getAttribute(attr);
		    NDSSyntax  syntax = null;
		    // The attribute is absent here. Its definition comes from the namespace for this
		    // entry, and the value component is built through that definition's syntax before the
		    // attribute is added.
		    if (objAttr == null && !attrVal.equals(""))
		    {
		    	
		        AttributeDefinition attrDef = namespace.getAttributeDefinition(oe, attr);
		        syntax = (NDSSyntax) attrDef.getSyntax();
		        ValueComponent val = syntax.createValueComponent(attrVal);
		        objAttr = new ObjectAttribute(attrDef);
		        objAttr.addComponent(val);
		        nsObj[i].addAttribute(objAttr);
		    }
		    else if (objAttr != null && !attrVal.equals(""))
		    {
		    	// The attribute exists here. Only the first value component is replaced and any
		    	// further values stay. If the attribute has no value, nextElement throws
		    	// NoSuchElementException.
		    	syntax = (NDSSyntax) objAttr.getAttributeDefinition().getSyntax();
		    	ValueComponent val = syntax.createValueComponent(attrVal);
		    	
		    	Enumeration valueSet = objAttr.getValueComponents();
        		ValueComponent oldValue =(ValueComponent)valueSet.nextElement();
		    	
		    	objAttr.replaceComponent(oldValue, val);
		    }
		    else if (objAttr != null && attrVal.equals(""))
		    {
		    	// Removes the whole attribute from the object rather than clearing one value.
		    	nsObj[i].deleteAttribute(attr);
		    	
		    }
		}
	}
	
	/**
	 * 
	 * @param nsObj -  an array of NSObjects
	 * @throws SnapinVetoException
	 * @throws SPIException
	 */
	public static void update(NSObject[] nsObj)
		throws SnapinVetoException,SPIException
	{
		// Stores the objects one at a time, each through its own namespace. An exception stops the
		// loop, so earlier objects are already stored and later ones are not.
		for (int i = 0; i < nsObj.length; i++) 
		{        
		    ObjectEntry oe = nsObj[i].getObjectEntry();
			NDSNamespace namespace = (NDSNamespace) oe.getObjectType().getNamespace();
			namespace.update(nsObj[i]);			
		}			
	}
	
	/**
	 * Reads the first value of nsObj's nsimChallengeSetDN, resolves it against the tree entry and
	 * compares the unrooted name with sDN using exact, case-sensitive equals. Returns false when
	 * the attribute is missing.
	 */
	public static boolean isAssignedToPolicy(TaskContext context,NSObject nsObj,String sDN)
		throws SPIException
	{		
	    AuthenticationBroker broker = context.getAuthenticationBroker();
	    ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
	    ObjectEntry oe = nsObj.getObjectEntry();
		NDSNamespace namespace = (NDSNamespace) oe.getObjectType().getNamespace();
		ObjectAttribute objAttr = nsObj.getAttribute("nsimChallengeSetDN");
		if (objAttr != null)
		{
			//Should only be one component nsimChallengeSetDN
			String dn = (objAttr.getValueComponents()).nextElement().toString();
			// Resolving the stored DN and asking for its unrooted name makes the comparison use
			// the namespace's naming form rather than the raw stored text.
			ObjectEntry oeObj = namespace.getObjectEntry(treeOE, dn);
			String oeName = namespace.getUnrootedName(oeObj);
			if (oeName.equals(sDN))
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Searches the password policy container for 'nspmPasswordPolicy' objects whose
	 * 'nsimChallengeSetDN' is the given challenge set.
	 * 
	 * @param context
	 * @param nsObj - challenge set
	 * @return an array of NSObjects, or null if none were found
	 * @throws SPIException
	 */
	public static NSObject[] getAssignedPolicy(TaskContext context,NSObject nsObj)
		throws SPIException
	{
		// Stays null when the search finds nothing, so callers must check for null rather than for
		// an empty array.
		NSObject[] nsRet = null;
		// Container name relative to the tree entry, the same location createDefaultObjects builds
		// and isObjectNameValid checks.
		String strcontext = "Password Policies.Security";
	    AuthenticationBroker broker = context.getAuthenticationBroker();
	    ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
	    NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();
	    ObjectEntry obje = nsObj.getObjectEntry();
	    // The filter value is the challenge set's unrooted name, so a policy matches only when its
	    // nsimChallengeSetDN equals that name.
	    String attrVal = namespace.getUnrootedName(obje);
	    NDSFilterResultModifier rm = new NDSFilterResultModifier("AdvancedSearchModifier", 0, null, false);
        rm.setSortByKey(0);
        // Only direct children of the container are searched; policies in sub-containers are not
        // returned.
        rm.setSubContainerSearch(false);
        rm.setIncludeSubClasses(true);

        //create a filter
        FilterResultModifier.FilterItemGroup filterItem = new FilterResultModifier.FilterItemGroup();
        // The group holds a single item and the filter a single group, so the AND and OR
        // connectors have nothing else to join.
        filterItem.addFilterItem("nsimChallengeSetDN", FilterResultModifier.EQUAL,
                attrVal, FilterResultModifier.AND);
        
        //create filter'ed condition
        FilterResultModifier.Filter filter = new FilterResultModifier.Filter("nspmPasswordPolicy");
        filter.addFilterItemGroupPair(filterItem, FilterResultModifier.OR);

        //add to resultmodifier
        rm.addFilter(filter);
        
        ObjectEntry oeContainer = namespace.getObjectEntry(treeOE, strcontext);
        ObjectEntryEnumeration oechildren = namespace.getChildren(oeContainer, rm);
        if (oechildren == null) {
            Debug.out("    performPost: getChildren() returned null enum");
        } else {
            Debug.out("    performPost: getChildren() returned valid enum");
        }
        
        //get the NSObject using the ObjectEntry found in the search
        ArrayList list = new ArrayList();
        ObjectEntry oe = null;
        // A null enumeration is handled like an empty one. Each hit is read again with getDetails
        // to turn its ObjectEntry into an NSObject.
        while (oechildren != null && (oe = oechildren.next()) != null) 
        {
        	list.add(namespace.getDetails(oe));        	
        }
        if ( list.size() > 0)
        {
        	// Copies the raw list into a typed array in search order.
        	nsRet = new NSObject[list.size()];
        	for (int i=0;i<list.size();i++)
        	{
        		nsRet[i] = (NSObject)list.get(i);
        	}
        	
        }
		return nsRet;
	}
	
	/**
	 * Checks whether the 'nspmPasswordPolicyDN' of the object named sAssigned
	 * is the name of nsObj.
	 * @param context
	 * @param nsObj
	 * @param sAssigned
	 * @return true if the names match
	 * @throws SPIException
	 */
	public static boolean validatePolicyAssignments(TaskContext context,NSObject nsObj,String sAssigned)
		throws SPIException
	{	
	    // Resolves sAssigned from the tree entry and reads its nspmPasswordPolicyDN straight from
	    // the namespace. Only the first value is compared with nsObj's unrooted name, using
	    // case-sensitive equals.
	    AuthenticationBroker broker = context.getAuthenticationBroker();
	    ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");
	    NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();
	    
	    ObjectEntry oe = nsObj.getObjectEntry();
	    String name = namespace.getUnrootedName(oe);
	    
	    ObjectEntry obj = namespace.getObjectEntry(treeOE,sAssigned);
		ObjectAttribute objAttr = namespace.getAttribute(obj,"nspmPasswordPolicyDN");
		if (objAttr != null)
		{			
			// only one component
			String dn = (objAttr.getValueComponents()).nextElement().toString();			
			if (name.equals(dn))
			{
				return true;
			}
		}     
		return false;
	}
	
	/**
	 * Removes the first value of nsimAssignments and updates the object.
	 * 	 
	 * @param nsObj - password policy
	 * @throws SPIException
	 * @throws SnapinVetoException
	 */
	public static void removeValue(NSObject nsObj) 
		throws SPIException,SnapinVetoException
	{		
		// Only the first value in enumeration order is removed, so an attribute with three values
		// keeps two.
		ObjectEntry oe = nsObj.getObjectEntry();
		NDSNamespace namespace = (NDSNamespace) oe.getObjectType().getNamespace();
		
		ObjectAttribute objAttr = nsObj.getAttribute("nsimAssignments");
		// namespace.update below runs even when nsimAssignments is absent, so the object is
		// written back in every case that does not throw.
		if (objAttr != null)
		{						
			ValueComponent oldValue = (ValueComponent) objAttr.getValueComponents().nextElement();
    		objAttr.removeComponent(oldValue);
		}		
		
		namespace.update(nsObj);		
	}
	
	/**
	 * Turns a day count string into seconds. For example "3" gives "259200", "0" or "-2" gives
	 * "0", and "" gives "".
	 */
	public static String convertToSecs(String days)
	{
		String sret = "";
		int iSec = 0;
		// convert days to secs
		if (!days.equals(""))
        {
            // parseInt throws NumberFormatException for text such as "3.5" or " 3".
            int iday = Integer.parseInt(days);
            if (iday > 0)
            {
                // This is int arithmetic, so it wraps past Integer.MAX_VALUE: 24855 days fits
                // (2147472000), but 24856 does not.
                iSec = iday * 86400;
                sret = Integer.toString(iSec);
            }
            else
            {
            	sret = "0";
            }
        }
		return sret;
	}
	
	/**
	 * Turns seconds into whole days by integer division, so the result rounds down. For example
	 * "259200" gives "3", "100000" gives "1", negative input gives "0" and "" gives "".
	 */
	public static String convertToDays(String secs)
    {
        String sret = "";
        int idays = 0;
        //  convert secs into days
        if (!secs.equals(""))
        {
            int isecs = Integer.parseInt(secs);
            if (isecs > 0)
            {
                idays = (isecs/86400);                  
                sret = Integer.toString(idays);
            }
            else
            {
                sret = "0";
            }
        }
        return sret;
    }

	/**
	 * Swaps "true" and "false" with case-sensitive matching. Any other input, including "TRUE",
	 * gives "false".
	 */
	public static String reverseLogic( String s )
    {
        String sRet = "false";
        if (s.equals("false"))
        {
            sRet="true";
        }
        else if(s.equals("true"))
        {
            sRet="false";
        }
        return sRet;            
    }
	
	/**
	 * Gives newTrustee rights only when it is not null and not already a trustee. Returns true in
	 * every case, so the result does not show whether rights were added.
	 */
	public static boolean addTrusteeToObject( String        newTrustee, 
            eDirRightsObject rObj ) 
	{
		if ( (newTrustee != null) && canAddTrustee(newTrustee,rObj) ) 
		{
			// Object rights are set to the plain value 1.
			rObj.setAllObjectRights( newTrustee, 1 );
			
			// all property values for the given trustee
			
			int pRights = 1;
			// Property rights become 1 | 2 = 3.
			pRights |= 2;
			
			rObj.setAllPropertyRights( newTrustee, pRights );
		} 
		
		return true;        
   }
	
	/**
	 * Scans every current trustee with exact, case-sensitive equals, so "[public]" would not match
	 * an existing "[Public]".
	 */
	private static boolean canAddTrustee(String newTrustee, eDirRightsObject rObj) 
	{
		Enumeration eTrustees = rObj.getTrustees();
		
		String currentTrustee;
	
		while ( eTrustees.hasMoreElements() ) 
		{
			currentTrustee = (String)eTrustees.nextElement();
			if (currentTrustee.equals(newTrustee)) 
			{
				 return false;
			}
		}
		
		return true;
	}


	/**
	* Creates a nspmPasswordPolicyContainer off of the Security container, and a
	* default nsimChallengeSet and nspmPasswordPolicy off of that container.
	*/
	public static void createDefaultObjects(TaskContext taskContext,
											  ObjectEntry treeOE,
											  NDSNamespace namespace,
											  ResourceBundle res ) 
		throws 
			SnapinVetoException,
			SPIException,
			NamespaceException,
			Exception
	{		          	
		// Security is resolved relative to the tree entry, and both new classes are checked
		// against its schema.
		ObjectEntry oeSecurity = namespace.getObjectEntry(treeOE,"Security");			
		// Both class checks run before anything is created, so a missing class throws while the
		// directory is still unchanged.
		if (! isSchemaDefined(namespace, oeSecurity, "nspmPasswordPolicy"))
		{
			String errorMsg = res.getString("PwdPolicy.Error.NoDefaultClassDefined");
			Object[] arguments = new Object[1];
			arguments[0] = "nspmPasswordPolicy";
			// Fills {0} of the message pattern with the missing class name.
			String result = MessageFormat.format(errorMsg, arguments);
			throw new Exception(result); 
		}
		
		if (! isSchemaDefined(namespace, oeSecurity, "nsimChallengeSet"))
		{
			String errorMsg = res.getString("PwdPolicy.Error.NoDefaultClassDefined");
			Object[] arguments = new Object[1];
			arguments[0] = "nsimChallengeSet";
			String result = MessageFormat.format(errorMsg, arguments);
			throw new Exception(result); 
		}
		// create the container first off of the security object
		NSObject policyCtnObj = createObject(oeSecurity,"Password Policies","nspmPasswordPolicyContainer", "CN", namespace, res);
		if (policyCtnObj != null)
		{			
			// add trustee [Public]
			eDirRightsObject rObj = new eDirRightsObject( policyCtnObj );
			// If the trustee step fails, the error is recorded on the task context and creation
			// still continues.
			if (!PolicyUtil.addTrusteeToObject("[Public]", rObj)) 
	        {
	        	String sMsg = res.getString("PwdPolicy.Error.Trustee");
	            Throwable t = new Throwable(sMsg);
	            eMFrameUtils.setErrorMessage( t, taskContext );
	        }
			else
			{
				// The rights change is written only when the trustee was accepted.
				rObj.updateData();
			}
			
			// second step create an default challenge set and a password policy
			String sChallengename = res.getString("PwdPolicy.SampleCS.Name");
			String sPolicyname = res.getString("PwdPolicy.SamplePolicy.Name");
			String sDesc = res.getString("PwdPolicy.SamplePolicy.Desc");
			// get the new container and create the default challenge set and password policy off of this container
			ObjectEntry policyCtnOE = policyCtnObj.getObjectEntry();
			// Both objects are created in the directory with only their class and CN. The default
			// values are added afterwards.
			NSObject nsChallengeObj = createObject(policyCtnOE,sChallengename,"nsimChallengeSet","CN", namespace, res);
			NSObject nsObj = createObject(policyCtnOE,sPolicyname,"nspmPasswordPolicy","CN", namespace, res);
						
			// initialize the default values
			try 
			{
				HashMap map = null;
				ChallengeMap challenge = new ChallengeMap("utf-8");
				RulesMap rules = new RulesMap(taskContext);
				ForgotMap forgot = new ForgotMap();
				ConfigMap config = new ConfigMap();
				
				// Challenge defaults go to the challenge set, while rules, forgot and config
				// defaults all go to the same policy object.
				map = (HashMap)challenge.getDefaultData(res);
				challenge.store(nsChallengeObj, map);
				
					
				map = (HashMap)rules.getDefaultData();
				// Replaces any Description in the rules defaults with the sample description from
				// the bundle.
				map.put("Description",sDesc);
				rules.store(nsObj, map);
				
				map = (HashMap)forgot.getDefaultData();
				forgot.store(nsObj, map);
				
				map = (HashMap)config.getDefaultData();
				config.store(nsObj, map);				
			}
			catch (Exception e)
			{					
				throw e;
			}
			
			//update all
			namespace.update(nsChallengeObj);
			namespace.update(nsObj);
		} 
    }	
	
	/**
	 * Asks the schema seen from parentEntry whether className is defined.
	 */
	public static boolean isSchemaDefined(NDSNamespace namespace, ObjectEntry parentEntry, String className) 
    	throws SPIException, Exception
	{
		// Get the schema
		NDSSchemaDefinition schema = (NDSSchemaDefinition)namespace.getSchemaDefinition(parentEntry);
	
		return schema.isClassDefined(className);
	}
	
	/**
	 * Creates one directory object under parentEntry carrying only its object class and naming
	 * attribute, and returns the NSObject that was passed to create.
	 */
	public static NSObject createObject( ObjectEntry parentEntry, 
                      					String objectName, 
                      					String className,
                      					String namingAttr, 
                      					NDSNamespace namespace,
                      					ResourceBundle res) 
		throws
		NamespaceException,
		SPIException, 
		SnapinVetoException,
		Exception
	{	
	
	    // Get the schema
	    NDSSchemaDefinition schema = (NDSSchemaDefinition) namespace.getSchemaDefinition(parentEntry);
	
	    // Is the named class defined in the schema?
	    if (!schema.isClassDefined(className)) 
	    {
	    	// Throws before anything is built, with {0} of the pattern set to the class name.
	    	String errorMsg = res.getString("PwdPolicy.Error.NoClassDefined");
	    	Object[] arguments = new Object[1];
			arguments[0] = className;
			String result = MessageFormat.format(errorMsg, arguments);
			throw new Exception(result); 	        
	    }
	
	    // Set the object class attribute value
	    StringValue objClassVal = new StringValue( NDSSyntax.SYN_CLASS_NAME, className );
	    // The name is stored as a case-insensitive string value under the naming attribute, for
	    // example CN.
	    StringValue cnVal = new StringValue( NDSSyntax.SYN_CI_STRING, objectName);
	
	    // Build a list of the valid attribute components
	    ValueComponent[] objClassVals = new ValueComponent[1];
	    ValueComponent[] cnVals = new ValueComponent[1];
	    objClassVals[0] = objClassVal;
	    cnVals[0] = cnVal;
	    NDSObjectAttribute objClassAttr = new NDSObjectAttribute(schema.getAttributeDefinition("Object Class"), objClassVals);
	    // The naming attribute's definition is looked up by the namingAttr name, so it must exist
	    // in the schema.
	    NDSObjectAttribute cnAttr = new NDSObjectAttribute(schema.getAttributeDefinition(namingAttr), cnVals);
	
	    // Build a list of valid attributes
	    Vector attrVec = new Vector();
	    attrVec.addElement(objClassAttr);
	    attrVec.addElement(cnAttr);
	
	    // Create an object entry
	    ObjectEntry newObjEntry = null;    
	    // The order is required: the entry is created first, the NSObject is built on that entry,
	    // and then the object is created.
	    newObjEntry = namespace.createObjectEntry(parentEntry, objectName, className);
	
	    // Create an NSObject with the schema and the attributes
	    NSObject nsObject = namespace.createNSObject(newObjEntry, attrVec);
	
	    // Create the object.
	    namespace.create(nsObject);
	    return nsObject;
		
	}
	
	/**
	 * Prints a ResultModifier's name, sub-container flag, plain filter entries and, for
	 * FilterResultModifier, its nested filters. A null rm prints nothing.
	 */
	public static void dumpRM(ResultModifier rm)
	{
		// Returns before reading rm unless D.isDebugEnabled() returns true.
		if ( !D.isDebugEnabled() )
		{
			return;
		}
		if ( rm != null )
		{
			D.out( rm.getDescriptiveName() );
			D.out( "      RM subcontainer search = "+rm.isSubContainerSearch() );
			
			// Plain filter entries show a name filter and any type filters, each with its index.
			ResultModifierFilterEntry[] rmfe = rm.getFilters();
		    if ( (rmfe != null) && (rmfe.length>0) )
		    {
		    	for (int i = 0; i<rmfe.length; i++)
		    	{
		    		D.out( "      RM FilterEntry["+i+"]" );
		    		D.out("         nameFilter = <"+rmfe[i].getNameFilter()+">");
		    		String[] tf = rmfe[i].getTypeFilter();
		    		if ( (tf!=null) && (tf.length>0) )
		    		{
		    			for (int j=0; j<tf.length; j++)
		    			{
		    				D.out( "         typeFilter["+j+"] = "+tf[j] );
		    			}
		    		}
		    	}
		    }
		    
		    // FilterResultModifier adds a further nesting: filter, then group pairs, then items,
		    // each printed with its own index.
		    if (rm instanceof FilterResultModifier)
		    {
		    	FilterResultModifier.Filter[] rmfa = ((FilterResultModifier)rm).getFRMFilters();
			    if ( (rmfa!=null) && (rmfa.length>0) )
			    {
			    	for (int i = 0; i<rmfa.length; i++)
			    	{
			    		FilterResultModifier.Filter f = rmfa[i];
			    		D.out("      FRM Filter["+i+"] type = "+f.getFilterTypeName() );
			    		FilterResultModifier.Filter.FilterItemGroupPair[] figp = f.getFilterItemGroupPairs();
			    		if ((figp!=null)&&(figp.length>0))
			    		{
			    			for (int g=0; g<figp.length; g++)
			    			{
			    				D.out("         FRM FilterGroup["+g+"]  <"+figp[g].getLogicalFilter()+">");
			    				FilterResultModifier.FilterItemGroup fig = figp[g].getFilterItemGroup();
			    				if(fig != null) 
			    				{
			    					FilterResultModifier.FilterItemGroup.FilterItem[] fi = fig.getFilterItems();
			    					if((fi != null) &&(fi.length > 0)) 
			    					{
			    						for(int r = 0; r < fi.length; r++) 
			    						{
			    							// Each criterion prints as "attribute compare value
			    							// <logical>", for example the nsimChallengeSetDN item
			    							// built in getAssignedPolicy.
			    							String crit = fi[r].getAttributeName()+" "+
			    									fi[r].getCompareFilter()+" "+
			    								fi[r].getAttributeValue()+"  <"+
			    								fi[r].getLogicalFilter()+">";
			    							D.out("            FRM criterion["+r+"] => "+crit);
			    						}
			    					}
			    				}
			    			}
			    		}
			    	}
			    }
		    }
		}
	}
	/**
	 * Collects one message for each DN that Assignments reports as already assigned. An empty
	 * buffer means none were assigned, and null means attrVals was null.
	 */
	public static StringBuffer isAssignPageValid(TaskContext context, String[] attrVals)
		throws Exception
    {
        if(attrVals == null) 
        {
            return null;
        }
        ResourceBundle res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());
       
		Assignments assign = new Assignments(context);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < attrVals.length; i++) 
        {
        	String sDN = attrVals[i];
        	try
        	{
        		// A non-null result holds the policy attribute of a DN that is already assigned.
        		ObjectAttribute objAttr = (ObjectAttribute)assign.isAssigned(sDN);
        		if (objAttr != null)
        		{        			
	        		// the user/group has already been assigned to a password policy
        			String policyName = (objAttr.getValueComponents()).nextElement().toString();
        			String errorMsg = res.getString("PwdPolicy.Assign.AlreadyAssignedTo");
        			Object[] arguments = new Object[2];
        			arguments[0] = policyName;
        			arguments[1] = sDN;
       			
        			// Fills {0} with the policy name and {1} with the DN.
        			String result = MessageFormat.format(errorMsg, arguments); 
        			// Every message after the first is preceded by "\r\n", and every message is
        			// followed by "\n\r", so two messages are joined by "\n\r\r\n".
        			if (sb.length()>0)
        			{
        				sb.append("\r\n");
        			}
        			sb.append(result).append("\n\r");
        		} 
        	}
        	catch (SPIException e)
        	{
        		// An SPIException for one DN adds its localized message and the loop goes on to
        		// the next DN.
        		e.printStackTrace();
        		sb.append(((UniqueSPIException)e).getLocalizedMessage()).append("\n\r");
        	}
        }
        return sb;
    }  
    
    /**
     * Make sure that a password policy does NOT contain any users or groups that are NOT valid objects. 
     * @param context
     * @param attrVals
     * @return - messages for the objects that are NOT valid (empty if all are valid), or null if attrVals is null
     * @throws Exception
     */
	public static StringBuffer isObjectsValid(TaskContext context, String[] attrVals)
		throws Exception
    {
        // Returns null for null input. Otherwise an empty buffer means every DN resolved.
        if(attrVals == null) 
        {
            return null;
        }
        ResourceBundle res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());
       
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < attrVals.length; i++) 
        {
        	String sDN = attrVals[i];
        	// Each DN is looked up on its own. An error other than not-found thrown by
        	// isObjectValid stops the loop and propagates.
        	if (isObjectValid(context, sDN) == false)
			{
    			// the user/group are NOT valid object
    			String sMsg = res.getString("PwdPolicy.Error.InvalidObject");
    			Object[] args = new Object[1];
    			args[0] = sDN;
    			
    			String sFormattedMsg = MessageFormat.format(sMsg, args); 
    			
    			// Each message is followed by "\n\r", with no separator in front.
    			sb.append(sFormattedMsg).append("\n\r");
			}        	        	        
        }
        return sb;
    }   
	
	/**
	 * Determines if a user or group object exists in eDirectory
	 * @param context
	 * @param sDN
	 * @return true if the object exists
	 * @throws Exception
	 */
	public static boolean isObjectValid(TaskContext context, String sDN) 
	throws Exception
{
	// Resolves sDN relative to the tree entry. A null entry or error code -601 means the object
	// does not exist.
	AuthenticationBroker broker = context.getAuthenticationBroker();
    ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
	NDSNamespace namespace = (NDSNamespace) treeOE.getNamespace();
	try
	{
		ObjectEntry OE = namespace.getObjectEntry(treeOE, sDN);
		if (OE == null)
		{
			return false;
		}
		else
		{
			// object exists in eDir so return true
			return true;
		}
	}
	catch (SPIException e)
	{
		// no such object exists
		int iErrCode = ((UniqueSPIException)e).getErrorCode();
		// Error code -601 is treated as not-found and returns false instead of throwing.
		if (iErrCode == -601)
		{
			// object is NOT valid in eDir
			return false;
		}

		// Other errors are rethrown as a plain Exception that carries only the localized message,
		// so the error code and original type are not kept.
		throw new Exception(((UniqueSPIException)e).getLocalizedMessage());
	}
}

	public static boolean isObjectNameValid(TaskContext context, String name) 
		throws Exception
	{
		AuthenticationBroker broker = context.getAuthenticationBroker();
	    ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
		NDSNamespace namespace = (NDSNamespace) treeOE.getNamespace();
		// Builds the full name in the policy container, for example "Default" becomes
		// "Default.Password Policies.Security".
		String sContext = name+"."+"Password Policies"+".Security";			
		
		try
		{
			ObjectEntry OE = namespace.getObjectEntry(treeOE, sContext);
			if (OE == null)
			{				
				// true means the name is free: no object resolves under that name.
				return true;
			}
		}
		catch (SPIException e)
		{
			int iErrCode = ((UniqueSPIException)e).getErrorCode();
			if (iErrCode == -601)
			{
				// Not-found error -601 also means the name is free.
				return true;
			}
			
			throw new Exception(((UniqueSPIException)e).getLocalizedMessage());
		}
		// An object already exists under that name, so the name is taken.
		return false;
	}
	
	public static boolean isValidCharacters(String name) 
		
	{
		// Uses the same rule as isDefinedCharactersEncoded.
		return isDefinedCharactersEncoded(name);
		
	}
	
	/**
	 * Allows '+', '.' and '=' only right after a backslash. Two backslashes in a row stand for a
	 * literal backslash, and any other character after a backslash fails. For example
	 * "Sales\.East" passes, while "Sales.East" and "\x" fail.
	 */
	public static boolean isDefinedCharactersEncoded(String sIn)
	{
		boolean bfound = false;
		boolean bfirst = true;
		
		for (int i=0; i<sIn.length();i++)
		{
			// bfound means a backslash is waiting for its partner character. bfirst is always its
			// opposite, because every assignment sets the two flags together.
			if (sIn.charAt(i)=='\\')	// test for back slash
			{
				// A second backslash closes the pair, so a doubled backslash passes.
				if (bfound)	// is it found another back slash
				{
					// end of hex code
					bfound = false;
					bfirst = true;
				}
				// scan for hex code
				else if (!bfirst) // not valid
				{
					return false;
				}
				else // first char - set flag
				{
					// start of hex code
					bfound = true;
					// Opens a pair: the next character must be a backslash, '+', '.' or '='.
					bfirst = false;        		
				}
			}
			else if (sIn.charAt(i)=='+')
			{
				// end of hex code.
				if (! bfound)
					return false;
				// '+' is accepted only as the partner of a backslash, and it closes the pair.
				bfound = false;
				bfirst = true;
			}
			else if (sIn.charAt(i)=='.')
			{
				// end of hex code.
				if (! bfound)
					return false;
				// '.' follows the same rule: valid only right after a backslash.
				bfound = false;
				bfirst = true;
			}  
			else if (sIn.charAt(i)=='=')
			{
				// end of hex code.
				if (! bfound)
					return false;
				// '=' follows the same rule: valid only right after a backslash.
				bfound = false;
				bfirst = true;
			}  
			// any other character -- error unless called after hex code "\XY"
			else if (bfound) 
			{
				// Any other character is rejected when it directly follows a backslash. Outside a
				// pair it passes unchecked.
				return false;
			}
		}
		// A backslash at the very end is still open here and passes, so "abc\" returns true.
		return true;
	}
	/**
	 * A length of 256 passes and 257 fails. A null value throws NullPointerException.
	 */
	public static boolean isValidLength(String value)
	{
		// limit the max length to be 256 characters
		if (value.length()>256)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Reads only the first value component of a stream attribute and returns its lines. Returns
	 * null for a null attribute.
	 */
	public static String[] readStreamAttr(ObjectAttribute attrib) 
		throws SPIException, IOException
	{
		if(attrib != null) 
		{
			Enumeration valueSet = attrib.getValueComponents();
			ValueComponent vc = (ValueComponent) valueSet.nextElement();
			
			BufferedReader reader = null;
			Vector vlist = new Vector();
	
			reader = new BufferedReader(new InputStreamReader((((StreamValue)vc).getValue())));
			try
			{
				if (reader!=null)
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				
			}
			
			String encodingStr = new String("utf-8");
			// The stream is read again, this time decoded as UTF-8.
			reader = new BufferedReader(new InputStreamReader((((StreamValue)vc).getValue()),encodingStr));
			String line = new String();
			// readLine splits on "\n", "\r" or "\r\n" and drops the terminators, so an empty
			// stream gives an empty array.
			while(  (line = reader.readLine()) != null) 
			{
				vlist.add(line);
			}
			
			try
			{
				if (reader!=null)
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				
			}
			
			// Copies the lines into the array in the order they were read.
			String[] strVal = new String[vlist.size()];
			vlist.copyInto(strVal);
			
			return strVal;
		}
		return null;
	}
	// split the string into its lines
	public static String[] readStreamAttr(String attrib)
		throws SPIException, IOException
	{
		// Returns null for null input. Otherwise the string is encoded to UTF-8 and decoded back
		// before it is split.
		if (null != attrib)
		{			
			BufferedReader reader = null;
			Vector vlist = new Vector();			
			
			String encodingStr = new String("utf-8");
			reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(attrib.getBytes( "utf-8" )),encodingStr));
			String line = new String();
			// For example "a\r\nb\n" gives {"a", "b"}: a final terminator adds no empty line, and
			// "" gives an empty array.
			while(  (line = reader.readLine()) != null) 
			{
				vlist.add(line);
			}
			
			try
			{
				if (reader!=null)
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				
			}
			String[] strVal = new String[vlist.size()];
			vlist.copyInto(strVal);
			
			return strVal;
		}
		return null;
	}
	
	/*
	 * Check if the question cb was checked or not
	 */
	public static boolean checkForQuestion(HttpServletRequest req)
	{
		// Returns true when at least one RequiredQnCB or RandomQnCB box is "true", with n running
		// from 1 to the matching total.
		int total = 0;
		int cnt = 0;
		
		// Both "" and "0" give zero questions. Other non-numeric text makes parseInt throw
		// NumberFormatException.
		String stotal = getParameter(req,"TotalRequired");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}
		for (int i=0; i<total;i++)
		{
			// With TotalRequired "3", the names checked are RequiredQ1CB, RequiredQ2CB and
			// RequiredQ3CB.
			String qParam = new StringBuffer().append("RequiredQ").append(i+1).append("CB").toString();
			String qVal = req.getParameter(qParam);
			// Only the exact string "true" counts as checked.
			if (qVal!=null && qVal.equals("true"))
			{
				cnt++;
			}
		}
		
		total = 0;
		stotal = getParameter(req,"TotalRandom");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}
		for (int i=0; i<total; i++)
		{
			String qParam = new StringBuffer().append("RandomQ").append(i+1).append("CB").toString();
			String qVal = req.getParameter(qParam);
			if (qVal!=null && qVal.equals("true"))
			{
				cnt++;
			}
		}		
		if (cnt>0)
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean checkForQuestionOnEdit(HttpServletRequest req)
	{
		// The edit form counts non-empty question values, RequiredQn and RandomQn, instead of
		// checkbox values.
		int total = 0;
		int cnt = 0;
				
		String stotal = getParameter(req,"TotalRequired");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}
		for (int i=0; i<total;i++)
		{
			// The parameter is named RequiredQ1, RequiredQ2 and so on, without the CB suffix.
			String qParam = new StringBuffer().append("RequiredQ").append(i+1).toString();
			String qVal = req.getParameter(qParam);
			if (qVal!=null && !qVal.equals(""))
			{
				cnt = cnt + 1;
			}
		}
		
		total = 0;
		stotal = getParameter(req,"TotalRandom");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}
		for (int i=0; i<total; i++)
		{
			String qParam = new StringBuffer().append("RandomQ").append(i+1).toString();
			String qVal = req.getParameter(qParam);
			if (qVal!=null && !qVal.equals(""))
			{
				cnt = cnt + 1;
			}
		}
		
		if (cnt>0)
		{
			return true;
		}
		// if user is editing an user defined question but not deselect cb
		String newQ = req.getParameter("NewQType");
		if (newQ!=null && !newQ.equals(""))
		{
			return true;
		}
		return false;
	}
	
	public static boolean checkForDuplicateQuestion(HttpServletRequest req)
	{
		// Looks for a repeated question among NewQuestion and the checked required and random
		// questions, ignoring case and sharing one list across both groups.
		ArrayList arr = new ArrayList();
		int total = 0;
		int cnt = 0;
		String qParam;
		String cbParam;
		String stotal = getParameter(req,"TotalRequired");
		String newquest = getParameter(req,"NewQuestion");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}   
		// The new question goes in first, so a checked list entry equal to it is reported as a
		// duplicate.
		if (newquest!=null && !newquest.equals(""))
		{
			arr.add(newquest.toLowerCase());
		}
		for (int i=0; i<total;i++)
		{
			cbParam = new StringBuffer().append("RequiredQ").append(i+1).append("CB").toString();
			String cbVal = req.getParameter(cbParam);
			qParam = new StringBuffer().append("RequiredQ").append(i+1).toString();
			String qVal = req.getParameter(qParam);
			// Entries whose value is the marker "UserDefined", or whose CB is not "true", are
			// skipped.
			if (qVal!=null && !qVal.equals("UserDefined") && "true".equals(cbVal))
			{
				// For example, NewQuestion "Pet name?" and a checked RequiredQ2 of "pet NAME?"
				// lower-case to the same text and return true.
				if (arr.contains(qVal.toLowerCase()))
				{
					return true;
				}
				else
				{
					arr.add(qVal.toLowerCase());
				}
			}
		}
       
		// The list is not reset, so a random question equal to a required one also counts as a
		// duplicate.
		total = 0;
		stotal = getParameter(req,"TotalRandom");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}
		for (int i=0; i<total; i++)
		{
			cbParam = new StringBuffer().append("RandomQ").append(i+1).append("CB").toString();
			String cbVal = req.getParameter(cbParam);
			qParam = new StringBuffer().append("RandomQ").append(i+1).toString();
			String qVal = req.getParameter(qParam);
			if (qVal!=null && !qVal.equals("UserDefined") && "true".equals(cbVal))
			{
    		
				if (arr.contains(qVal.toLowerCase()))
				{
					return true;
				}
				else
				{
					arr.add(qVal.toLowerCase());
				}
			}        	
		}
		return false;
	}
	
	public static boolean checkForDuplicateQuestionOnEdit(HttpServletRequest req)
	{
   
		// Same duplicate check for the edit form, but every non-empty question counts, whether or
		// not it is checked.
		ArrayList arr = new ArrayList();
		int total = 0;
		int cnt = 0;
		String qParam;
		String stotal = getParameter(req,"TotalRequired");
		String newquest = getParameter(req,"NewQuestion");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}
		if (newquest!=null && !newquest.equals(""))
		{
			arr.add(newquest.toLowerCase());
		}
		
		for (int i=0; i<total;i++)
		{
			qParam = new StringBuffer().append("RequiredQ").append(i+1).toString();
			String qVal = req.getParameter(qParam);
			// Empty values and the "UserDefined" marker are skipped.
			if (qVal!=null &&  !qVal.equals("UserDefined") && !qVal.equals(""))
			{
				if (arr.contains(qVal.toLowerCase()))
				{
					return true;
				}
				else
				{
					arr.add(qVal.toLowerCase());
				}
			}
			else
			{
				continue;
			}
		}
		
		total = 0;
		stotal = getParameter(req,"TotalRandom");
		if (!stotal.equals("") && !stotal.equals("0"))
		{
			total = Integer.parseInt(stotal);			
		}
		else
		{
			total = 0;
		}
		for (int i=0; i<total; i++)
		{
			qParam = new StringBuffer().append("RandomQ").append(i+1).toString();
			String qVal = req.getParameter(qParam);
			if (qVal!=null &&  !qVal.equals("UserDefined") && !qVal.equals(""))
			{
				if (arr.contains(qVal.toLowerCase()))
				{
					return true;
				}
				else
				{
					arr.add(qVal.toLowerCase());
				}
			}        	
		} 		
		return false;
	}
	
	public static boolean checkForSimplePasswordModule(TaskContext context)
		throws Exception
	{
		  // Returns true only when a login method under the Security object's login method
		  // container has the identifier "0409000000". A missing object, a missing attribute or
		  // any SPIException returns false.
		  AuthenticationBroker broker = context.getAuthenticationBroker();
		    ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
			NDSNamespace namespace = (NDSNamespace) treeOE.getNamespace();
    	try 
    	{
    		ObjectEntry oe = namespace.getObjectEntry(treeOE,"Security");
    		if (oe==null)
    		{
    			return false;
    		}
    		NSObject nsObj = namespace.getDetails(oe);
			ObjectAttribute objAttr = nsObj.getAttribute("SAS:Login Method Container DN");
			if (objAttr ==null)
			{
				return false;
			}
			// Only the first value of the container DN attribute is used.
			String loginCtnDN = (objAttr.getValueComponents()).nextElement().toString();
			if (loginCtnDN!=null && !loginCtnDN.equals(""))
			{
				ResultModifier rm = new ResultModifier("SearchModifier");
				rm.setSortByKey(0);
				rm.setSubContainerSearch(false);
				rm.setIncludeSubClasses(true);
				String strNameFilter = "*";
				// Every name ("*") is matched, but only objects of class SAS:NMAS Login Method.
				String[] arStrTypeFilter= new String[] {"SAS:NMAS Login Method"};
				ResultModifierFilterEntry filterEntry = new ResultModifierFilterEntry(strNameFilter, arStrTypeFilter);
				rm.addFilter(filterEntry);
				
				ObjectEntry oeContainer = null;
				oeContainer = namespace.getObjectEntry(treeOE, loginCtnDN);
				// Only direct children of the login method container are searched.
				ObjectEntryEnumeration oechildren = namespace.getChildren(oeContainer, rm); 
				if (oechildren == null) {
		            Debug.out("    performPost: getChildren() returned null enum");
		        } else {
		            Debug.out("    performPost: getChildren() returned valid enum");
		        }
				ObjectEntry objEntry = null;
			     while ((objEntry = oechildren.next()) != null )
				 {
					 // get the SAS:Method Identifier and check for the Simple Password module
					ObjectAttribute obj = namespace.getAttribute(objEntry, "SAS:Method Identifier");
					if (obj!=null)
					{
						// get the value
						String svalue = (obj.getValueComponents()).nextElement().toString();
						// The first identifier value must equal the whole string exactly.
						if (svalue!=null && svalue.equals("0409000000"))
						{
							return true;
						}
					}
				}
			     return false;
			}
    	}
		catch (SPIException e)
		{
    		// Any SPIException during the lookup or search gives false rather than an error.
    		return false;
		}
    	return false;
	}
		
}
