/* Stand-in for the web console host's Task (not the real product): a gadget that the host runs through execute(taskContext, requestProperties). */
package com.novell.emframe.dev;

import com.novell.nps.gadgetManager.BaseGadgetInstance;

import java.util.Properties;

public abstract class Task extends BaseGadgetInstance
{
    public boolean taskCompleteFlag;

    public abstract boolean execute(TaskContext taskContext, Properties requestProperties);
}
