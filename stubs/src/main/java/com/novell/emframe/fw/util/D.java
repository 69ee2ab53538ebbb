/* Stand-in for the web console host's debug trace D (not the real product): printed only when the system property "debug" is true. */
package com.novell.emframe.fw.util;

public class D
{
    public static boolean isDebugEnabled()
    {
        return Boolean.getBoolean("debug");
    }

    public static void out(String message)
    {
        if (isDebugEnabled())
            System.err.println(message);
    }

    public static void out(Throwable t)
    {
        if (isDebugEnabled())
            t.printStackTrace();
    }
}
