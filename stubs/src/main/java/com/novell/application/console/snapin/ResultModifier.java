/* Stand-in for the snap-in API's ResultModifier (not the real library): how a listing of children is filtered. */
package com.novell.application.console.snapin;

import java.util.ArrayList;
import java.util.List;

public class ResultModifier
{
    private final String descriptiveName;
    private boolean subContainerSearch;
    private final List<ResultModifierFilterEntry> filters = new ArrayList<>();

    public ResultModifier(String descriptiveName)
    {
        this.descriptiveName = descriptiveName;
    }

    public String getDescriptiveName()
    {
        return descriptiveName;
    }

    /** Children are always listed by name. */
    public void setSortByKey(int key)
    {
    }

    public void setSubContainerSearch(boolean subContainerSearch)
    {
        this.subContainerSearch = subContainerSearch;
    }

    public boolean isSubContainerSearch()
    {
        return subContainerSearch;
    }

    /** Classes derived from the filtered ones are not told apart here. */
    public void setIncludeSubClasses(boolean includeSubClasses)
    {
    }

    public void addFilter(ResultModifierFilterEntry filter)
    {
        filters.add(filter);
    }

    public ResultModifierFilterEntry[] getFilters()
    {
        return filters.toArray(new ResultModifierFilterEntry[0]);
    }

    /** True when every filter entry keeps the child. */
    public boolean accepts(ObjectEntry child, String className)
    {
        for (ResultModifierFilterEntry filter : filters)
            if (!filter.accepts(child.getName(), className))
                return false;
        return true;
    }
}
