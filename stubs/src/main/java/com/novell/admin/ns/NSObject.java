/* Stand-in for the namespace API's NSObject (not the real library): a copy of an object's attributes; changes reach the directory only through the namespace's update or create. */
package com.novell.admin.ns;

import com.novell.application.console.snapin.ObjectEntry;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class NSObject
{
    private final ObjectEntry entry;
    private final Map<String, ObjectAttribute> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public NSObject(ObjectEntry entry, Collection<ObjectAttribute> attributes)
    {
        this.entry = entry;
        for (ObjectAttribute attribute : attributes)
            addAttribute(attribute);
    }

    public ObjectEntry getObjectEntry()
    {
        return entry;
    }

    public ObjectAttribute getAttribute(String name)
    {
        return attributes.get(name);
    }

    public void addAttribute(ObjectAttribute attribute)
    {
        attributes.put(attribute.getAttributeDefinition().getName(), attribute);
    }

    public void deleteAttribute(String name)
    {
        attributes.remove(name);
    }

    public Collection<ObjectAttribute> getAttributes()
    {
        return attributes.values();
    }
}
