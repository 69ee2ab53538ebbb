/*
 * Stand-in for the web console host's MappingObject (not the real product): dotted names to LDAP
 * names and back, e.g. jdoe.users.example to cn=jdoe,ou=users,o=example. The naming attribute
 * comes from the class: o for Organization, ou for Organizational Unit, else cn.
 */
package com.novell.emframe.dev;

import com.novell.application.console.snapin.ObjectEntry;

import java.util.ArrayList;
import java.util.List;

import standin.Directory;

public class MappingObject
{
    public String NDSNameToLDAPName(ObjectEntry oe)
    {
        return NDSNameToLDAPName(oe.getUnrootedName());
    }

    public static String NDSNameToLDAPName(String ndsName)
    {
        StringBuilder sb = new StringBuilder();
        for (String name = ndsName; !name.isEmpty(); name = Directory.parentOf(name))
        {
            Directory.Entry entry = Directory.get().find(name);
            String className = entry == null ? "" : entry.className();
            String type = className.equals("Organization") ? "o" : className.equals("Organizational Unit") ? "ou" : "cn";
            sb.append(sb.length() > 0 ? "," : "").append(type).append('=').append(Directory.leafOf(name));
        }
        return sb.toString();
    }

    public static String LDAPNameToNDSName(String ldapName)
    {
        List<String> parts = new ArrayList<>();
        for (String rdn : ldapName.split("(?<!\\\\),"))
        {
            int eq = rdn.indexOf('=');
            parts.add(rdn.substring(eq + 1).trim());
        }
        return String.join(".", parts);
    }

    public static String LDAPNameToNDSName(String ldapName, boolean typed, boolean rooted)
    {
        return LDAPNameToNDSName(ldapName);
    }
}
