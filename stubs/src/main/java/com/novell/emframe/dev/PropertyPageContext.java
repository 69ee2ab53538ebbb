/* Stand-in for the web console host's PropertyPageContext (not the real product). */
package com.novell.emframe.dev;

import javax.servlet.http.HttpServletRequest;

public class PropertyPageContext extends TaskContext
{
    public PropertyPageContext(HttpServletRequest request)
    {
        super(request);
    }
}
