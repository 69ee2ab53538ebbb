/*
 * Null-tolerant string and byte-array helpers used by the wizard classes.
 */
package com.novell.pwdpolicy.wiz;

public class WizUtil {
    
    // ciIndexOf() -- case-insensitive indexOf
    public static int ciIndexOf( String haystack, String needle  )
    {
        int reply = -1;
        if( null == haystack ) { haystack = ""; }
        if( null == needle )   { needle   = ""; }
        haystack = haystack.toUpperCase();
        needle   = needle.toUpperCase();
        reply    = haystack.indexOf( needle );
        return reply;

    } // ciIndexOf()


    /**
     * True only for a non-null array with at least one byte.
     */
    public static boolean hasBytes( byte [] haystack )
    {
        boolean reply = null != haystack;
        if( reply )  { reply = 0 < haystack.length; }
        return reply;
        
    } // hasBytes()


    /**
     * True only for a non-null string with at least one character. The wizard uses it for its
     * null-or-empty checks.
     */
    public static boolean hasString( String haystack )
    {
        boolean reply = null != haystack;
        if( reply )  { reply = 0 < haystack.length(); }
        return reply;
        
    } // hasString()

} // WizUtil
