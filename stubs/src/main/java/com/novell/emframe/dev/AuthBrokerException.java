/* Stand-in for the web console host's AuthBrokerException (not the real product). */
package com.novell.emframe.dev;

public class AuthBrokerException extends Exception
{
    public AuthBrokerException(String message)
    {
        super(message);
    }
}
