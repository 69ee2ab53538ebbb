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

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/* This class contains all the data access methods used to process
   Password Policy Configuration page.
    
   getData - gets the data from the user input.

   show - called from the corresponding JSP page to draw the page
   with the data from the Password Policy.

   store - saves the data to the Password Policy.   
 */


public class ConfigMap {

    /**
     * Starts from the stored nspmConfigurationOptions, so bits this form does not handle (8, 128
     * and any above 512) keep their stored value. For example, stored 264 (8+256) with only
     * enable_UP set to "true" and both sync fields "true" still gives 264.
     */
    public Object getData(HttpServletRequest req, NSObject nsObj)
     {
        int ival = getOptions(req, nsObj);

        HashMap map = new HashMap();
        map.put("nspmConfigurationOptions", Integer.toString(ival));
 
        String sValue = PolicyUtil.getParameter(req, "login_Verify");
        // sValue must be non-null here. Any value other than "true", including an empty one, is
        // stored as "false".
        if (sValue.equals("true"))
            map.put("nsimPwdRuleEnforcement", "true");
        else
            map.put("nsimPwdRuleEnforcement", "false");

        return map;
     }

    /**
     * Used when there is no existing policy object, so the result holds only the bits this form
     * controls.
     */
    public Object getData(HttpServletRequest req)
     {
        int ival = this.getOptions(req);

        HashMap map = new HashMap();
        map.put("nspmConfigurationOptions", Integer.toString(ival));
 
        String sValue = PolicyUtil.getParameter(req, "login_Verify");
        if (sValue.equals("true"))
            map.put("nsimPwdRuleEnforcement", "true");
        else
            map.put("nsimPwdRuleEnforcement", "false");

        return map;
     }

    public Object getDefaultData()
     {
        HashMap map = new HashMap();
        // This is 4+16+64+256+512 = 852.
        int ival = getDefaultOptions();
        map.put("nspmConfigurationOptions", Integer.toString(ival));
        map.put("nsimPwdRuleEnforcement", "false");
        return map;
     }

    public void show(Properties JSPDataObject, NSObject nsObj) throws Exception
      {
      ObjectAttribute objAttr;

      objAttr = nsObj.getAttribute("nspmConfigurationOptions");
      if (objAttr != null)
       {
         Enumeration enumeration = objAttr.getValueComponents();
         // Only the first value is read, and the attribute must hold at least one value or
         // nextElement throws.
         String value = enumeration.nextElement().toString();
         // Throws NumberFormatException if the stored value is not a decimal integer.
         this.setOptions(JSPDataObject, value);
       }

      objAttr = nsObj.getAttribute("nsimPwdRuleEnforcement");
      if (objAttr != null)
       {
         Enumeration enumeration = objAttr.getValueComponents();
         String value = enumeration.nextElement().toString();
         if (value.equals("true"))
           JSPDataObject.put("login_Verify", value);
         else
           JSPDataObject.put("login_Verify", "false");
       }
      }

    /**
     * Same mapping as show(Properties, NSObject), but it reads the strings that getData put in the
     * map.
     */
    public void show(Properties JSPDataObject, HashMap map) throws Exception
      {
      String strAttr;

      strAttr = (String)map.get("nspmConfigurationOptions");
      if (strAttr != null)
       {
         this.setOptions(JSPDataObject, strAttr);
       }

      strAttr = (String)map.get("nsimPwdRuleEnforcement");
      if (strAttr != null)
       {
         if (strAttr.equals("true"))
           JSPDataObject.put("login_Verify", strAttr);
         else
           JSPDataObject.put("login_Verify", "false");
       }
      }

    /**
     * The changes stay on nsObj. CreatePolicy calls namespace.update afterwards to write them out.
     * An empty string means delete, and a null value throws at equals.
     */
    public void store(NSObject nsObj, HashMap map) throws
      NamespaceException, SPIException, SnapinVetoException,
      ComponentCreationException
      {
        Set keys = map.keySet();
        Iterator ikeys = keys.iterator();

        ObjectEntry oe = nsObj.getObjectEntry();
        NDSNamespace namespace = (NDSNamespace) oe.getObjectType().getNamespace();

        while (ikeys.hasNext() )
          {
          String attr = (String) ikeys.next();
          String attrVal = (String) map.get(attr);

          ObjectAttribute objAttr = nsObj.getAttribute(attr);
          // An absent attribute with an empty value is left absent.
          if( objAttr == null && !attrVal.equals("") )
            {
            // A new attribute takes its definition and syntax from the namespace, because nsObj
            // has no ObjectAttribute to copy them from.
            AttributeDefinition attrDef = namespace.getAttributeDefinition(oe, attr);
            NDSSyntax syntax = (NDSSyntax)attrDef.getSyntax();
            ValueComponent val = syntax.createValueComponent(attrVal);
            objAttr = new ObjectAttribute(attrDef);
            objAttr.addComponent(val);
            nsObj.addAttribute(objAttr);
            }
          else if( objAttr != null && !attrVal.equals("") )
            {
            NDSSyntax syntax = (NDSSyntax)objAttr.getAttributeDefinition().getSyntax();
            ValueComponent val = syntax.createValueComponent(attrVal);
            // Only the first value is replaced; any further values stay as they are.
            ValueComponent oldValue = (ValueComponent)objAttr.getValueComponents().nextElement();
            objAttr.replaceComponent(oldValue, val);
            }
          else if( objAttr != null && attrVal.equals("") )
            {
            nsObj.deleteAttribute(attr);
            }
          }
        return;
      }

