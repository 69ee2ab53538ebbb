/*
 * Stand-in for the namespace API's NDSNamespace (not the real library): reads and writes the
 * in-memory directory of the tree file. Names are dotted and unrooted, leaf first; a name is
 * looked up from the given entry, the tree root for a plain name.
 */
package com.novell.admin.ns.nds;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.common.exceptions.UniqueSPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.SnapinVetoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Directory;

public class NDSNamespace
{
    public static final int ERR_NO_SUCH_ENTRY = -601;
    public static final int ERR_ENTRY_ALREADY_EXISTS = -606;

    private final String identity;

    /** @param identity the unrooted name of the signed-in object, or null */
    public NDSNamespace(String identity)
    {
        this.identity = identity;
    }

    public ObjectEntry getRootEntry()
    {
        return new ObjectEntry("", "Tree Root", this);
    }

    private ObjectEntry entry(String name) throws SPIException
    {
        Directory.Entry found = stored(name);
        return new ObjectEntry(found.name, found.name.isEmpty() ? "Tree Root" : found.className(), this);
    }

    private static Directory.Entry stored(ObjectEntry oe) throws SPIException
    {
        return stored(oe.getUnrootedName());
    }

    /** The stored object, or -601. */
    private static Directory.Entry stored(String name) throws SPIException
    {
        Directory.Entry found = Directory.get().find(name);
        if (found == null)
            throw new UniqueSPIException(ERR_NO_SUCH_ENTRY, "No such object: " + name);
        return found;
    }

    public ObjectEntry getObjectEntry(ObjectEntry base, String name) throws SPIException
    {
        String baseName = base.getUnrootedName();
        return entry(baseName.isEmpty() ? name : name + "." + baseName);
    }

    public ObjectEntry getObjectEntry(String name) throws SPIException
    {
        return entry(name);
    }

    public String getUnrootedName(ObjectEntry oe)
    {
        return oe.getUnrootedName();
    }

    /**
     * The tree entry is ignored in this stub, which always answers with the identity fixed at
     * construction, or null. The real namespace answers with the identity signed in to the tree
     * that the entry names.
     */
    public ObjectEntry getAuthenticatedIdentity(ObjectEntry treeOE) throws SPIException
    {
        return identity == null ? null : entry(identity);
    }

    public Date getLastModificationTime(ObjectEntry oe) throws SPIException
    {
        return stored(oe).modified;
    }

    public NDSSchemaDefinition getSchemaDefinition(ObjectEntry oe)
    {
        return new NDSSchemaDefinition();
    }

    public AttributeDefinition getAttributeDefinition(ObjectEntry oe, String name)
    {
        return getSchemaDefinition(oe).getAttributeDefinition(name);
    }

    /** A copy of the stored attributes. */
    public NSObject getDetails(ObjectEntry oe) throws SPIException
    {
        List<ObjectAttribute> attributes = new ArrayList<>();
        for (String name : stored(oe).attributes.keySet())
            attributes.add(getAttribute(oe, name));
        return new NSObject(oe, attributes);
    }

    /** The stored attribute, or null. */
    public ObjectAttribute getAttribute(ObjectEntry oe, String name) throws SPIException
    {
        List<String> values = stored(oe).attributes.get(name);
        if (values == null)
            return null;
        AttributeDefinition definition = getAttributeDefinition(oe, name);
        ObjectAttribute attribute = new ObjectAttribute(definition);
        try
        {
            for (String value : values)
                attribute.addComponent(definition.getSyntax().createValueComponent(value));
        }
        catch (Exception e)
        {
            throw new SPIException(e.getMessage());
        }
        return attribute;
    }

    public ObjectEntryEnumeration getChildren(ObjectEntry container, ResultModifier rm) throws SPIException
    {
        List<ObjectEntry> children = new ArrayList<>();
        for (Directory.Entry child : Directory.get().children(stored(container).name))
        {
            ObjectEntry oe = new ObjectEntry(child.name, child.className(), this);
            boolean kept = (rm instanceof FilterResultModifier)
                    ? ((FilterResultModifier)rm).accepts(oe, child.className(), child.attributes::get)
                    : rm == null || rm.accepts(oe, child.className());
            if (kept)
                children.add(oe);
        }
        return new ObjectEntryEnumeration(children);
    }

    public ObjectEntry createObjectEntry(ObjectEntry parent, String name, String className)
    {
        String parentName = parent.getUnrootedName();
        return new ObjectEntry(parentName.isEmpty() ? name : name + "." + parentName, className, this);
    }

    public NSObject createNSObject(ObjectEntry entry, Collection attributes)
    {
        return new NSObject(entry, attributes);
    }

    /** Stores a new object; -606 when the name is taken, -601 when its container is missing. */
    public void create(NSObject nsObj) throws SPIException, SnapinVetoException
    {
        String name = nsObj.getObjectEntry().getUnrootedName();
        if (Directory.get().find(Directory.parentOf(name)) == null)
            throw new UniqueSPIException(ERR_NO_SUCH_ENTRY, "No such container: " + Directory.parentOf(name));
        if (!Directory.get().create(name, values(nsObj)))
            throw new UniqueSPIException(ERR_ENTRY_ALREADY_EXISTS, "Object already exists: " + name);
    }

    /** Stores the NSObject's attributes in place of the old ones. */
    public void update(NSObject nsObj) throws SPIException, SnapinVetoException
    {
        String name = nsObj.getObjectEntry().getUnrootedName();
        if (!Directory.get().update(name, values(nsObj)))
            throw new UniqueSPIException(ERR_NO_SUCH_ENTRY, "No such object: " + name);
    }

    public void delete(ObjectEntry oe) throws SPIException, SnapinVetoException
    {
        if (!Directory.get().delete(oe.getUnrootedName()))
            throw new UniqueSPIException(ERR_NO_SUCH_ENTRY, "No such object: " + oe.getUnrootedName());
    }

    private static Map<String, List<String>> values(NSObject nsObj)
    {
        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (ObjectAttribute attribute : nsObj.getAttributes())
        {
            List<String> values = new ArrayList<>();
            for (Enumeration e = attribute.getValueComponents(); e.hasMoreElements();)
                values.add(((ValueComponent)e.nextElement()).toString());
            map.put(attribute.getAttributeDefinition().getName(), values);
        }
        return map;
    }
}
