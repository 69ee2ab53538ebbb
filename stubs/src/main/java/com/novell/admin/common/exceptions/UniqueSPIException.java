/* Stand-in for the namespace API's UniqueSPIException (not the real library): a directory error with its code, e.g. -601 no such object. */
package com.novell.admin.common.exceptions;

public class UniqueSPIException extends SPIException
{
    private final int errorCode;

    public UniqueSPIException(int errorCode, String message)
    {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
