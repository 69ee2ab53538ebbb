/* Stand-in for the snap-in API's ResultModifierFilterEntry (not the real library): keeps the children whose class is in the type filter. */
package com.novell.application.console.snapin;

public class ResultModifierFilterEntry
{
    private final String nameFilter;
    private final String[] typeFilter;

    public ResultModifierFilterEntry(String nameFilter, String[] typeFilter)
    {
        this.nameFilter = nameFilter;
        this.typeFilter = typeFilter;
    }

    public String getNameFilter()
    {
        return nameFilter;
    }

    public String[] getTypeFilter()
    {
        return typeFilter;
    }

    /** "*" takes every name; the type filter, when there is one, names the classes kept. */
    public boolean accepts(String name, String className)
    {
        if (nameFilter != null && !nameFilter.equals("*") && !nameFilter.equalsIgnoreCase(name))
            return false;
        if (typeFilter == null || typeFilter.length == 0)
            return true;
        for (String type : typeFilter)
            if (type.equalsIgnoreCase(className))
                return true;
        return false;
    }
}
