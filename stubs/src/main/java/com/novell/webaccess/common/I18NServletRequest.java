/* Stand-in for the web console host's I18NServletRequest (not the real product): a request whose parameters the host and the plug-in may set. */
package com.novell.webaccess.common;

import javax.servlet.http.HttpServletRequest;

public interface I18NServletRequest extends HttpServletRequest
{
    void setParameter(String name, String value);
}
