/*
 * Creates one password policy object under the Password Policies.Security container from wizard
 * state held in a WizPanelInfo. The constructor captures the name, description and default flag
 * and loads the resource bundle, and execute then runs the creation. A default policy is filled
 * from the getDefaultData maps of the rules, forgotten-password and configuration helpers. A
 * custom policy is filled from maps the wizard panels left in the session cache, optionally
 * creating or linking a challenge set. Failures during creation are reported on the panel info or
 * task context instead of being thrown from execute.
 */
package com.novell.pwdpolicy;

import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.utils.Utils;
import com.novell.pwdpolicy.wiz.WizPanelInfo;

import java.util.HashMap;
import java.util.ResourceBundle;

 /* This class gets called to create the password Policy.
  */

public class CreatePolicy
  {
    public CreatePolicy(String name, String desc, String sdefault, WizPanelInfo pi)
      {
      m_pi = pi;
      m_name = name;
      m_desc = desc;
      // Boolean(String) is true only for "true" in any letter case; any other text, including
      // null, selects the custom branch.
      m_bDefault = new Boolean(sdefault).booleanValue();

      if (m_res == null)
        {
          // The bundle follows the task context's locale and is handed to PolicyUtil.createObject
          // whenever an object is created.
          m_res = ResourceBundle.getBundle("com.novell.pwdpolicy.PolicyResources",
                  pi.m_taskContext.getLocale());
        }
      }

    public void execute() throws Exception
      {
      doCreatePolicy();
      }

    private void doCreatePolicy()
      {
      try
       {
       AuthenticationBroker broker = m_pi.m_authBroker;
       ObjectEntry treeOE = (ObjectEntry) broker.getAPIObject("NDSNamespace");
       NDSNamespace namespace = (NDSNamespace) treeOE.getNamespace();
       // Policies are always created in this fixed container, looked up relative to the tree
       // entry; a null result means it was not found.
       ObjectEntry contextOE = namespace.getObjectEntry(treeOE, "Password Policies.Security");

       if (contextOE == null)
         {
         // Records the error on the panel info and stops before any object is created.
         m_pi.setError("-1", "Create.ContainerNotFound");
       return;
         }

       // Check if currentContext is indeed a password policy container.
       String type = contextOE.getObjectType().getName();
       // Guards against an object with that name that is not a password policy container.
       if (!type.equals("nspmPasswordPolicyContainer"))
         {
       m_pi.setError("-1", "Create.NotAContainer");
       return;
         }

       // Creates the nspmPasswordPolicy object with CN as naming attribute; every map below is
       // stored onto this nsObj.
       NSObject nsObj = PolicyUtil.createObject(contextOE, m_name,
            "nspmPasswordPolicy", "CN", namespace, m_res);

       RulesMap rules = new RulesMap(m_pi.m_taskContext);
       ForgotMap forgot = new ForgotMap();
       ChallengeMap challenge = new ChallengeMap();
       Assignments assign = new Assignments(m_pi.m_taskContext);
       ConfigMap config = new ConfigMap();
       HashMap map = null;

       // Create the default password policy
       if (m_bDefault)
      {
      map = (HashMap)rules.getDefaultData();
      map.put("Description", m_desc);
      rules.store(nsObj,map);

      map = (HashMap)forgot.getDefaultData();
      forgot.store(nsObj, map);

      // Load into ConfigMap
      map = (HashMap)config.getDefaultData();
      // The default config map holds options 4+16+64+256+512 = 852 and rule enforcement false;
      // store adds absent attributes, replaces the first value of existing ones, and deletes those
      // whose value is empty.
      config.store(nsObj,map);

      // write out the object
      namespace.update(nsObj);
      }
         else  // create a custom policy
      {
      // The RulesMap, ConfigMap and Policy_Assign cache entries are cast directly, so the wizard
      // must have cached them before execute runs.
      map = (HashMap)m_pi.m_sessionCache.get("RulesMap");
      map.put("Description", m_desc);
      rules.store(nsObj, map);

      String sForgot = PolicyUtil.get(m_pi.m_sessionCache, "Forgotten");
      // Forgotten-password settings are written from the wizard only when Forgotten is true;
      // otherwise the forgot defaults are stored.
      if (sForgot.equals("true"))
         {
         String sRequireCS = PolicyUtil.get(m_pi.m_sessionCache, "RequireCS");

            // dropdown ExRef list
         String sChallenge = PolicyUtil.get(m_pi.m_sessionCache, "challengeset_opt");
         // Stays None unless a challenge set is created or chosen; it is the DN written into the
         // forgotten-password data.
         String sDN = "None";

            // Forgot Action combo
         String sAction = PolicyUtil.get(m_pi.m_sessionCache, "forgot");

         NSObject nsCSObj = null;

         if (sRequireCS.equals("true"))
            {
            String sCSName = PolicyUtil.get(m_pi.m_sessionCache, "new_CS_Name");
            // A non-empty new_CS_Name asks for a new challenge set in the same container; an empty
            // one means the dropdown choice is used.
            if (!sCSName.equals(""))  // create new Set
               {
               nsCSObj = PolicyUtil.createObject(contextOE, sCSName,
                  "nsimChallengeSet", "CN", namespace, m_res);

         // create the challenge question/answer

               if (m_pi.m_sessionCache.get("RealChallengeMap") != null)
                  {
                  // Questions entered in the wizard take priority over the locale's default
                  // challenge data.
                  map = (HashMap)m_pi.m_sessionCache.get("RealChallengeMap");
                  }
               else
                  {
                  // provide initialized values for the challenge map
                  ResourceBundle res = ResourceBundle.getBundle(
                     "com.novell.pwdpolicy.PolicyResources", m_pi.m_taskContext.getLocale());
                  map = (HashMap) challenge.getDefaultData(res);
                  }

               if (nsCSObj != null)
                  {
                  // store the challenge set

                  challenge.store(nsCSObj, map);
                  ObjectEntry oe = nsCSObj.getObjectEntry();
                  // The new set's unrooted name becomes the DN the policy refers to.
                  sDN = namespace.getUnrootedName(oe);
                  }
               }

            else // challenge set drop down
               {
               // The dropdown value is URL-encoded, so it is decoded as UTF-8 before the existing
               // set is looked up; a null result falls back to None below.
               sDN = Utils.urlDecode(sChallenge, "UTF-8");
               nsCSObj = challenge.getNSObject(m_pi.m_taskContext, sDN);

               }

            if (nsCSObj != null)  // challenge set drop down or new challenge set
               {
               map = (HashMap)forgot.getData(sForgot, sDN, sAction);
               forgot.store(nsObj,map);

               // Wrapped in a one-element array because writeGUID takes an array of objects.
               NSObject[] nsObjPolicy = new NSObject[1];
               nsObjPolicy[0] = nsObj;

               if (nsObjPolicy != null)
                  {
                  // also write GUID
                  PolicyUtil.writeGUID(nsObjPolicy);
                  }


               }
            else  // no challenge set
               {
               map = (HashMap)forgot.getData(sForgot, "None", sAction);
               forgot.store(nsObj, map);
               }

            }
         else  // No Q/A set required
            {
              map = (HashMap)forgot.getData(sForgot, "None", sAction);
              forgot.store(nsObj, map);
            }

          } // forgot == true
         else // Forgot == false
            {
            map = (HashMap)forgot.getDefaultData();
            forgot.store(nsObj, map);
            }

         // assignments

         String[] attrVals = (String[])m_pi.m_sessionCache.get("Policy_Assign");
         // Stores the assignment list cached under Policy_Assign.
         assign.store(nsObj, attrVals);

         // Load into ConfigMap
         map = (HashMap)m_pi.m_sessionCache.get("ConfigMap");
         config.store(nsObj,map);

         // write everything out

         namespace.update(nsObj);

         }   // else statement
    }
       catch (Exception e)
    {
      // Exceptions from lookup, creation or storing are reported through the task context and go
      // no further, so execute returns normally.
      eMFrameUtils.setErrorMessage(e, m_pi.m_taskContext);
      return;
    }

      }

    WizPanelInfo m_pi;

    String m_name;
    String m_desc;
    boolean m_bDefault = false;

    ResourceBundle m_res = null;
  }