    private int getOptions(HttpServletRequest req, NSObject nsObj)
    {
        /* NSObject nsObj :The UI data should be compared with the existing data. */

        /* 1, Remove NMAS If Set Password */
        /* 2, Do Not Sync NDS */
        /* 4, Do Not Sync Simple Password */
        /* 16, Self Retrieval */
        /* 32, Admin Retrieval */
        /* 64, Agent Retrieval */
        /* 256, Enable Universal Password */
        /* 512, Enable Policy */

        int iret = 0;

        // Get existing data to determine the options
        String value = "0";

        ObjectAttribute objAttr = nsObj.getAttribute("nspmConfigurationOptions");
        if (objAttr != null)
        {
            Enumeration enumeration = objAttr.getValueComponents();
            value = enumeration.nextElement().toString();
        }
        // A stored value that is not numeric throws NumberFormatException before any form field is
        // read.
        iret = Integer.parseInt(value);

        String sValue = PolicyUtil.getParameter(req, "remove_NDS");
        if (sValue.equals("true")) // If checked, set flag
        {
            // Each flag is added or subtracted only when its current state differs. This works
            // like OR and AND-NOT, so a bit is never counted twice. For example, 5 with
            // sync_Simple "true" becomes 1.
            if ((iret & 1) != 1)
                iret += 1;
        }
        else   // unset
        {
            if ((iret & 1) == 1)
                iret -= 1;
        }

        sValue = PolicyUtil.getParameter(req, "sync_NDS");
        // The sync radio buttons are inverted: the value "false" sets the "do not sync" bit, and
        // any other value clears it.
        if (sValue.equals("false")) // If checked. Do NOT sync.  RadioButton behave differently from Checkbox.
        {
            if ((iret & 2) != 2)
                iret += 2;
        }
        else   // unset, If unchecked, reset flag so NDS will be sync'ed
        {
            if ((iret & 2) == 2)
                iret -= 2;
        }

        sValue = PolicyUtil.getParameter(req, "sync_Simple");
        if (sValue.equals("false")) // If checked, set flag
        {
            if ((iret & 4) != 4)
                iret += 4;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 4) == 4)
                iret -= 4;
        }

        sValue = PolicyUtil.getParameter(req, "self_Retrieval");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 16) != 16)
                iret += 16;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 16) == 16)
                iret -= 16;
        }

        sValue = PolicyUtil.getParameter(req, "admin_Retrieval");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 32) != 32)
                iret += 32;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 32) == 32)
                iret -= 32;
        }

        sValue = PolicyUtil.getParameter(req, "agent_Retrieval");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 64) != 64)
                iret += 64;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 64) == 64)
                iret -= 64;
        }

        sValue = PolicyUtil.getParameter(req, "enable_UP");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 256) != 256)
                iret += 256;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 256) == 256)
                iret -= 256;
        }

        sValue = PolicyUtil.getParameter(req, "enable_Policy");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 512) != 512)
                iret += 512;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 512) == 512)
                iret -= 512;
        }


        return iret;
    }

    /**
     * value is always "0", so the clearing branches below never change iret. They only mirror
     * getOptions(req, nsObj).
     */
    private int getOptions(HttpServletRequest req)
    {
        /* 1, Remove NMAS If Set Password */
        /* 2, Do Not Sync NDS */
        /* 4, Do Not Sync Simple Password */
        /* 16, Self Retrieval */
        /* 32, Admin Retrieval */
        /* 64, Agent Retrieval */
        /* 256, Enable Universal Password */
        /* 512, Enable Policy */

        int iret = 0;

        // No existing data, start from no options set
        String value = "0";

        iret = Integer.parseInt(value);

        String sValue = PolicyUtil.getParameter(req, "remove_NDS");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 1) != 1)
                iret += 1;
        }
        else   // unset
        {
            if ((iret & 1) == 1)
                iret -= 1;
        }

        sValue = PolicyUtil.getParameter(req, "sync_NDS");
        if (sValue.equals("false")) // If checked. Do NOT sync.  RadioButton behave differently from Checkbox.
        {
            if ((iret & 2) != 2)
                iret += 2;
        }
        else   // unset, If unchecked, reset flag so NDS will be sync'ed
        {
            if ((iret & 2) == 2)
                iret -= 2;
        }

        sValue = PolicyUtil.getParameter(req, "sync_Simple");
        if (sValue.equals("false")) // If checked, set flag
        {
            if ((iret & 4) != 4)
                iret += 4;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 4) == 4)
                iret -= 4;
        }

        sValue = PolicyUtil.getParameter(req, "self_Retrieval");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 16) != 16)
                iret += 16;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 16) == 16)
                iret -= 16;
        }

        sValue = PolicyUtil.getParameter(req, "admin_Retrieval");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 32) != 32)
                iret += 32;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 32) == 32)
                iret -= 32;
        }

        sValue = PolicyUtil.getParameter(req, "agent_Retrieval");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 64) != 64)
                iret += 64;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 64) == 64)
                iret -= 64;
        }

        sValue = PolicyUtil.getParameter(req, "enable_UP");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 256) != 256)
                iret += 256;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 256) == 256)
                iret -= 256;
        }

        sValue = PolicyUtil.getParameter(req, "enable_Policy");
        if (sValue.equals("true")) // If checked, set flag
        {
            if ((iret & 512) != 512)
                iret += 512;
        }
        else   // unset,  If unchecked, reset flag
        {
            if ((iret & 512) == 512)
                iret -= 512;
        }


        return iret;
    }

    private int getDefaultOptions()
    {
        /* Default values */

        int iret = 0;

        iret += 4; // Do Not Sync Simple Password
        iret += 16; // Self Retrieval
        iret += 64; // Agent Retrieval
        iret += 256; // Enable Universal Password
        iret += 512; // Enable Policy

        return iret;
    }

    /**
     * Bits map to page keys; the two sync keys get the inverse of their bits.
     */
    private void setOptions(Properties JSPDataObject, String value)
    {
    // Throws NumberFormatException on a non-numeric value.
    int ival = Integer.parseInt(value);
    String svalue = "true";
    boolean bUPEnabled = false;

    if ((ival & 0x100) == 0x100)  // Enable_Universal_User
    {
      JSPDataObject.put("enable_UP", svalue);
      bUPEnabled = true;
    }
    else
    {
      JSPDataObject.put("enable_UP", "false");
      bUPEnabled = false;
    }

      // When bit 0x100 is clear, only enable_UP is written. The other keys are left out of
      // JSPDataObject, so the page sees them missing or with whatever was there before.
      if(!bUPEnabled )
        return;

    if ((ival & 0x1) == 0x1)  // Remove_NMAS_On_Set_Password
    {
      JSPDataObject.put("remove_NDS", svalue);
    }
    else
    {
      JSPDataObject.put("remove_NDS", "false");
    }

    if ((ival & 0x2) == 0x2)  // Do_Not_Sync_NDS_Pwd_Set
    {
      JSPDataObject.put("sync_NDS", "false");  // reverse logic:  SyncNDS = NOT do not sync.  Needed for correct RadioButton behavior.
    }
    else
    {
      JSPDataObject.put("sync_NDS", "true");
    }

    if ((ival & 0x4) == 0x4)  // Do Not Sync Simple Pwd
    {
      JSPDataObject.put("sync_Simple", "false");  // reverse logic:  SyncSimple = NOT do not sync.  Needed for correct RadioButton behavior.
    }
    else
    {
      JSPDataObject.put("sync_Simple", "true");
    }

    if ((ival & 0x10) == 0x10)  // Enable_AP_Retrieval
    {
      JSPDataObject.put("self_Retrieval", svalue);
    }
    else
    {
      JSPDataObject.put("self_Retrieval", "false");
    }

    if ((ival & 0x20) == 0x20)  // Enable_ADMN_Retrieval
    {
      JSPDataObject.put("admin_Retrieval", svalue);
    }
    else
    {
      JSPDataObject.put("admin_Retrieval", "false");
    }

    if ((ival & 0x40) == 0x40)  // Enable_AGNT_Retrieval
    {
      JSPDataObject.put("agent_Retrieval", svalue);
    }
    else
    {
      JSPDataObject.put("agent_Retrieval", "false");
    }

    if ((ival & 0x200) == 0x200)  // Enable_Password_Policy
    {
      JSPDataObject.put("enable_Policy", svalue);
    }
    else
    {
      JSPDataObject.put("enable_Policy", "false");
    }

    }
}
