/*
 * Covers the password-policy list task and the challenge-set list and create tasks, sent as
 * console lines on a fresh HostSession. Results are checked in three places: report fields, values
 * stored on directory objects, and sometimes the raw tree file. The first policy listing creates
 * the default objects, so tests that touch policies or sets run it first. Refused create requests
 * must leave no object behind, and a delete is checked against the list that the same reply shows.
 */
package com.novell.pwdpolicy;

import static com.novell.pwdpolicy.HostSession.POLICIES;
import static com.novell.pwdpolicy.HostSession.SAMPLE_POLICY;
import static com.novell.pwdpolicy.HostSession.SAMPLE_SET;
import static com.novell.pwdpolicy.HostSession.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** The policy and challenge-set lists, create and delete, run as the console host runs them. */
public class PolicyListsTest
{
    /**
     * Form fields for one ticked required question with length limits 3 to 30; tests append them
     * so the question checks pass and only the part under test can fail.
     */
    private static final String CHECKED_Q1 = "TotalRequired=1&RequiredQ1=Q one?&RequiredQ1CB=true&RequiredQ1MaxLen=30&RequiredQ1MinLen=3";

    private HostSession session;

    @Before
    public void startSession() throws Exception
    {
        session = new HostSession();
    }

    @Test
    public void firstPolicyListingCreatesTheDefaultsAndTheNextCreatesNothing() throws Exception
    {
        // The first listing creates the sample policy, its challenge set and the Password Policies
        // container; the tree file is read raw to check the container's public ACL lines.
        String first = session.run("pwdpolicy.PolicyListTask");

        // Names and DNs are wrapped in CDATA, and spaces in the DN are encoded as '+'.
        assertEquals("<PasswordPolicies><object><name><![CDATA[Sample Password Policy]]></name><DN><![CDATA["
                + "Sample+Password+Policy.Password+Policies.Security]]></DN></object></PasswordPolicies>", field(first, "data.results"));
        assertTrue(Files.readString(session.tree).contains("[" + POLICIES + "]\nACL=[Entry Rights]#[Public]#1\nACL=[All Attributes Rights]#[Public]#3\n"));
        assertTrue(session.stored(SAMPLE_SET, "nsimRequiredQuestions").contains("What is your favorite color?"));
        assertEquals("4", session.stored(SAMPLE_POLICY, "Password Minimum Length"));
        assertEquals("852", session.stored(SAMPLE_POLICY, "nspmConfigurationOptions"));
        assertTrue(session.stored(SAMPLE_POLICY, "nsimForgottenAction").startsWith("<ForgottenPassword><Enabled>false"));

        // Snapshot taken before the second listing: equal file contents show that the second run
        // writes nothing, not only that it lists the same result.
        String saved = Files.readString(session.tree);
        String second = session.run("pwdpolicy.PolicyListTask");
        assertEquals(field(first, "data.results"), field(second, "data.results"));
        assertEquals(saved, Files.readString(session.tree));
    }

    @Test
    public void deletingAPolicyListsTheRest()
    {
        session.run("pwdpolicy.PolicyListTask");

        // The option value is the '+'-encoded DN the list produced; the reply lists what remains,
        // here nothing.
        String deleted = session.run("pwdpolicy.PolicyListTask nextState=doDeletePolicy&PolicyListOptions=Sample+Password+Policy.Password+Policies.Security");
        // A policy that does not exist sends the report to the generic error page.
        String unknown = session.run("pwdpolicy.PolicyListTask nextState=doDeletePolicy&PolicyListOptions=Nope.Password+Policies.Security");

        assertEquals("<PasswordPolicies></PasswordPolicies>", field(deleted, "data.results"));
        assertFalse(session.exists(SAMPLE_POLICY));
        assertEquals("dev/GenErr.jsp", field(unknown, "stylesheet"));
        assertTrue(unknown, field(unknown, "message").startsWith("error: Password Policies: No such object: Nope.Password Policies.Security"));
    }

    @Test
    public void challengeSetListHandsOverToTheCreateTaskWhichCreatesTheSet()
    {
        String list = session.run("pwdpolicy.PolicyListCSTask");
        String create = session.run("pwdpolicy.PolicyListCSTask nextState=newCS");
        // The random question is unticked, so the set gets an empty random list, while the ticked
        // required question is stored with its limits.
        String created = session.run("pwdpolicy.PolicyCreateCSTask nextState=createCS&new_CS_Name=CS2&" + CHECKED_Q1
                + "&TotalRandom=1&RandomQ1=Not this one?&RandomQ1CB=false");

        assertTrue(list, field(list, "data.results").contains("<DN><![CDATA[Sample+Challenge+Set.Password+Policies.Security]]></DN>"));
        // shown names the task whose page is displayed: newCS hands over to the create task, and a
        // successful create hands back to the list.
        assertEquals("pwdpolicy.PolicyCreateCSTask", field(create, "shown"));
        assertTrue(create, field(create, "data.Required_Questions").contains("What is your favorite color?"));
        assertEquals("pwdpolicy.PolicyListCSTask", field(created, "shown"));
        assertTrue(created, field(created, "data.results").contains("<name><![CDATA[CS2]]></name>"));
        assertEquals("<RequiredQuestions><AdminDefined><Question MaxLength=\"30\" MinLength=\"3\"><![CDATA[Q one?]]></Question></AdminDefined></RequiredQuestions>",
                session.stored("CS2." + POLICIES, "nsimRequiredQuestions"));
        assertEquals("<RandomQuestions><AdminDefined></AdminDefined></RandomQuestions>", session.stored("CS2." + POLICIES, "nsimRandomQuestions"));
    }

