/* Stand-in for the snap-in API's ObjectEntryEnumeration (not the real library): a listing of objects; next() gives null at the end. */
package com.novell.application.console.snapin;

import java.util.Iterator;
import java.util.List;

public class ObjectEntryEnumeration
{
    private final Iterator<ObjectEntry> entries;

    public ObjectEntryEnumeration(List<ObjectEntry> entries)
    {
        this.entries = entries.iterator();
    }

    public boolean hasMoreElements()
    {
        return entries.hasNext();
    }

    public ObjectEntry next()
    {
        return entries.hasNext() ? entries.next() : null;
    }
}
