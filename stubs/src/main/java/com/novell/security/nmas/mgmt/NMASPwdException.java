/* Stand-in for the password manager's NMASPwdException (not the real product): a refused call with its return code. */
package com.novell.security.nmas.mgmt;

public class NMASPwdException extends Exception
{
    private final int retCode;

    public NMASPwdException(int retCode, String message)
    {
        super(message + " (" + retCode + ")");
        this.retCode = retCode;
    }

    public int getNmasRetCode()
    {
        return retCode;
    }
}
