/*
 * Keeps a policy object's nsimAssignments list and the nspmPasswordPolicyDN back-reference on each
 * assigned object in step. getData and the two show methods move the list between the request, the
 * JSP data properties and the directory object as one packed "Policy_Assign" string. store
 * compares the wanted list with the stored one. For each target it adds or removes, it calls
 * modifyObject, which resolves the target and hands it to attributeWriter to write or delete the
 * back-reference and update the target in the directory. isAssigned reads a target's current
 * back-reference so that store can detect targets already held by another policy, and store
 * gathers those conflicts into one exception at the end.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Assignments
{
    private TaskContext context = null;
    private ResourceBundle m_res = null;

    public Assignments(TaskContext cxt)
    {
        // The context must be non-null here, because its locale picks the bundle that every
        // assignment error message is formatted from.
        context = cxt;      
        m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources", context.getLocale());
    }

    public Object getData(HttpServletRequest req)
    {       
        // Stays null when the request has no Policy_Assign parameter, so callers must tell "not
        // submitted" apart from an empty list.
        String[] values = null;
        
        String assign = req.getParameter("Policy_Assign");

        if (assign != null)
            values = eMFrameUtils.unpack(assign, context);

        return values;
    }

    public void show(Properties JSPDataObject, String[] sVal) throws Exception
    {       
        String value = "";

        // Counterpart of getData: the array is packed into the same single string form that
        // getData later unpacks.
        value = eMFrameUtils.pack(sVal, context);

        JSPDataObject.put("Policy_Assign", value);
    }

    public void show(Properties JSPDataObject, NSObject nsObj) throws Exception
    {       
        // The property is always written, as an empty string when the attribute is missing or has
        // no values, so the page always finds the key.
        Enumeration valueComponents = null;
        ObjectAttribute objAttr = nsObj.getAttribute("nsimAssignments");
        
        if (objAttr != null)
        {
            Vector vlist = new Vector();            
            valueComponents = objAttr.getValueComponents();
            
            while (valueComponents.hasMoreElements())
            {
                String item = valueComponents.nextElement().toString();
                vlist.add(item);
            }                       

            String value = "";
            
            if (vlist.size() > 0)
            {
                String[] list = new String[vlist.size()];
                vlist.copyInto(list);
                value = eMFrameUtils.pack(list, context);
            }

            JSPDataObject.put("Policy_Assign", value);
        }
        else
            JSPDataObject.put("Policy_Assign", "");
    }
   
    static public boolean hasAssignments(NSObject nsObj) throws Exception
    {       
        ObjectAttribute objAttr = nsObj.getAttribute("nsimAssignments");       
        // Presence of the attribute alone decides the result; its values are never inspected, so
        // an attribute with no values still counts as assigned.
        if (objAttr != null)
            return true;
        else
            return false;
    }
    
    /**
     * Stores without validation, so a conflict is reported only by an exception with
     * attributeWriter's message.
     */
    public void store(NSObject nsObj, String[] attrVal) throws Exception
    {
        store(nsObj, attrVal, false);          
    }

    /**
     * Handles three cases: no stored attribute with values wanted, a stored attribute with values
     * wanted, and a stored attribute with an empty list wanted. With no attribute and an empty
     * list, nothing is changed.
     */
    public void store(NSObject nsObj, String[] attrVal, boolean bValidate) throws Exception
    {    
        String attr = "nsimAssignments";       
        ObjectEntry oe = nsObj.getObjectEntry();
        NDSNamespace namespace = (NDSNamespace)oe.getObjectType().getNamespace();        
        ObjectAttribute objAttr = null;
        Vector vRemove = null;
        Vector vAdd = null;
        NDSSyntax syntax;
        AttributeDefinition attrDef;
        Object[] arguments;
        String errorMsg;
        String result;
        StringBuffer sb = new StringBuffer();        
        objAttr = nsObj.getAttribute(attr);
        
        // The unrooted policy name is the value compared against each target's back-reference to
        // tell "held by this policy" from "held by another".
        String policyDN = namespace.getUnrootedName(oe);
                                
        if (objAttr == null && attrVal.length > 0)
        {
            attrDef = namespace.getAttributeDefinition(oe, attr);
            syntax = (NDSSyntax)attrDef.getSyntax();
            objAttr = new ObjectAttribute(attrDef);
            vAdd = new Vector();
            
            for(int i=0; i<attrVal.length; i++)
            {
                try
                {
                    // An SPIException from this lookup is caught below and only printed, so that
                    // target is silently left out of vAdd.
                    ObjectAttribute objAttrPolicyDN = (ObjectAttribute)isAssigned(attrVal[i]);    
                    
                    // Without bValidate, a target that points to another policy ends the store here
                    // with attributeWriter's message, before any back-reference is written. One
                    // that points to this policy is passed on.
                    if (objAttrPolicyDN != null && !bValidate)
                    {
                        String policyName = objAttrPolicyDN.getValueComponents().nextElement().toString();
                        if (!policyName.equals(policyDN))
                            throw new Exception(MessageFormat.format(m_res.getString("PwdPolicy.Assign.AlreadyAssigned"),
                                    new Object[] {policyName, attrVal[i]}));
                    }
                    // With bValidate set, a target held by this policy is kept and one held by
                    // another policy is only recorded in sb, so the remaining targets are still
                    // processed.
                    if (objAttrPolicyDN != null && bValidate)
                    {
                        String policyName = objAttrPolicyDN.getValueComponents().nextElement().toString();
                        
                        if (policyName.equals(policyDN))
                            vAdd.add(attrVal[i]);
                        else
                        {          
                            errorMsg = m_res.getString("PwdPolicy.Assign.AlreadyAssignedTo");         
                            arguments = new Object[] {policyName, attrVal[i]};
                            result = MessageFormat.format(errorMsg, arguments);

                            if (sb.length() > 0)
                            {
                                sb.append("\r\n");
                            }
                            sb.append(result).append("\n\r");
                        }
                    }
                    else
                        vAdd.add(attrVal[i]);
                }
                catch (SPIException e)
                {
                    e.printStackTrace();
                }
            }
            
            // Back-references on the targets are written first; only after all of them succeed are
            // the collected values attached to nsObj's new attribute.
            if (vAdd.size() > 0)
            {   
                ValueComponent[] val = new ValueComponent[vAdd.size()];
                
                for (int l=0; l<vAdd.size(); l++)
                { 
                    // attributeWriter can throw here if the target gained a back-reference to
                    // another policy, which stops the loop with some targets already written.
                    modifyObject(nsObj, (String)vAdd.get(l), "add");    
                    val[l] = syntax.createValueComponent((String)vAdd.get(l));                  
                }
                    
                objAttr.addComponents(val);            
                nsObj.addAttribute(objAttr); 
            }
        }
        else if (objAttr != null && attrVal.length > 0)
        { 
            syntax = (NDSSyntax)objAttr.getAttributeDefinition().getSyntax();                       
            vRemove = new Vector();
            vAdd = new Vector();
            ValueComponent val;
            ValueComponent oldValue;  
            Enumeration valueComponents = objAttr.getValueComponents(); 

            // vRemove collects stored values missing from attrVal. Both sides are built through
            // the attribute's syntax so that equals compares like with like.
            while (valueComponents.hasMoreElements())
            {                           
                boolean found = false;
                oldValue = (ValueComponent)valueComponents.nextElement();
                            
                for (int i=0; i<attrVal.length; i++)
                {
                    val = syntax.createValueComponent(attrVal[i]);
                    
                    if (oldValue.equals(val))
                    {
                        found = true;  
                        break;
                    }
                }
                            
                if (!found)
                    vRemove.add(oldValue);                                      
            }

            // vAdd collects wanted values not yet stored. For example, stored {A, B} and wanted
            // {B, C} give vRemove {A} and vAdd {C}, and B is left untouched.
            for (int j=0; j<attrVal.length; j++)
            {
                boolean found = false;
                val = syntax.createValueComponent(attrVal[j]);                
                Enumeration existingAssignments = objAttr.getValueComponents();
                
                while (existingAssignments.hasMoreElements())
                {
                    oldValue = (ValueComponent)existingAssignments.nextElement();
                           
                    if (val.equals(oldValue))
                    {
                        found = true;  
                        break;
                    }
                }
                            
                if (!found)
                    vAdd.add(val);
            }

            // Removals run before additions, so a target's back-reference is deleted before any
            // new target is checked.
            for(int k=0; k<vRemove.size(); k++)
            { 
                String dn = ((ValueComponent)vRemove.get(k)).toString();
                modifyObject(nsObj, dn, "remove");
                objAttr.removeComponent((ValueComponent)vRemove.get(k));
            }

            for(int l=0; l<vAdd.size(); l++)
            { 
                String dn = ((ValueComponent)vAdd.get(l)).toString();
                
                try 
                {
                    ObjectAttribute objAttrPolicyDN = (ObjectAttribute)isAssigned(dn);                                         

                    // Under bValidate any existing back-reference, even one naming this policy, is
                    // recorded as a conflict and the value is not added. Without it,
                    // attributeWriter decides: it accepts a matching policy and throws for a
                    // different one.
                    if (objAttrPolicyDN != null && bValidate)
                    {
                        String policyName = objAttrPolicyDN.getValueComponents().nextElement().toString();                            
                        errorMsg = m_res.getString("PwdPolicy.Assign.AlreadyAssignedTo");         
                        arguments = new Object[] {policyName, dn};
                        result = MessageFormat.format(errorMsg, arguments);
                        
                        if (sb.length() > 0)
                        {
                            sb.append("\r\n");
                        }
                        sb.append(result).append("\n\r");
                    }
                    else
                    {
                        modifyObject(nsObj, dn, "add");
		                objAttr.addComponent((ValueComponent)vAdd.get(l));
                    }                        
                } 
                catch (SPIException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        else if (objAttr != null && attrVal.length == 0)
        {
            ValueComponent oldValue;
            Enumeration valueComponents = objAttr.getValueComponents();
                
            // An empty wanted list clears the back-reference on every stored target before the
            // policy's own attribute is deleted.
            while (valueComponents.hasMoreElements())
            {
                oldValue = (ValueComponent)valueComponents.nextElement();
                modifyObject(nsObj, oldValue.toString(), "remove");
            }
            
            nsObj.deleteAttribute(attr); 
        }   
        
        // Conflict texts are joined so that the first ends in "\n\r" and each later one is
        // preceded by "\r\n", then wrapped in the AssignError message. Any writes done before this
        // point are not undone.
        if (sb.length() > 0)
        {      
            arguments = new Object[] {sb.toString()};                             
            errorMsg  = m_res.getString("PwdPolicy.Assign.AssignError");               
            result = MessageFormat.format(errorMsg, arguments);

            throw new Exception(result);
        }           
    }

    public boolean modifyObject(NSObject nsObj, String dn, String action) throws Exception
    {                
        NSObject nsAssignedObj;
        // Writes this policy's unrooted name as the target's nspmPasswordPolicyDN value.
        ObjectEntry oePolicy = nsObj.getObjectEntry();
        AuthenticationBroker broker = context.getAuthenticationBroker();       
        ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");        
        NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();
        
        String policyName = namespace.getUnrootedName(oePolicy);                           
        ObjectEntry oeObj = namespace.getObjectEntry(treeOE, dn);                    
        nsAssignedObj = namespace.getDetails(oeObj);
        
        // Returns false without writing when the target has no details; callers in store ignore
        // the result.
        if (nsAssignedObj == null)
            return false;
        
        String type = nsAssignedObj.getObjectEntry().getTypeName();          
        addHistory(type, dn);
        attributeWriter(nsAssignedObj, "nspmPasswordPolicyDN", policyName, action);      
        return true;
    }

    public void attributeWriter(NSObject nsObj, String attr, String attrVal, String action) throws Exception 
    {
        NDSSyntax syntax;
        ObjectAttribute objAttr = null;
        ValueComponent val;
        ValueComponent oldValue;    
        ObjectEntry oe = nsObj.getObjectEntry();
        AttributeDefinition attrDef;     
        NDSNamespace namespace = (NDSNamespace)oe.getObjectType().getNamespace();
        objAttr = nsObj.getAttribute(attr);
        
        // An add creates the attribute when it is absent. When it is present, the add compares its
        // first value with attrVal. modify replaces the first value and remove deletes the whole
        // attribute.
        if (objAttr == null && action.equals("add"))
        {
            attrDef = namespace.getAttributeDefinition(oe, attr);
            syntax = (NDSSyntax)attrDef.getSyntax();
            val = syntax.createValueComponent(attrVal);
            objAttr = new ObjectAttribute(attrDef);
            objAttr.addComponent(val);            
            nsObj.addAttribute(objAttr);
        }
        else if (objAttr != null && action.equals("add"))
        {
            Enumeration existingAssignments = objAttr.getValueComponents();
            String policyName = existingAssignments.nextElement().toString();
                
            // Returns before the directory update, since the target already points at this policy.
            if (policyName.equals(attrVal))
                return;
                
            // Builds the "already assigned" message from the existing policy and the target's own
            // unrooted name, then throws without updating.
            String name = namespace.getUnrootedName(oe);
            String errorMsg = m_res.getString("PwdPolicy.Assign.AlreadyAssigned");                                                 
            Object[] arguments = new Object[] {policyName, name};
            String result = MessageFormat.format(errorMsg, arguments);
        
            throw new Exception(result);
        }
        else if (objAttr != null && action.equals("modify"))
        {            
            syntax = (NDSSyntax)objAttr.getAttributeDefinition().getSyntax();
            val = syntax.createValueComponent(attrVal); 
            Enumeration valueComponents = objAttr.getValueComponents();            
            oldValue = (ValueComponent)valueComponents.nextElement();
            objAttr.replaceComponent(oldValue, val);
        }
        else if (objAttr != null && action.equals("remove"))
            nsObj.deleteAttribute(attr);                 
       
        namespace.update(nsObj);        
    }

    /**
     * Returns the target's nspmPasswordPolicyDN attribute itself, not a DN string. Callers cast it
     * and read its first value as the owning policy name.
     */
    public Object isAssigned(String dn) throws SPIException
    {   
        AuthenticationBroker broker = context.getAuthenticationBroker();                
        ObjectEntry treeOE = (ObjectEntry)broker.getAPIObject("NDSNamespace");        
        NDSNamespace namespace = (NDSNamespace)treeOE.getNamespace();            
        ObjectEntry oeObj = namespace.getObjectEntry(treeOE, dn);                    
        NSObject nsAssignedObj = namespace.getDetails(oeObj);
        
        if (nsAssignedObj == null)
            return null;
        
        String type = nsAssignedObj.getObjectEntry().getTypeName();          
        ObjectAttribute objAttr = null;
        // Reading a target also records it in the task history, even when it turns out to be
        // unassigned.
        addHistory(type, dn);
        objAttr = nsAssignedObj.getAttribute("nspmPasswordPolicyDN");
        
        if (objAttr != null)
            return objAttr;
        else
            return null;
    }

    public void addHistory(String oType, String oName)
    {
        // History is skipped when no context was supplied.
        if (null != context) 
            context.addToHistory(oType, oName);         
    }
}
