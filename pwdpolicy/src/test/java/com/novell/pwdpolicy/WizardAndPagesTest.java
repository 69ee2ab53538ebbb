/*
 * Drives the create-policy wizard and the property pages of a password policy and a challenge set
 * through HostSession, after a policy listing has created the sample objects. Each wizard line
 * names the panel being submitted in Wiz_Hidden_PanelID; the report's merge field names the next
 * panel, and request.Wiz.Error fields carry a refusal that keeps the user on the same panel. The
 * wizard keeps what earlier panels entered across lines, and stored values are checked only after
 * the summary panel has been submitted. Property pages only show values without host$apply, and
 * store them when it is given.
 */
package com.novell.pwdpolicy;

import static com.novell.pwdpolicy.HostSession.POLICIES;
import static com.novell.pwdpolicy.HostSession.SAMPLE_POLICY;
import static com.novell.pwdpolicy.HostSession.SAMPLE_TARGET;
import static com.novell.pwdpolicy.HostSession.SAMPLE_SET;
import static com.novell.pwdpolicy.HostSession.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.novell.admin.ns.StreamValue;

import org.junit.Before;
import org.junit.Test;

import standin.Directory;

/** The create-policy wizard and the property pages of a policy and a challenge set, run as the console host runs them. */
public class WizardAndPagesTest
{
    /**
     * Prefix of every wizard line; each test appends the panel name and its fields.
     */
    private static final String WIZ = "pwdpolicy.Wizard Wiz_Hidden_PanelID=pwdpolicy.";

    private HostSession session;

    @Before
    public void startSession() throws Exception
    {
        session = new HostSession();
        // Lists policies first so that the sample policy and challenge set exist.
        session.run("pwdpolicy.PolicyListTask");
    }

    @Test
    public void defaultPathCreatesThePolicyWithTheDefaults()
    {
        // With Default_Create=true the name panel goes straight to the summary, skipping the other
        // panels, and the new policy gets default values such as a minimum length of 4.
        String first = session.run("pwdpolicy.Wizard");
        String name = session.run(WIZ + "PolicyNameWiz&Input_name=Default One&Input_Desc=Made by default&Default_Create=true");
        String summary = session.run(WIZ + "PolicySummaryWiz");

        assertEquals("pwdpolicy.PolicyNameWiz", field(first, "Wiz.MergeFile"));
        assertEquals("pwdpolicy.PolicySummaryWiz", field(name, "merge"));
        assertEquals("Default One", field(name, "data.Name"));
        assertTrue(name, field(name, "data.Rules").contains("<Tag>PwdPolicy.Rules.PasswordMinimumLength</Tag><Value>4</Value>"));
        assertEquals("pwdpolicy.WizFinish", field(summary, "merge"));
        String policy = "Default One." + POLICIES;
        assertEquals("Made by default", session.stored(policy, "Description"));
        assertEquals("4", session.stored(policy, "Password Minimum Length"));
        assertEquals("852", session.stored(policy, "nspmConfigurationOptions"));
        assertTrue(session.stored(policy, "nsimForgottenAction").contains("<Enabled>false</Enabled>"));
    }

