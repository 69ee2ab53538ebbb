/* Stand-in for the namespace API's NamespaceException (not the real library). */
package com.novell.admin.ns;

public class NamespaceException extends Exception
{
    public NamespaceException(String message)
    {
        super(message);
    }
}
