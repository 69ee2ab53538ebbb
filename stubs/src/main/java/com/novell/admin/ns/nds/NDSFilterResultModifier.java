/* Stand-in for the namespace API's NDSFilterResultModifier (not the real library). */
package com.novell.admin.ns.nds;

import com.novell.admin.ns.FilterResultModifier;

public class NDSFilterResultModifier extends FilterResultModifier
{
    public NDSFilterResultModifier(String descriptiveName, int flags, Object context, boolean searchAliases)
    {
        super(descriptiveName);
    }
}
