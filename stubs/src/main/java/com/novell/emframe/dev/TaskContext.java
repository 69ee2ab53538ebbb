/* Stand-in for the web console host's TaskContext (not the real product): one request of the console's one session. */
package com.novell.emframe.dev;

import com.novell.application.console.snapin.ObjectEntry;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import standin.Host;

public class TaskContext
{
    private final HttpServletRequest request;

    public TaskContext(HttpServletRequest request)
    {
        this.request = request;
    }

    public Locale getLocale()
    {
        return Locale.ENGLISH;
    }

    public AuthenticationBroker getAuthenticationBroker()
    {
        return new AuthenticationBroker();
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return request;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public Properties geteMFrameConfigProperties()
    {
        return new Properties();
    }

    public Hashtable getSessionCache()
    {
        return Host.current().session();
    }

    /** The host's list of recent objects is not kept here. */
    public void addToHistory(ObjectEntry target)
    {
    }

    public void addToHistory(String targetType, String targetName)
    {
    }

    public DirUtils getDirUtils()
    {
        return new DirUtils();
    }
}