    @Test
    public void createChallengeSetRefusesBadInputAndCreatesNothing()
    {
        session.run("pwdpolicy.PolicyListCSTask");
        // Each case pairs a form with its expected message id: empty name, existing name, a dot in
        // the name, no ticked question, and two questions that differ only in case.
        String[][] cases = {
            {"new_CS_Name=&" + CHECKED_Q1, "PwdPolicy.ChallengeSet.Err.NoName"},
            {"new_CS_Name=Sample Challenge Set&" + CHECKED_Q1, "PwdPolicy.Error.NameExists"},
            {"new_CS_Name=a.b&" + CHECKED_Q1, "PwdPolicy.Error.inValidCharacters"},
            {"new_CS_Name=CS2&TotalRequired=1&RequiredQ1=Q one?&RequiredQ1CB=false", "PwdPolicy.ChallengeSet.Err.NoQuestion"},
            {"new_CS_Name=CS2&TotalRequired=2&RequiredQ1=Q one?&RequiredQ1CB=true&RequiredQ2=q ONE?&RequiredQ2CB=true", "PwdPolicy.ChallengeSet.Err.DupQuestion"},
        };
        for (String[] c : cases)
        {
            String report = session.run("pwdpolicy.PolicyCreateCSTask nextState=createCS&" + c[0]);
            assertEquals(c[0], c[1], field(report, "data.ErrorMsgId"));
            assertEquals(c[0], "pwdpolicy/PolicyCreateCSTask.jsp", field(report, "stylesheet"));
        }
        // None of the cases may have created an object, including one for the dotted name.
        assertFalse(session.exists("CS2." + POLICIES));
        assertFalse(session.exists("a.b." + POLICIES));

        // nextState=apply adds the new question to the form and shows the page again without
        // creating the set; the added random question comes back ticked.
        String applied = session.run("pwdpolicy.PolicyCreateCSTask nextState=apply&new_CS_Name=CS2&" + CHECKED_Q1
                + "&NewQType=Random&NewQuestion=New q?&NewQMaxLen=20&NewQMinLen=2");
        assertEquals("<RandomQuestions><AdminDefined><Question MaxLength=\"20\" MinLength=\"2\" Checked=\"true\"><![CDATA[New q?]]></Question></AdminDefined></RandomQuestions>",
                field(applied, "data.Random_Questions"));
        assertEquals("CS2", field(applied, "data.new_CS_Name"));
        assertFalse(session.exists("CS2." + POLICIES));
    }

    @Test
    public void deletingAChallengeSetIsRefusedWhileAPolicyNamesIt()
    {
        session.run("pwdpolicy.PolicyListTask");
        session.run("pwdpolicy.PolicyListCSTask nextState=newCS");
        session.run("pwdpolicy.PolicyCreateCSTask nextState=createCS&new_CS_Name=CS2&" + CHECKED_Q1);
        // Makes the sample policy use the sample set, so that set is in use when it is deleted.
        session.run("pwdpolicy.PolicyForgotPage eDir$target=" + SAMPLE_POLICY
                + "&host$apply=true&Forgotten=true&RequireCS=true&forgot=ChangePassword&challengeset_opt=Sample+Challenge+Set.Password+Policies.Security");

        // Deleting the set in use is refused with the policy's name, while the unused CS2 is
        // deleted and the list then shows only the sample set.
        String refused = session.run("pwdpolicy.PolicyListCSTask nextState=doDeleteCS&challengeset_opt=Sample+Challenge+Set.Password+Policies.Security");
        String deleted = session.run("pwdpolicy.PolicyListCSTask nextState=doDeleteCS&challengeset_opt=CS2.Password+Policies.Security");

        assertEquals("error: Password Policies: The challenge set is used by the password policy Sample Password Policy and cannot be deleted.",
                field(refused, "message"));
        assertTrue(session.exists(SAMPLE_SET));
        assertFalse(session.exists("CS2." + POLICIES));
        assertEquals("<ChallengeSets><object><name><![CDATA[Sample Challenge Set]]></name><DN><![CDATA[Sample+Challenge+Set.Password+Policies.Security]]></DN></object></ChallengeSets>",
                field(deleted, "data.results"));
    }

    @Test
    public void editingAChallengeSetOpensItsPage()
    {
        session.run("pwdpolicy.PolicyListCSTask");

        // editCS hands over to the challenge-set page with that set's questions; the sample set
        // has no random questions, so Random_Num is 0.
        String report = session.run("pwdpolicy.PolicyListCSTask nextState=editCS&eDir$target=" + SAMPLE_SET);

        assertEquals("pwdpolicy.ModifyChallengeSet", field(report, "shown"));
        assertEquals("shown", field(report, "page"));
        assertTrue(report, field(report, "data.Required_Questions").contains("What is your favorite color?"));
        assertEquals("0", field(report, "data.Random_Num"));
    }

    @Test
    public void questionsPageEchoesTheQuestionAndRefusesUnknownStates()
    {
        // edit echoes the submitted fields back as data, no state starts at initialState with
        // nothing echoed, and any other state is refused with a message that names it.
        String edit = session.run("pwdpolicy.PolicyQuestions nextState=edit&Question=Pet?&QType=Random&Min_Length=2");
        String first = session.run("pwdpolicy.PolicyQuestions");
        String bogus = session.run("pwdpolicy.PolicyQuestions nextState=bogus");

        assertEquals("Pet?", field(edit, "data.Question"));
        assertEquals("Random", field(edit, "data.QType"));
        assertEquals("2", field(edit, "data.Min_Length"));
        assertEquals("initialState", field(first, "data.nextState"));
        assertNull(field(first, "data.Question"));
        assertEquals("error: Task received invalid nextState:bogus", field(bogus, "message"));
    }
}
