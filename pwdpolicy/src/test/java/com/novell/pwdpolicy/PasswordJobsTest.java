/*
 * Exercises the password jobs through a HostSession console: which policy applies to a user, the
 * multi-step set-password task, the rules XML for the forgotten-password pages, a secure LDAP
 * context and the error-code localizer. Each test starts from a fresh tree copy in which the
 * sample policy is assigned to jdoe, while bwhite has no policy. Console lines go through run,
 * report lines are read back with field, and stored reads values from the saved tree. Steps inside
 * a test share the host's session, so their order matters: in the set-password flow, showRules
 * picks the user that savePassword then acts on.
 */
package com.novell.pwdpolicy;

import static com.novell.pwdpolicy.HostSession.SAMPLE_POLICY;
import static com.novell.pwdpolicy.HostSession.SAMPLE_TARGET;
import static com.novell.pwdpolicy.HostSession.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.novell.forgotpassword.NMASErrorCodeLocalizer;
import com.novell.forgotpassword.XMLRulesUtil;
import com.novell.nps.authentication.PortalConnection;
import com.novell.security.nmas.mgmt.NMASPwdException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.naming.ldap.LdapContext;
import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;

/** Set a password against the policy, view a user's policy, and the forgotten-password helpers. */
public class PasswordJobsTest
{
    /**
     * English bundle used by the XMLRulesUtil and localizer checks; the labels and messages
     * expected below are its English texts.
     */
    private static final ResourceBundle FORGOTTEN = ResourceBundle.getBundle("com.novell.forgotpassword.forgottenresources", Locale.ENGLISH);

    private HostSession session;

    /** The sample policy assigned to jdoe; bwhite has none. */
    @Before
    public void assignTheSamplePolicy() throws Exception
    {
        // The policy listing runs first because its first run creates the sample policy that the
        // assign line then targets.
        session = new HostSession();
        session.run("pwdpolicy.PolicyListTask");
        session.run("pwdpolicy.PolicyAssignPage " + SAMPLE_TARGET + "&host$apply=true&Policy_Assign=jdoe.users.example");
    }

    @Test
    public void viewUserPolicyShowsTheUsersPolicy()
    {
        String choose = session.run("pwdpolicy.ViewUserPolicy");
        String assigned = session.run("pwdpolicy.ViewUserPolicy eDir$target=jdoe.users.example");
        String none = session.run("pwdpolicy.ViewUserPolicy eDir$target=bwhite.users.example");
        // An unknown user switches the report to the generic error page instead of the user-policy
        // page.
        String unknown = session.run("pwdpolicy.ViewUserPolicy eDir$target=ghost.users.example");

        assertEquals("pwdpolicy/ViewUserPolicyTC.jsp", field(choose, "stylesheet"));
        assertEquals("true", field(choose, "result"));
        assertEquals("jdoe", field(assigned, "data.User"));
        assertEquals(SAMPLE_POLICY, field(assigned, "data.PasswordPolicy"));
        assertEquals("jdoe.users.example.EXAMPLE-TREE", field(assigned, "data.ViewUserPolicyTargetDN"));
        // A user without any policy gets the marker value NO_POLICY_ASSIGNED rather than a missing
        // field.
        assertEquals("NO_POLICY_ASSIGNED", field(none, "data.PasswordPolicy"));
        assertEquals("dev/GenErr.jsp", field(unknown, "stylesheet"));
        assertTrue(unknown, field(unknown, "message").startsWith("error: The user was not found.: No such object: ghost.users.example"));
    }

