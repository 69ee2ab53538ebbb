/* Stand-in for the namespace API's FilterResultModifier (not the real library): keeps the children of a filter's class whose attribute holds a value equal, ignoring case, to the given one. */
package com.novell.admin.ns;

import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ResultModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class FilterResultModifier extends ResultModifier
{
    public static final int EQUAL = 0;
    public static final int AND = 1;
    public static final int OR = 2;

    private final List<Filter> frmFilters = new ArrayList<>();

    public FilterResultModifier(String descriptiveName)
    {
        super(descriptiveName);
    }

    public void addFilter(Filter filter)
    {
        frmFilters.add(filter);
    }

    public Filter[] getFRMFilters()
    {
        return frmFilters.toArray(new Filter[0]);
    }

    /** Kept when some filter keeps it, or when there is no filter of this kind. */
    public boolean accepts(ObjectEntry child, String className, Function<String, List<String>> values)
    {
        if (!super.accepts(child, className))
            return false;
        if (frmFilters.isEmpty())
            return true;
        for (Filter filter : frmFilters)
            if (filter.accepts(className, values))
                return true;
        return false;
    }

    public static class Filter
    {
        private final String filterTypeName;
        private final List<FilterItemGroupPair> pairs = new ArrayList<>();

        public Filter(String filterTypeName)
        {
            this.filterTypeName = filterTypeName;
        }

        public String getFilterTypeName()
        {
            return filterTypeName;
        }

        public void addFilterItemGroupPair(FilterItemGroup group, int logicalFilter)
        {
            pairs.add(new FilterItemGroupPair(group, logicalFilter));
        }

        public FilterItemGroupPair[] getFilterItemGroupPairs()
        {
            return pairs.toArray(new FilterItemGroupPair[0]);
        }

        /** The class must match; then a group whose items all match keeps the child. */
        boolean accepts(String className, Function<String, List<String>> values)
        {
            if (!filterTypeName.equalsIgnoreCase(className))
                return false;
            for (FilterItemGroupPair pair : pairs)
                if (pair.getFilterItemGroup().accepts(values))
                    return true;
            return pairs.isEmpty();
        }

        public static class FilterItemGroupPair
        {
            private final FilterItemGroup group;
            private final int logicalFilter;

            FilterItemGroupPair(FilterItemGroup group, int logicalFilter)
            {
                this.group = group;
                this.logicalFilter = logicalFilter;
            }

            public FilterItemGroup getFilterItemGroup()
            {
                return group;
            }

            public int getLogicalFilter()
            {
                return logicalFilter;
            }
        }
    }

    public static class FilterItemGroup
    {
        private final List<FilterItem> items = new ArrayList<>();

        public void addFilterItem(String attributeName, int compareFilter, String attributeValue, int logicalFilter)
        {
            items.add(new FilterItem(attributeName, compareFilter, attributeValue, logicalFilter));
        }

        public FilterItem[] getFilterItems()
        {
            return items.toArray(new FilterItem[0]);
        }

        /**
         * In this stub the compare and logical codes of items and pairs are stored but never read:
         * every item needs a value equal to its own ignoring case, all items of a group must hold,
         * and any one group is enough. The real class uses these codes to choose the comparison
         * and how items and groups combine.
         */
        boolean accepts(Function<String, List<String>> values)
        {
            for (FilterItem item : items)
            {
                List<String> held = values.apply(item.getAttributeName());
                if (held == null || held.stream().noneMatch(v -> v.equalsIgnoreCase(item.getAttributeValue())))
                    return false;
            }
            return true;
        }

        public static class FilterItem
        {
            private final String attributeName;
            private final int compareFilter;
            private final String attributeValue;
            private final int logicalFilter;

            FilterItem(String attributeName, int compareFilter, String attributeValue, int logicalFilter)
            {
                this.attributeName = attributeName;
                this.compareFilter = compareFilter;
                this.attributeValue = attributeValue;
                this.logicalFilter = logicalFilter;
            }

            public String getAttributeName()
            {
                return attributeName;
            }

            public int getCompareFilter()
            {
                return compareFilter;
            }

            public String getAttributeValue()
            {
                return attributeValue;
            }

            public int getLogicalFilter()
            {
                return logicalFilter;
            }
        }
    }
}
