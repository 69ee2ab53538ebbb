/*
 * Stand-in for the portal's PortalConnection (not the real product): reads attributes of a dotted
 * name from the in-memory directory. Attribute names compare ignoring case and spaces, so
 * "PasswordMinimumLength" reads "Password Minimum Length".
 */
package com.novell.nps.authentication;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.Directory;

public class PortalConnection
{
    public String readStringAttribute(String dn, String attribute) throws PortalDirectoryException
    {
        return values(dn, attribute).get(0);
    }

    public byte[] readByteArrayAttribute(String dn, String attribute) throws PortalDirectoryException
    {
        return values(dn, attribute).get(0).getBytes(StandardCharsets.UTF_8);
    }

    private static List<String> values(String dn, String attribute) throws PortalDirectoryException
    {
        Directory.Entry entry = Directory.get().find(dn);
        if (entry == null)
            throw new PortalDirectoryException("No such object: " + dn);
        String wanted = attribute.replace(" ", "");
        for (Map.Entry<String, List<String>> held : entry.attributes.entrySet())
            if (held.getKey().replace(" ", "").equalsIgnoreCase(wanted) && !held.getValue().isEmpty())
                return held.getValue();
        throw new PortalDirectoryException("No attribute " + attribute + " on " + dn);
    }
}
