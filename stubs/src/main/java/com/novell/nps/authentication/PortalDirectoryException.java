/* Stand-in for the portal's PortalDirectoryException (not the real product): an object or attribute that cannot be read. */
package com.novell.nps.authentication;

public class PortalDirectoryException extends Exception
{
    public PortalDirectoryException(String message)
    {
        super(message);
    }
}
