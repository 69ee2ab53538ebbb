/*
 * Stand-in for the web console host (not the real product): a plain host that lets the plug-in's
 * classes run. It holds one session, signed in as one user of the tree, finds a task's class
 * through the plug-in's descriptor, keeps one instance a task id, runs it as the host would, and
 * tells what the host would hand to the page: the stylesheet or merge file, the JSP data object,
 * the request properties and the messages.
 */
package standin;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.emframe.dev.DirPropertyBook;
import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.nps.sessionManager.DefaultPortalRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public final class Host
{
    /** The plug-in's descriptor on the class path: task id = class. */
    public static final String DESCRIPTOR = "plugin-descriptor.properties";
    /** The console's own field: "true" asks the host to apply a property page instead of showing it. */
    public static final String APPLY_FIELD = "host$apply";
    public static final String TARGET_FIELD = "eDir$target";

    private static Host current;

    private final NDSNamespace namespace;
    private final Hashtable session = new Hashtable();
    private final Properties descriptor = new Properties();
    private final Map<String, Object> instances = new HashMap<>();
    private final Map<Object, String> ids = new IdentityHashMap<>();
    private final Map<Object, Object> primaries = new IdentityHashMap<>();
    private final Map<Object, String> stylesheets = new IdentityHashMap<>();
    private final Map<Object, DirPropertyBook> books = new IdentityHashMap<>();

    private Object shown;
    private HttpServletRequest shownRequest;
    private Properties pageData;
    private Properties requestProperties;
    private Boolean result;
    private String pageAction;
    private final List<String> messages = new ArrayList<>();

    private Host(String user)
    {
        namespace = new NDSNamespace(user);
    }

    public static Host current()
    {
        return current;
    }

    /** Signs in to the tree of the tree file as that user; refused for a wrong password. */
    public static Host start(String user, String password)
    {
        Directory.Entry entry = Directory.get().find(user);
        if (entry == null || !password.equals(entry.first("userPassword")))
            throw new IllegalArgumentException("Cannot sign in as " + user + ": no such user or wrong password");
        Host host = new Host(entry.name);
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(DESCRIPTOR))
        {
            if (in == null)
                throw new IllegalStateException("No plug-in descriptor " + DESCRIPTOR + " on the class path");
            host.descriptor.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        current = host;
        return host;
    }

    public NDSNamespace namespace()
    {
        return namespace;
    }

    public Hashtable session()
    {
        return session;
    }

    public void message(String message)
    {
        messages.add(message);
    }

    public void stylesheet(Object gadget, String stylesheet)
    {
        stylesheets.put(gadget, stylesheet);
    }

    public String idOf(Object instance)
    {
        return ids.get(instance);
    }

    public DirPropertyBook book(DirPropertyBookPage page)
    {
        return books.get(page);
    }

    public void pageShown(Properties data)
    {
        pageData = data;
        pageAction = "shown";
    }

    public void delegate(BaseGadgetInstance from, HttpServletRequest req, String taskId)
    {
        try
        {
            primaries.put(instance(taskId), from);
            run(taskId, req);
        }
        catch (Exception e)
        {
            message("error: " + e);
        }
    }

    public void returnToPrimary(Object from, HttpServletRequest req)
    {
        Object primary = primaries.get(from);
        if (primary == null)
            return;
        try
        {
            run(ids.get(primary), req);
        }
        catch (Exception e)
        {
            message("error: " + e);
        }
    }

    /**
     * Runs one request line, "task-id name=value&name=value", split on "&" and the first "=",
     * nothing decoded, and gives what the host would hand to the page, a line each.
     */
    public String handle(String line)
    {
        String trimmed = line.trim();
        int space = trimmed.indexOf(' ');
        String taskId = space < 0 ? trimmed : trimmed.substring(0, space);
        DefaultPortalRequest req = new DefaultPortalRequest();
        if (space >= 0)
            for (String field : trimmed.substring(space + 1).trim().split("&"))
            {
                int eq = field.indexOf('=');
                if (!field.isEmpty())
                    req.addParameter(eq < 0 ? field : field.substring(0, eq), eq < 0 ? "" : field.substring(eq + 1));
            }
        shown = null;
        pageData = null;
        requestProperties = null;
        result = null;
        pageAction = null;
        messages.clear();
        try
        {
            run(taskId, req);
        }
        catch (Exception e)
        {
            message("error: " + e);
        }
        return report(taskId);
    }

    private Object instance(String taskId) throws ReflectiveOperationException
    {
        Object instance = instances.get(taskId);
        if (instance == null)
        {
            String className = descriptor.getProperty(taskId);
            if (className == null)
                throw new IllegalArgumentException("No task " + taskId + " in the plug-in's descriptor");
            instance = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            instances.put(taskId, instance);
            ids.put(instance, taskId);
        }
        return instance;
    }

    private void run(String taskId, HttpServletRequest req) throws Exception
    {
        Object instance = instance(taskId);
        shown = instance;
        shownRequest = req;
        if (instance instanceof Task)
        {
            requestProperties = new Properties();
            ((Task)instance).taskCompleteFlag = false;
            result = ((Task)instance).execute(new TaskContext(req), requestProperties);
        }
        else if (instance instanceof BaseGadgetInstance)
            ((BaseGadgetInstance)instance).execute(req);
        else
            runPage((DirPropertyBookPage)instance, req);
    }

    private void runPage(DirPropertyBookPage page, HttpServletRequest req) throws SPIException
    {
        PropertyPageContext context = new PropertyPageContext(req);
        String[] targets = eMFrameUtils.unpack(String.valueOf(req.getParameter(TARGET_FIELD)), context);
        NSObject nsObj = namespace.getDetails(namespace.getObjectEntry(targets.length > 0 ? targets[0] : ""));
        books.put(page, new DirPropertyBook(nsObj));
        try
        {
            if ("true".equals(req.getParameter(APPLY_FIELD)))
            {
                page.cache(context);
                namespace.update(nsObj);
                pageAction = "applied";
            }
            else
                page.show(context);
        }
        catch (PageException e)
        {
            message("error: " + e.getMessage());
        }
        catch (Exception e)
        {
            message("error: " + e);
        }
    }

    private String report(String taskId)
    {
        StringBuilder sb = new StringBuilder("== ").append(taskId).append('\n');
        Properties data = pageData;
        if (shown instanceof BaseGadgetInstance)
        {
            sb.append("shown=").append(ids.get(shown)).append('\n');
            if (stylesheets.get(shown) != null)
                sb.append("stylesheet=").append(stylesheets.get(shown)).append('\n');
            data = ((BaseGadgetInstance)shown).getJSPDataObject();
        }
        else if (shown != null)
            sb.append("shown=").append(ids.get(shown)).append('\n');
        if (pageAction != null)
            sb.append("page=").append(pageAction).append('\n');
        if (shown instanceof Task)
        {
            for (String tag : new String[] {"Wiz.MergeFile", "merge"})
                if (shownRequest.getParameter(tag) != null)
                    sb.append(tag).append('=').append(shownRequest.getParameter(tag)).append('\n');
            if (((Task)shown).taskCompleteFlag)
                sb.append("closed=true\n");
            sb.append("result=").append(result).append('\n');
        }
        append(sb, "data.", data);
        if (shown instanceof Task)
            append(sb, "request.", requestProperties);
        for (String message : messages)
            sb.append("message=").append(oneLine(message)).append('\n');
        return sb.toString();
    }

    private static void append(StringBuilder sb, String prefix, Properties properties)
    {
        if (properties == null)
            return;
        Map<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<Object, Object> e : properties.entrySet())
            sorted.put(String.valueOf(e.getKey()), e.getValue());
        for (Map.Entry<String, Object> e : sorted.entrySet())
            sb.append(prefix).append(e.getKey()).append('=').append(oneLine(String.valueOf(e.getValue()))).append('\n');
    }

    private static String oneLine(String value)
    {
        return value.replace("\n", "\\n").replace("\r", "\\r");
    }
}
