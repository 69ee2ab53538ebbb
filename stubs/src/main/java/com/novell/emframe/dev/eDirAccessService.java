/* Stand-in for the web console host's eDirAccessService (not the real product): a task on a chosen object. Its own step, choosing the object, is the host's object selector, which is not rebuilt: it only succeeds. */
package com.novell.emframe.dev;

import java.util.Properties;

public class eDirAccessService extends Task
{
    public boolean execute(TaskContext taskContext, Properties requestProperties)
    {
        return true;
    }
}
