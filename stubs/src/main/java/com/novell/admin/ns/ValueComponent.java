/* Stand-in for the namespace API's ValueComponent (not the real library): one value of an attribute, compared by content, printed as its text. */
package com.novell.admin.ns;

public abstract class ValueComponent
{
    public abstract String toString();

    public boolean equals(Object other)
    {
        return other instanceof ValueComponent && toString().equals(other.toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }
}
