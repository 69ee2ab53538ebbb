/* Stand-in for the web console host's DefaultPortalRequest (not the real product): the request that the console builds from one input line. */
package com.novell.nps.sessionManager;

import com.novell.webaccess.common.I18NServletRequest;

import org.springframework.mock.web.MockHttpServletRequest;

public class DefaultPortalRequest extends MockHttpServletRequest implements I18NServletRequest
{
}
