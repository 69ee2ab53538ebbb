/* Stand-in for the web console host's PageException (not the real product): a page that cannot show or apply, with a title and a detail. */
package com.novell.emframe.dev;

public class PageException extends Exception
{
    public PageException(String title, String detail)
    {
        super(title + ": " + detail);
    }

    public PageException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