    @Test
    public void setPasswordChecksThePolicyAndStoresAGoodPassword()
    {
        // The three lines form one flow: the first shows the user chooser, showRules selects jdoe
        // and shows that user's policy rules, and savePassword sets the password for the user
        // chosen there; newpass9 has 8 characters, above the minimum of 4.
        String first = session.run("pwdpolicy.AdvancedSetPassword");
        String rules = session.run("pwdpolicy.AdvancedSetPassword nextState=showRules&userDN=jdoe.users.example");
        String good = session.run("pwdpolicy.AdvancedSetPassword nextState=savePassword&PasswordField1=newpass9&PasswordField2=newpass9");

        assertEquals("pwdpolicy/SetPass1.jsp", field(first, "stylesheet"));
        assertEquals("pwdpolicy/SetPass2.jsp", field(rules, "stylesheet"));
        assertTrue(rules, field(rules, "data.Rules").contains("<Tag>PwdPolicy.Rules.PasswordMinimumLength</Tag><Value>4</Value>"));
        assertEquals("Sample Password Policy", field(rules, "data.Name"));
        assertEquals("success: Password Set: The user's password was changed. [jdoe.users.example]", field(good, "message"));
        assertEquals("newpass9", session.stored("jdoe.users.example", "userPassword"));

        // A second save without a fresh showRules returns to the first page with no message and
        // leaves the stored password unchanged.
        String resubmitted = session.run("pwdpolicy.AdvancedSetPassword nextState=savePassword&PasswordField1=other99&PasswordField2=other99");
        assertEquals("pwdpolicy/SetPass1.jsp", field(resubmitted, "stylesheet"));
        assertNull(resubmitted, field(resubmitted, "message"));
        assertEquals("newpass9", session.stored("jdoe.users.example", "userPassword"));
    }

    @Test
    public void setPasswordRefusals()
    {
        // The config apply leaves out enable_UP, so jdoe's sample policy no longer enables
        // Universal Password; the wizard then creates Other with defaults for asmith, giving one
        // user for each refusal.
        session.run("pwdpolicy.PolicyConfigPage " + SAMPLE_TARGET + "&host$apply=true&enable_Policy=true");
        session.run("pwdpolicy.Wizard Wiz_Hidden_PanelID=pwdpolicy.PolicyNameWiz&Input_name=Other&Default_Create=true");
        session.run("pwdpolicy.Wizard Wiz_Hidden_PanelID=pwdpolicy.PolicySummaryWiz");
        session.run("pwdpolicy.PolicyAssignPage eDir$target=Other.Password Policies.Security&host$apply=true&Policy_Assign=asmith.users.example");
        String noPolicy = session.run("pwdpolicy.AdvancedSetPassword nextState=showRules&userDN=bwhite.users.example");
        String disabled = session.run("pwdpolicy.AdvancedSetPassword nextState=showRules&userDN=jdoe.users.example");
        String unknown = session.run("pwdpolicy.AdvancedSetPassword nextState=showRules&userDN=ghost.users.example");
        // Selects asmith as the user the two following saves act on; its report is not needed.
        session.run("pwdpolicy.AdvancedSetPassword nextState=showRules&userDN=asmith.users.example");
        // abc has 3 characters, one below the minimum of 4 that Other gets from the defaults.
        String tooShort = session.run("pwdpolicy.AdvancedSetPassword nextState=savePassword&PasswordField1=abc&PasswordField2=abc");
        String mismatch = session.run("pwdpolicy.AdvancedSetPassword nextState=savePassword&PasswordField1=abcdefg&PasswordField2=abcdefX");

        assertEquals("error: No Password Policy: No password policy is assigned to the user or to a container above it. [bwhite.users.example]", field(noPolicy, "message"));
        assertEquals("error: Universal Password Disabled: The user's password policy does not enable Universal Password. [jdoe.users.example]", field(disabled, "message"));
        assertEquals("error: User Not Found: The user does not exist in the directory. [ghost.users.example]", field(unknown, "message"));
        assertEquals("error: Password Does Not Meet the Policy: The password is shorter than the policy's minimum length. [asmith.users.example]", field(tooShort, "message"));
        // A policy refusal carries a link back to the showRules step for the same user.
        assertEquals("webacc?userDN=asmith.users.example&nextState=showRules&NPService=pwdpolicy.AdvancedSetPassword", field(tooShort, "data.GeneralMsg.Url"));
        assertEquals("error: Passwords Do Not Match: The new password and its confirmation differ. [asmith.users.example]", field(mismatch, "message"));
        // Neither refused save may overwrite the password already stored for asmith.
        assertEquals("asmith-pass", session.stored("asmith.users.example", "userPassword"));
    }

