/* Stand-in for the web console host's BaseGadgetInstance (not the real product): a gadget that the host runs through execute(request), one instance a task id. */
package com.novell.nps.gadgetManager;

import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import standin.Host;

public class BaseGadgetInstance
{
    protected Properties m_JSPDataObject = new Properties();
    protected Hashtable session = Host.current() == null ? new Hashtable() : Host.current().session();
    protected boolean repeatable;

    public void execute(HttpServletRequest req)
    {
    }

    public Properties getJSPDataObject()
    {
        return m_JSPDataObject;
    }

    public void setModuleStylesheet(String stylesheet)
    {
        Host.current().stylesheet(this, stylesheet);
    }

    public String getGadgetInstanceID()
    {
        return Host.current().idOf(this);
    }

    /** Hands back to the gadget that delegated to this one, which shows its initial state. */
    public void returnToPrimary(HttpServletRequest req, Properties data)
    {
        Host.current().returnToPrimary(this, req);
    }
}
