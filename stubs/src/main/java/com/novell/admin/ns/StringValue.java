/* Stand-in for the namespace API's StringValue (not the real library): a value of a string syntax. */
package com.novell.admin.ns;

public class StringValue extends ValueComponent
{
    private final String value;

    public StringValue(int syntaxId, String value)
    {
        this.value = value;
    }

    public String toString()
    {
        return value;
    }
}
