/* Stand-in for the snap-in API's Debug (not the real library): trace lines, printed only when the system property "debug" is true. */
package com.novell.application.console.snapin;

public class Debug
{
    public static void out(String message)
    {
        if (Boolean.getBoolean("debug"))
            System.err.println(message);
    }
}
