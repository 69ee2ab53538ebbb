/* Stand-in for the namespace API's NDSSchemaDefinition (not the real library): the tree file's schema, its classes and attribute syntaxes. */
package com.novell.admin.ns.nds;

import com.novell.admin.ns.AttributeDefinition;

import standin.Directory;

public class NDSSchemaDefinition
{
    public boolean isClassDefined(String className)
    {
        return Directory.get().isClassDefined(className);
    }

    /** Stream for the attributes that the schema names so, else a string. */
    public AttributeDefinition getAttributeDefinition(String name)
    {
        boolean stream = Directory.get().isStream(name);
        return new AttributeDefinition(name, new NDSSyntax(stream ? NDSSyntax.STREAM : "Case Ignore String"));
    }
}
