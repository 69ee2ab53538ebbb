/*
 * Stand-in for the web console host's eMFrameUtils (not the real product): messages for the page
 * (the console prints them), localized strings, and lists packed into one field: items joined by
 * ";", with "%" and ";" inside an item written "%25" and "%3B". An empty string is an empty list.
 */
package com.novell.emframe.dev;

import java.util.ResourceBundle;

import standin.Host;

public class eMFrameUtils
{
    public static void setMessage(String type, String title, String message, TaskContext context)
    {
        Host.current().message(type + ": " + title + ": " + message);
    }

    public static void setMessage(String type, String title, String message, String target, TaskContext context)
    {
        Host.current().message(type + ": " + title + ": " + message + " [" + target + "]");
    }

    public static void setErrorMessage(Throwable t, TaskContext context)
    {
        Host.current().message("error: " + (t.getMessage() != null ? t.getMessage() : t.toString()));
    }

    public static String getLocalizedString(String bundle, String key, TaskContext context)
    {
        return ResourceBundle.getBundle(bundle, context.getLocale()).getString(key);
    }

    public static String pack(String[] values, TaskContext context)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
            sb.append(i > 0 ? ";" : "").append(values[i].replace("%", "%25").replace(";", "%3B"));
        return sb.toString();
    }

    public static String[] unpack(String packed, TaskContext context)
    {
        if (packed.isEmpty())
            return new String[0];
        String[] values = packed.split(";", -1);
        for (int i = 0; i < values.length; i++)
            values[i] = values[i].replace("%3B", ";").replace("%25", "%");
        return values;
    }
}
