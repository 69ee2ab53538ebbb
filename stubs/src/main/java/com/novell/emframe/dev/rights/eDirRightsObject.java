/*
 * Stand-in for the web console host's eDirRightsObject (not the real product): the rights on one
 * object, kept as values of its attribute ACL, one a grant, "protected attribute#trustee#rights",
 * the same form as the directory client writes.
 */
package com.novell.emframe.dev.rights;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

public class eDirRightsObject
{
    public static final String ENTRY_RIGHTS = "[Entry Rights]";
    public static final String ALL_ATTRIBUTES_RIGHTS = "[All Attributes Rights]";

    private final NSObject nsObject;
    private final List<String> grants = new ArrayList<>();

    public eDirRightsObject(NSObject nsObject)
    {
        this.nsObject = nsObject;
        ObjectAttribute acl = nsObject.getAttribute("ACL");
        if (acl != null)
            for (Enumeration e = acl.getValueComponents(); e.hasMoreElements();)
                grants.add(e.nextElement().toString());
    }

    public Enumeration getTrustees()
    {
        LinkedHashSet<String> trustees = new LinkedHashSet<>();
        for (String grant : grants)
            trustees.add(grant.split("#", -1)[1]);
        return new Vector<>(trustees).elements();
    }

    public void setAllObjectRights(String trustee, int rights)
    {
        set(ENTRY_RIGHTS, trustee, rights);
    }

    public void setAllPropertyRights(String trustee, int rights)
    {
        set(ALL_ATTRIBUTES_RIGHTS, trustee, rights);
    }

    private void set(String protectedAttribute, String trustee, int rights)
    {
        grants.removeIf(grant -> grant.startsWith(protectedAttribute + "#" + trustee + "#"));
        // Each grant is kept as the text "protected attribute#trustee#rights", unlike eDirectory,
        // where values of the ACL attribute have the Object ACL syntax.
        grants.add(protectedAttribute + "#" + trustee + "#" + rights);
    }

    /** Writes the grants to the object in the directory. */
    public void updateData() throws SPIException, SnapinVetoException
    {
        NDSNamespace namespace = nsObject.getObjectEntry().getNamespace();
        ObjectAttribute acl = new ObjectAttribute(namespace.getAttributeDefinition(nsObject.getObjectEntry(), "ACL"));
        NDSSyntax syntax = acl.getAttributeDefinition().getSyntax();
        try
        {
            for (String grant : grants)
                acl.addComponent(syntax.createValueComponent(grant));
        }
        catch (Exception e)
        {
            throw new SPIException(e.getMessage());
        }
        nsObject.addAttribute(acl);
        namespace.update(nsObject);
    }
}
