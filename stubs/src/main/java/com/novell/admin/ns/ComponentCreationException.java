/* Stand-in for the namespace API's ComponentCreationException (not the real library): a value that its syntax cannot make. */
package com.novell.admin.ns;

public class ComponentCreationException extends Exception
{
    public ComponentCreationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
