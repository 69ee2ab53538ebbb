/* Stand-in for the namespace API's ObjectAttribute (not the real library): an attribute of an NSObject with its values. */
package com.novell.admin.ns;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectAttribute
{
    private final AttributeDefinition definition;
    private final Vector<ValueComponent> values = new Vector<>();

    public ObjectAttribute(AttributeDefinition definition)
    {
        this.definition = definition;
    }

    public AttributeDefinition getAttributeDefinition()
    {
        return definition;
    }

    /** Walks a copy, so that the caller may change the attribute meanwhile. */
    public Enumeration getValueComponents()
    {
        return new Vector<>(values).elements();
    }

    public void addComponent(ValueComponent value)
    {
        values.add(value);
    }

    public void addComponents(ValueComponent[] added)
    {
        for (ValueComponent value : added)
            values.add(value);
    }

    public void replaceComponent(ValueComponent oldValue, ValueComponent newValue)
    {
        int i = values.indexOf(oldValue);
        if (i >= 0)
            values.set(i, newValue);
    }

    public void removeComponent(ValueComponent value)
    {
        values.remove(value);
    }
}