    @Test
    public void rulesXmlListsThePolicysRules() throws Exception
    {
        // Rewrites the sample policy's rules through the host; XMLRulesUtil is then called
        // directly, outside the host, and must read the applied values.
        session.run("pwdpolicy.PolicyRulesPage " + SAMPLE_TARGET + "&host$apply=true&enable_UP=true&enable_Policy=true&Allow_Change=true"
                + "&Min_Length=true&Min_Length_Param=6&Max_Length=true&Max_Length_Param=10&Allow_Numeric=true&Allow_Num_As_First=false"
                + "&Min_Number_Chars=true&Min_Number_Chars_Param=1&Unique_Required=true&Allow_Specials=false&Exclude_List=true&Exclude_List_Param=password;secret");

        String xml = XMLRulesUtil.getUserRulesXMLFromPolicyDN(SAMPLE_POLICY, new PortalConnection(), FORGOTTEN);

        // Only the options set above produce sections, and Allow_Specials=false produces none; the
        // exclude value password;secret becomes two rules with empty labels, one per word.
        assertEquals("<RulesXML>"
                + "<Section><Heading>Password properties</Heading>"
                + "<Rule><RuleLabel>Minimum length</RuleLabel><RuleValue>6</RuleValue></Rule>"
                + "<Rule><RuleLabel>Maximum length</RuleLabel><RuleValue>10</RuleValue></Rule></Section>"
                + "<Section><Heading>Numeric characters are allowed</Heading>"
                + "<Rule><RuleLabel>A numeric character may not be the last character</RuleLabel><RuleValue></RuleValue></Rule>"
                + "<Rule><RuleLabel>Minimum number of numeric characters</RuleLabel><RuleValue>1</RuleValue></Rule></Section>"
                + "<Section><Heading>Upper and lower case</Heading></Section>"
                + "<Section><Heading>The password must differ from earlier ones</Heading></Section>"
                + "<Section><Heading>Passwords that may not be used</Heading>"
                + "<Rule><RuleLabel/><RuleValue>password</RuleValue></Rule><Rule><RuleLabel/><RuleValue>secret</RuleValue></Rule></Section>"
                + "</RulesXML>", xml);

        // With Allow_Change=false the XML holds a single section, and the other rules are left
        // out.
        session.run("pwdpolicy.PolicyRulesPage " + SAMPLE_TARGET + "&host$apply=true&enable_UP=true&enable_Policy=true&Allow_Change=false");
        assertEquals("<RulesXML><Section><Heading>The user may not change the password</Heading></Section></RulesXML>",
                XMLRulesUtil.getUserRulesXMLFromPolicyDN(SAMPLE_POLICY, new PortalConnection(), FORGOTTEN));
    }

