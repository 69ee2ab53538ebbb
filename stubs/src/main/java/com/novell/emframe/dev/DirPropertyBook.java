/* Stand-in for the web console host's book of property pages (not the real product): the object that the pages show and change. */
package com.novell.emframe.dev;

import com.novell.admin.ns.NSObject;

public class DirPropertyBook
{
    private final NSObject nsObject;

    public DirPropertyBook(NSObject nsObject)
    {
        this.nsObject = nsObject;
    }

    public NSObject getNSObject()
    {
        return nsObject;
    }
}