    @Test
    public void customPathThroughEveryPanelCreatesPolicySetAndAssignments() throws Exception
    {
        // Each step pairs the submitted panel with the panel expected next; the questions panel
        // returns to the choose panel, where the new set is then chosen by its '+'-encoded DN.
        String[][] steps = {
            {"PolicyNameWiz&Input_name=Custom&Input_Desc=Custom policy&Default_Create=false", "pwdpolicy.PolicyConfigWiz"},
            {"PolicyConfigWiz&enable_UP=true&enable_Policy=true&self_Retrieval=true&sync_Simple=false&login_Verify=true", "pwdpolicy.PolicyRulesWiz"},
            {"PolicyRulesWiz&Allow_Change=true&Min_Length=true&Min_Length_Param=6&Max_Length=true&Max_Length_Param=16&Exclude_List=true&Exclude_List_Param=password;secret", "pwdpolicy.PolicyForgottenWiz"},
            {"PolicyForgottenWiz&Forgotten=true", "pwdpolicy.PolicyChooseCSWiz"},
            {"PolicyChooseCSWiz&RequireCS=true&new_CS_Name=Custom Set", "pwdpolicy.PolicyQuestionsCSWiz"},
            {"PolicyQuestionsCSWiz&TotalRequired=2&RequiredQ1=Maiden name?&RequiredQ1CB=true&RequiredQ1MaxLen=40&RequiredQ1MinLen=2&RequiredQ2=First pet?",
                    "pwdpolicy.PolicyChooseCSWiz"},
            {"PolicyChooseCSWiz&RequireCS=true&challengeset_opt=Custom+Set.Password+Policies.Security", "pwdpolicy.PolicyActionCSWiz"},
            {"PolicyActionCSWiz&forgot=ChangePassword", "pwdpolicy.PolicyAssignWiz"},
            {"PolicyAssignWiz&Policy_Assign=jdoe.users.example;asmith.users.example", "pwdpolicy.PolicySummaryWiz"},
            {"PolicySummaryWiz", "pwdpolicy.WizFinish"},
        };
        // Every step must report NoError; the panel and the whole report go into the failure
        // message so that a broken step is easy to find.
        for (String[] step : steps)
        {
            String report = session.run(WIZ + step[0]);
            assertEquals(step[0], step[1], field(report, "merge"));
            assertEquals(step[0] + "\n" + report, "NoError", field(report, "request.Wiz.Error.Status"));
        }

        String policy = "Custom." + POLICIES;
        String set = "Custom Set." + POLICIES;
        assertTrue(session.stored(set, "nsimRequiredQuestions").contains("<![CDATA[Maiden name?]]>"));
        // First pet? was sent without its checkbox, so only the ticked question is stored.
        assertFalse(session.stored(set, "nsimRequiredQuestions").contains("First pet?"));
        assertEquals("6", session.stored(policy, "Password Minimum Length"));
        assertEquals("16", session.stored(policy, "nspmMaximumLength"));
        // The semicolon list is stored with one word per line, each ending in a newline.
        assertEquals("password\nsecret\n", session.stored(policy, "nspmExcludeList"));
        // The expected options value is a sum of single-bit values, one for each option set on the
        // config panel.
        assertEquals(Integer.toString(4 + 16 + 256 + 512), session.stored(policy, "nspmConfigurationOptions"));
        assertEquals("true", session.stored(policy, "nsimPwdRuleEnforcement"));
        assertEquals("<ForgottenPassword><Enabled>true</Enabled><Sequence><Authentication><![CDATA[" + set
                + "]]></Authentication><Action>ChangePassword</Action></Sequence></ForgottenPassword>", session.stored(policy, "nsimForgottenAction"));
        assertEquals(set, session.stored(policy, "nsimChallengeSetDN"));
        assertNotNull(session.stored(policy, "nsimChallengeSetGUID"));
        // The policy's nsimAssignments lists both targets in the order they were entered.
        assertEquals("[jdoe.users.example, asmith.users.example]", Directory.get().find(policy).attributes.get("nsimAssignments").toString());
        assertEquals(policy, session.stored("jdoe.users.example", "nspmPasswordPolicyDN"));
        assertEquals(policy, session.stored("asmith.users.example", "nspmPasswordPolicyDN"));
    }

    @Test
    public void createRefusedByATargetAssignedMeanwhileLeavesNoTargetPointingToThePolicy()
    {
        // Takes the custom path up to the assignment panel, then gives asmith to the sample policy
        // through its page, so the summary meets a target that was taken in the meantime.
        session.run(WIZ + "PolicyNameWiz&Input_name=Custom&Default_Create=false");
        session.run(WIZ + "PolicyConfigWiz&enable_UP=true&enable_Policy=true");
        session.run(WIZ + "PolicyRulesWiz&Allow_Change=true");
        session.run(WIZ + "PolicyForgottenWiz&Forgotten=false");
        session.run(WIZ + "PolicyAssignWiz&Policy_Assign=jdoe.users.example;asmith.users.example");
        session.run("pwdpolicy.PolicyAssignPage " + SAMPLE_TARGET + "&host$apply=true&Policy_Assign=asmith.users.example");

        String summary = session.run(WIZ + "PolicySummaryWiz");

        // The whole create is refused: jdoe, who was free, gets no policy DN, and asmith keeps the
        // sample policy.
        assertEquals("error: asmith.users.example is already assigned to the password policy " + SAMPLE_POLICY + ".", field(summary, "message"));
        assertNull(session.stored("jdoe.users.example", "nspmPasswordPolicyDN"));
        assertEquals(SAMPLE_POLICY, session.stored("asmith.users.example", "nspmPasswordPolicyDN"));
    }

