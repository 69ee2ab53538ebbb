/* Stand-in for the directory client library's JCException (not the real library): a failed call with its directory error code. */
package novell.jclient;

public class JCException extends Exception
{
    private final int errorCode;

    public JCException(int errorCode, String message)
    {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
