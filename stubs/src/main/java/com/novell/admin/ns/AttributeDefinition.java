/* Stand-in for the namespace API's AttributeDefinition (not the real library): an attribute's name and the syntax that makes its values. */
package com.novell.admin.ns;

import com.novell.admin.ns.nds.NDSSyntax;

public class AttributeDefinition
{
    private final String name;
    private final NDSSyntax syntax;

    public AttributeDefinition(String name, NDSSyntax syntax)
    {
        this.name = name;
        this.syntax = syntax;
    }

    public String getName()
    {
        return name;
    }

    public NDSSyntax getSyntax()
    {
        return syntax;
    }
}