    @Test
    public void wizardChecksKeepTheUserOnThePanel()
    {
        // 257 characters, longer than a description may be.
        String longDesc = "d".repeat(257);
        // Creates Other and assigns bwhite to it, so assigning bwhite in the wizard meets an
        // existing assignment.
        session.run(WIZ + "PolicyNameWiz&Input_name=Other&Default_Create=true");
        session.run(WIZ + "PolicySummaryWiz");
        session.run("pwdpolicy.PolicyAssignPage " + "eDir$target=Other." + POLICIES + "&host$apply=true&Policy_Assign=bwhite.users.example");
        // Each case holds the panel with its fields, the expected message id, and the panel the
        // user stays on.
        String[][] cases = {
            {"PolicyNameWiz&Input_name=&Default_Create=true", "PwdPolicy.Error.NoName", "pwdpolicy.PolicyNameWiz"},
            {"PolicyNameWiz&Input_name=Sample Password Policy&Default_Create=true", "PwdPolicy.Error.NameExists", "pwdpolicy.PolicyNameWiz"},
            {"PolicyNameWiz&Input_name=a.b&Default_Create=true", "PwdPolicy.Error.inValidCharacters", "pwdpolicy.PolicyNameWiz"},
            {"PolicyNameWiz&Input_name=P2&Input_Desc=" + longDesc + "&Default_Create=true", "PwdPolicy.Error.DescToLong", "pwdpolicy.PolicyNameWiz"},
            {"PolicyAssignWiz&Policy_Assign=ghost.users.example", "PwdPolicy.Assign.InvalidObjects", "pwdpolicy.PolicyAssignWiz"},
            {"PolicyAssignWiz&Policy_Assign=bwhite.users.example", "PwdPolicy.Assign.AssignError", "pwdpolicy.PolicyAssignWiz"},
            {"PolicyQuestionsCSWiz&TotalRequired=2&RequiredQ1=Pet?&RequiredQ1CB=true&RequiredQ2=PET?&RequiredQ2CB=true", "PwdPolicy.ChallengeSet.Err.DupQuestion", "pwdpolicy.PolicyQuestionsCSWiz"},
            {"PolicyQuestionsCSWiz&TotalRequired=1&RequiredQ1=Pet?&RequiredQ1CB=false", "PwdPolicy.ChallengeSet.Err.NoQuestion", "pwdpolicy.PolicyQuestionsCSWiz"},
        };
        for (String[] c : cases)
        {
            String report = session.run(WIZ + c[0]);
            assertEquals(c[0], c[1], field(report, "request.Wiz.Error.ErrorMsgID"));
            assertEquals(c[0], c[2], field(report, "merge"));
        }
        // The refusal also fills a patch value naming the user and the policy that already holds
        // it.
        assertTrue(field(session.run(WIZ + "PolicyAssignWiz&Policy_Assign=bwhite.users.example"), "request.Wiz.Error.Patch.0")
                .contains("bwhite.users.example is already assigned to the password policy Other." + POLICIES));
        // None of the refused names may have been created.
        assertTrue(!session.exists("P2." + POLICIES) && !session.exists("a.b." + POLICIES));
    }