    @Test
    public void rulesXmlOfConcurrentRequestsKeepsEachPolicysRules() throws Exception
    {
        // Creates Other with defaults and gives the sample policy different rules, so the two
        // policies yield different XML and a result built for the wrong policy would show.
        session.run("pwdpolicy.Wizard Wiz_Hidden_PanelID=pwdpolicy.PolicyNameWiz&Input_name=Other&Default_Create=true");
        session.run("pwdpolicy.Wizard Wiz_Hidden_PanelID=pwdpolicy.PolicySummaryWiz");
        String[] policies = {SAMPLE_POLICY, "Other.Password Policies.Security"};
        session.run("pwdpolicy.PolicyRulesPage " + SAMPLE_TARGET + "&host$apply=true&enable_UP=true&enable_Policy=true&Allow_Change=true"
                + "&Min_Length=true&Min_Length_Param=6&Exclude_List=true&Exclude_List_Param=password;secret");
        // Reference results, computed one at a time before any concurrency.
        String[] alone = new String[2];
        for (int i = 0; i < 2; i++)
            alone[i] = XMLRulesUtil.getUserRulesXMLFromPolicyDN(policies[i], new PortalConnection(), FORGOTTEN);

        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<String>> results = new ArrayList<>();
        try
        {
            // 200 requests alternate between the two policies on two threads, so calls for
            // different policies overlap; result i must equal the single-threaded XML for policy i
            // % 2, so request 3, for example, must match alone[1].
            for (int i = 0; i < 200; i++)
            {
                String policy = policies[i % 2];
                results.add(pool.submit(() -> XMLRulesUtil.getUserRulesXMLFromPolicyDN(policy, new PortalConnection(), FORGOTTEN)));
            }
            for (int i = 0; i < results.size(); i++)
                assertEquals(alone[i % 2], results.get(i).get(30, TimeUnit.SECONDS));
        }
        finally
        {
            // shutdownNow in finally stops leftover tasks if an assertion or timeout fails first.
            pool.shutdownNow();
        }
    }

    @Test
    public void secureLdapContextConnectsOverSslToTheConfiguredPort() throws Exception
    {
        // A self-signed server certificate plus a trust-all default SSLContext let the client
        // accept the test server, and turning off JNDI endpoint identification skips the host-name
        // check against 127.0.0.1.
        ObjectPair<File, char[]> keyStore = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("PasswordJobsTest", "JKS");
        SSLUtil serverSsl = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond(), "JKS", null), new TrustAllTrustManager());
        SSLContext.setDefault(new SSLUtil(new TrustAllTrustManager()).createSSLContext());
        System.setProperty("com.sun.jndi.ldap.object.disableEndpointIdentification", "true");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example");
        config.addAdditionalBindCredentials("cn=admin,o=example", "secret");
        // Port 0 lets the listener take a free port, read back below with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS", InetAddress.getLoopbackAddress(), 0,
                serverSsl.createSSLServerSocketFactory(), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.startListening();
        try
        {
            // LDAPSSLPort carries that port to getSecureLdapContext.
            System.setProperty("LDAPSSLPort", Integer.toString(server.getListenPort("LDAPS")));

            // The first address ends in :389, yet the URL checked below uses the LDAPSSLPort port;
            // a bind with the wrong password gives null rather than an exception.
            LdapContext context = XMLRulesUtil.getSecureLdapContext("127.0.0.1:389", "cn=admin,o=example", "secret");
            LdapContext refused = XMLRulesUtil.getSecureLdapContext("127.0.0.1", "cn=admin,o=example", "wrong");

            assertNotNull(context);
            assertEquals("ldap://127.0.0.1:" + server.getListenPort("LDAPS"), context.getEnvironment().get("java.naming.provider.url"));
            context.close();
            assertNull(refused);
        }
        finally
        {
            // Cleared in finally so that later tests see no leftover port.
            System.clearProperty("LDAPSSLPort");
            server.shutDown(true);
        }
    }

    @Test
    public void localizerGivesTheBundlesMessageForListedCodesOnly()
    {
        // Code -216 maps to the bundle's minimum-length message; an unlisted code, or a null
        // bundle, falls back to "Password change failed: " followed by the code.
        assertEquals("The password is shorter than the policy's minimum length.",
                new NMASErrorCodeLocalizer(new NMASPwdException(-216, "short"), FORGOTTEN).getLocalizedNMASRuleMessage());
        assertEquals("Password change failed: -999",
                new NMASErrorCodeLocalizer(new NMASPwdException(-999, "other"), FORGOTTEN).getLocalizedNMASRuleMessage());
        assertEquals("Password change failed: -216",
                new NMASErrorCodeLocalizer(new NMASPwdException(-216, "short"), null).getLocalizedNMASRuleMessage());
    }
}
