/* Stand-in for what the web console host's TaskContext.getDirUtils() gives (not the real product). */
package com.novell.emframe.dev;

public class DirUtils
{
    public MappingObject getMappingObject()
    {
        return new MappingObject();
    }
}