    @Test
    public void backReturnsToThePanelBeforeWithWhatWasEnteredAndCloseEndsTheTask()
    {
        // The description entered here must survive every Back step, checked as
        // request.Input_Desc.
        session.run(WIZ + "PolicyNameWiz&Input_name=Custom&Input_Desc=Kept&Default_Create=false");
        session.run(WIZ + "PolicyConfigWiz&enable_UP=true&enable_Policy=true");
        // Back from each panel, with the panel it returns to; Back from both the questions panel
        // and the action panel lands on the choose panel.
        String[][] backs = {
            {"PolicyConfigWiz&enable_UP=true&enable_Policy=true", "pwdpolicy.PolicyNameWiz"},
            {"PolicyRulesWiz&Min_Length=true&Min_Length_Param=9", "pwdpolicy.PolicyConfigWiz"},
            {"PolicyForgottenWiz&Forgotten=true", "pwdpolicy.PolicyRulesWiz"},
            {"PolicyChooseCSWiz&RequireCS=true", "pwdpolicy.PolicyForgottenWiz"},
            {"PolicyQuestionsCSWiz&TotalRequired=1&RequiredQ1=Pet?&RequiredQ1CB=true", "pwdpolicy.PolicyChooseCSWiz"},
            {"PolicyActionCSWiz&forgot=ChangePassword", "pwdpolicy.PolicyChooseCSWiz"},
            {"PolicyAssignWiz&Policy_Assign=", "pwdpolicy.PolicyActionCSWiz"},
            {"PolicySummaryWiz", "pwdpolicy.PolicyAssignWiz"},
            {"WizFinish", "pwdpolicy.PolicySummaryWiz"},
        };
        for (String[] back : backs)
        {
            String report = session.run(WIZ + back[0] + "&Wiz_Hidden_PB_Navigation=WizPB_Back");
            assertEquals(back[0], back[1], field(report, "merge"));
            assertEquals(back[0], "Kept", field(report, "request.Input_Desc"));
        }
        // Back keeps values from other panels too: the minimum length 9 comes back as data, and
        // forgot=ChangePassword from the action panel is still in the request.
        String rulesBack = session.run(WIZ + "PolicyRulesWiz&Min_Length=true&Min_Length_Param=9&Wiz_Hidden_PB_Navigation=WizPB_Back");
        assertEquals("9", field(rulesBack, "data.Min_Length_Param"));
        assertEquals("ChangePassword", field(rulesBack, "request.forgot"));

        // Close ends the task: the report says closed and names no next panel.
        String closed = session.run(WIZ + "PolicyRulesWiz&Wiz_Hidden_PB_Navigation=WizPB_Close");
        assertEquals("true", field(closed, "closed"));
        assertNull(field(closed, "merge"));
    }

    @Test
    public void wizRpcAnswersTrue()
    {
        assertEquals("true", field(session.run("pwdpolicy.WizRPC"), "result"));
    }

    @Test
    public void profilePageShowsTheSummaryAndAppliesADescription()
    {
        // Without host$apply the page only shows the summary; with it the description is stored
        // and the report's page field reads applied.
        String shown = session.run("pwdpolicy.PolicyProfilePage " + SAMPLE_TARGET);
        String applied = session.run("pwdpolicy.PolicyProfilePage " + SAMPLE_TARGET + "&host$apply=true&Input_Desc=New words");

        assertEquals("Sample Password Policy", field(shown, "data.Name"));
        assertEquals("true", field(shown, "data.editDesc"));
        assertTrue(shown, field(shown, "data.Rules").contains("<Tag>PwdPolicy.Rules.MaximumLength</Tag><Value>12</Value>"));
        assertEquals("applied", field(applied, "page"));
        assertEquals("New words", session.stored(SAMPLE_POLICY, "Description"));
    }

    @Test
    public void rulesPageAppliesRulesAndStoresAndClearsTheExcludeList() throws Exception
    {
        // The base line ends in Exclude_List= so that each use appends true or false.
        String rules = "pwdpolicy.PolicyRulesPage " + SAMPLE_TARGET + "&host$apply=true&Allow_Change=true&Min_Length=true&Min_Length_Param=8"
                + "&Exclude_List_Param=password;secret&Exclude_List=";
        // Sent without enable_UP and enable_Policy, this apply leaves the stored minimum length at
        // 4 even though it asks for 7.
        session.run(rules.replace("&Min_Length_Param=8", "&Min_Length_Param=7") + "true");
        assertEquals("4", session.stored(SAMPLE_POLICY, "Password Minimum Length"));

        session.run(rules + "true&enable_UP=true&enable_Policy=true");
        assertEquals("8", session.stored(SAMPLE_POLICY, "Password Minimum Length"));
        // Reads the raw attribute through the host's namespace: the exclude list is held as a
        // stream value with one word per line, not as a plain string.
        Object excluded = session.host.namespace().getAttribute(session.host.namespace().getObjectEntry(SAMPLE_POLICY), "nspmExcludeList")
                .getValueComponents().nextElement();
        assertTrue(excluded instanceof StreamValue);
        assertEquals("password\nsecret\n", new String(((StreamValue)excluded).getValue().readAllBytes(), "UTF-8"));
        // Showing the page joins the stored words with semicolons again.
        String shown = session.run("pwdpolicy.PolicyRulesPage " + SAMPLE_TARGET);
        assertEquals("password;secret", field(shown, "data.Exclude_List_Param"));
        assertEquals("true", field(shown, "data.Exclude_List"));

        // Exclude_List=false removes the attribute altogether.
        session.run(rules + "false&enable_UP=true&enable_Policy=true");
        assertNull(session.stored(SAMPLE_POLICY, "nspmExcludeList"));
    }

