/* Stand-in for the snap-in API's object type (not the real library): the class of an object and its namespace. */
package com.novell.application.console.snapin;

import com.novell.admin.ns.nds.NDSNamespace;

public class ObjectType
{
    private final String name;
    private final NDSNamespace namespace;

    public ObjectType(String name, NDSNamespace namespace)
    {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName()
    {
        return name;
    }

    public NDSNamespace getNamespace()
    {
        return namespace;
    }
}
