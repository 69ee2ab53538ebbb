/* Stand-in for the web console host's GadgetManager (not the real product). */
package com.novell.nps.gadgetManager;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import standin.Host;

public class GadgetManager
{
    /** Runs the named task with the same request; it can hand back through returnToPrimary. */
    public static void delegateToGadget(BaseGadgetInstance from, Hashtable session, HttpServletRequest req, String taskId, int mode)
    {
        Host.current().delegate(from, req, taskId);
    }
}