    @Test
    public void forgotPageAppliesAChallengeSetAndRefusesChangePasswordWithoutOne()
    {
        // ChangePassword without a required challenge set is refused, and no challenge-set GUID is
        // stored.
        String shown = session.run("pwdpolicy.PolicyForgotPage " + SAMPLE_TARGET);
        String refused = session.run("pwdpolicy.PolicyForgotPage " + SAMPLE_TARGET + "&host$apply=true&Forgotten=true&RequireCS=false&forgot=ChangePassword");
        assertNull(session.stored(SAMPLE_POLICY, "nsimChallengeSetGUID"));
        String applied = session.run("pwdpolicy.PolicyForgotPage " + SAMPLE_TARGET
                + "&host$apply=true&Forgotten=true&RequireCS=true&forgot=ChangePassword&challengeset_opt=Sample+Challenge+Set.Password+Policies.Security");
        String again = session.run("pwdpolicy.PolicyForgotPage " + SAMPLE_TARGET);

        assertEquals("false", field(shown, "data.Forgotten"));
        // With no set chosen the selector shows None, while data.results still lists the sets to
        // pick from.
        assertEquals("None", field(shown, "data.challengeset_opt"));
        assertTrue(shown, field(shown, "data.results").contains("Sample+Challenge+Set.Password+Policies.Security"));
        assertEquals("error: Changing the password as the forgotten password action needs a challenge set.", field(refused, "message"));
        assertEquals("applied", field(applied, "page"));
        assertEquals(SAMPLE_SET, session.stored(SAMPLE_POLICY, "nsimChallengeSetDN"));
        assertNotNull(session.stored(SAMPLE_POLICY, "nsimChallengeSetGUID"));
        assertEquals("true", field(again, "data.RequireCS"));
        assertEquals("ChangePassword", field(again, "data.forgot"));
        // The shown choice is the '+'-encoded DN, in the form the selector submits.
        assertEquals("Sample+Challenge+Set.Password+Policies.Security", field(again, "data.challengeset_opt"));
    }

    @Test
    public void configPageShowsTheOptionsAndStoresChangedOnesAsBits()
    {
        // The sample policy's options as the page first shows them, before any apply.
        String shown = session.run("pwdpolicy.PolicyConfigPage " + SAMPLE_TARGET);
        session.run("pwdpolicy.PolicyConfigPage " + SAMPLE_TARGET + "&host$apply=true&enable_UP=true&enable_Policy=true&admin_Retrieval=true&sync_NDS=false&login_Verify=true");
        // Deleting the Simple Password login method object makes the page raise its warning, which
        // is false while the object exists.
        Directory.get().delete("Simple Password.Authorized Login Methods.Security");
        String withoutSimple = session.run("pwdpolicy.PolicyConfigPage " + SAMPLE_TARGET);

        assertEquals("true", field(shown, "data.enable_UP"));
        assertEquals("false", field(shown, "data.sync_Simple"));
        assertEquals("true", field(shown, "data.agent_Retrieval"));
        assertEquals("false", field(shown, "data.SimplePwdWarning"));
        // Stored as a sum of single-bit values for the options applied above.
        assertEquals(Integer.toString(2 + 32 + 256 + 512), session.stored(SAMPLE_POLICY, "nspmConfigurationOptions"));
        assertEquals("true", session.stored(SAMPLE_POLICY, "nsimPwdRuleEnforcement"));
        assertEquals("true", field(withoutSimple, "data.SimplePwdWarning"));
        assertEquals("true", field(withoutSimple, "data.admin_Retrieval"));
    }

