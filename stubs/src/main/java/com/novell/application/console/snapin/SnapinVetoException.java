/* Stand-in for the snap-in API's SnapinVetoException (not the real library): a change that the directory refused. */
package com.novell.application.console.snapin;

public class SnapinVetoException extends Exception
{
    public SnapinVetoException(String message)
    {
        super(message);
    }
}
