/* Stand-in for the namespace API's SPIException (not the real library): a failed directory call. */
package com.novell.admin.common.exceptions;

public class SPIException extends Exception
{
    public SPIException(String message)
    {
        super(message);
    }
}
