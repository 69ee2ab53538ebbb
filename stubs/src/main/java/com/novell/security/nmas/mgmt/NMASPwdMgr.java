/*
 * Stand-in for the password manager (a sign-in service, not the real product), working on the
 * in-memory directory: it finds a user's policy, checks a password against the policy's minimum
 * and maximum length, and stores the password where the directory client's login checks it.
 * It uses no LDAP connection.
 */
package com.novell.security.nmas.mgmt;

import com.novell.emframe.dev.MappingObject;

import java.util.Map;
import java.util.List;
import java.util.TreeMap;

import javax.naming.ldap.LdapContext;

import standin.Directory;

public class NMASPwdMgr
{
    public static final int ERR_PASSWORD_TOO_SHORT = -216;
    public static final int ERR_NO_SUCH_ATTRIBUTE = -603;
    public static final int ERR_PASSWORD_TOO_LONG = -16000;

    public NMASPwdMgr(LdapContext ldapContext)
    {
    }

    /** The LDAP name of the policy that the user's, else its nearest container's, nspmPasswordPolicyDN names. */
    public String getPwdPolicyDN(String serverDN, String ldapUserDN) throws NMASPwdException
    {
        return MappingObject.NDSNameToLDAPName(policyOf(ldapUserDN).name);
    }

    public void pwdPolicyCheck(String serverDN, String ldapUserDN, String password) throws NMASPwdException
    {
        Directory.Entry policy = policyOf(ldapUserDN);
        String min = policy.first("Password Minimum Length");
        if (min != null && password.length() < Integer.parseInt(min))
            throw new NMASPwdException(ERR_PASSWORD_TOO_SHORT, "Password is shorter than " + min);
        String max = policy.first("nspmMaximumLength");
        if (max != null && password.length() > Integer.parseInt(max))
            throw new NMASPwdException(ERR_PASSWORD_TOO_LONG, "Password is longer than " + max);
    }

    public void setPwd(String serverDN, String ldapUserDN, String password) throws NMASPwdException
    {
        Directory.Entry user = user(ldapUserDN);
        Map<String, List<String>> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        attributes.putAll(user.attributes);
        attributes.put("userPassword", List.of(password));
        Directory.get().update(user.name, attributes);
    }

    private static Directory.Entry user(String ldapUserDN) throws NMASPwdException
    {
        Directory.Entry user = Directory.get().find(MappingObject.LDAPNameToNDSName(ldapUserDN));
        if (user == null)
            throw new NMASPwdException(-601, "No such object: " + ldapUserDN);
        return user;
    }

    private static Directory.Entry policyOf(String ldapUserDN) throws NMASPwdException
    {
        Directory directory = Directory.get();
        for (String name = user(ldapUserDN).name; ; name = Directory.parentOf(name))
        {
            Directory.Entry entry = directory.find(name);
            String policyDN = entry == null ? null : entry.first("nspmPasswordPolicyDN");
            Directory.Entry policy = policyDN == null ? null : directory.find(policyDN);
            if (policy != null)
                return policy;
            if (name.isEmpty())
                throw new NMASPwdException(ERR_NO_SUCH_ATTRIBUTE, "No password policy for " + ldapUserDN);
        }
    }
}