    @Test
    public void assignPageAppliesAssignmentsAndRefusesUnknownAndTakenObjects()
    {
        session.run(WIZ + "PolicyNameWiz&Input_name=Other&Default_Create=true");
        session.run(WIZ + "PolicySummaryWiz");
        String assign = "pwdpolicy.PolicyAssignPage " + SAMPLE_TARGET + "&host$apply=true&Policy_Assign=";

        // Assigns two users, then applies asmith alone: the second apply replaces the list, so
        // jdoe loses the policy DN.
        session.run(assign + "jdoe.users.example;asmith.users.example");
        String shown = session.run("pwdpolicy.PolicyAssignPage " + SAMPLE_TARGET);
        session.run(assign + "asmith.users.example");
        String unknown = session.run(assign + "ghost.users.example");
        // asmith already belongs to the sample policy, so Other's page refuses it and Other gets
        // no assignments.
        String taken = session.run("pwdpolicy.PolicyAssignPage eDir$target=Other." + POLICIES + "&host$apply=true&Policy_Assign=asmith.users.example");

        assertEquals("jdoe.users.example;asmith.users.example", field(shown, "data.Policy_Assign"));
        assertNull(session.stored("jdoe.users.example", "nspmPasswordPolicyDN"));
        assertEquals(SAMPLE_POLICY, session.stored("asmith.users.example", "nspmPasswordPolicyDN"));
        assertEquals("[asmith.users.example]", Directory.get().find(SAMPLE_POLICY).attributes.get("nsimAssignments").toString());
        assertTrue(unknown, field(unknown, "message").startsWith("error: Assignments: Some objects to assign do not exist: The object ghost.users.example does not exist."));
        assertTrue(taken, field(taken, "message").contains("asmith.users.example is already assigned to the password policy " + SAMPLE_POLICY));
        assertNull(session.stored("Other." + POLICIES, "nsimAssignments"));
    }

    @Test
    public void challengeSetPageAppliesQuestionsAndRenewsTheGuidOfItsPolicies() throws Exception
    {
        session.run("pwdpolicy.PolicyForgotPage " + SAMPLE_TARGET
                + "&host$apply=true&Forgotten=true&RequireCS=true&forgot=ChangePassword&challengeset_opt=Sample+Challenge+Set.Password+Policies.Security");
        // Records the policy's GUID so the test can show that editing the set renews it.
        String guid = session.stored(SAMPLE_POLICY, "nsimChallengeSetGUID");
        // Random_Num=0 and the apply flag are shared by the three edits below; each edit adds only
        // its required questions.
        String page = "pwdpolicy.ModifyChallengeSet eDir$target=" + SAMPLE_SET + "&host$apply=true&Random_Num=0&";
        Thread.sleep(5);

        String shown = session.run("pwdpolicy.ModifyChallengeSet eDir$target=" + SAMPLE_SET);
        String applied = session.run(page + "TotalRequired=1&RequiredQ1=Edited?&RequiredQ1MaxLen=50&RequiredQ1MinLen=3");
        // Two questions that differ only in case, or one empty question, are refused, and the
        // stored questions stay as the first edit left them.
        String repeated = session.run(page + "TotalRequired=2&RequiredQ1=Same?&RequiredQ2=same?");
        String none = session.run(page + "TotalRequired=1&RequiredQ1=");

        assertTrue(shown, field(shown, "data.Required_Questions").contains("What is your favorite color?"));
        assertEquals("applied", field(applied, "page"));
        assertEquals("<RequiredQuestions><AdminDefined><Question MaxLength=\"50\" MinLength=\"3\"><![CDATA[Edited?]]></Question></AdminDefined></RequiredQuestions>",
                session.stored(SAMPLE_SET, "nsimRequiredQuestions"));
        assertNotEquals(guid, session.stored(SAMPLE_POLICY, "nsimChallengeSetGUID"));
        assertEquals("error: Error: The same question is listed more than once.", field(repeated, "message"));
        assertEquals("error: Error: A challenge set needs at least one question.", field(none, "message"));
        assertTrue(session.stored(SAMPLE_SET, "nsimRequiredQuestions").contains("Edited?"));
    }
}
