/* Stand-in for the web console host's Utils (not the real product): URL encoding through java.net. */
package com.novell.nps.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Utils
{
    public static String urlEncode(String value, String charset)
    {
        try
        {
            return URLEncoder.encode(value, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public static String urlDecode(String value, String charset)
    {
        try
        {
            return URLDecoder.decode(value, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
