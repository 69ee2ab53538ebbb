/* Stand-in for the snap-in API's ObjectEntry (not the real library): the handle of one object of the in-memory directory, by its unrooted dotted name ("" for the tree root). */
package com.novell.application.console.snapin;

import com.novell.admin.ns.nds.NDSNamespace;

import standin.Directory;

public class ObjectEntry
{
    private final String name;
    private final String className;
    private final NDSNamespace namespace;

    public ObjectEntry(String name, String className, NDSNamespace namespace)
    {
        this.name = name;
        this.className = className;
        this.namespace = namespace;
    }

    public String getUnrootedName()
    {
        return name;
    }

    /** The leaf name; the tree name for the root. */
    public String getName()
    {
        return name.isEmpty() ? Directory.get().treeName() : Directory.leafOf(name);
    }

    /** The unrooted name with the tree name after it. */
    public String getFullName()
    {
        String tree = Directory.get().treeName();
        return name.isEmpty() ? tree : name + "." + tree;
    }

    public NDSNamespace getNamespace()
    {
        return namespace;
    }

    public ObjectType getObjectType()
    {
        return new ObjectType(className, namespace);
    }

    public String getTypeName()
    {
        return className;
    }

    public ObjectEntry getRoot()
    {
        return namespace.getRootEntry();
    }
}
