/* Stand-in for the web console host's eMFrameFactory (not the real product). */
package com.novell.emframe.dev;

import com.novell.nps.gadgetManager.BaseGadgetInstance;

import javax.servlet.http.HttpServletRequest;

public class eMFrameFactory
{
    public static TaskContext createTaskContext(HttpServletRequest request, BaseGadgetInstance gadget)
    {
        return new TaskContext(request);
    }
}
