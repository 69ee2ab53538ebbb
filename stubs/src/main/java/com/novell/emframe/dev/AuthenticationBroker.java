/*
 * Stand-in for the web console host's AuthenticationBroker (not the real product):
 * "NDSNamespace" gives the tree root's entry; "JndiLdap" hands no LDAP connection (null), since
 * the password manager's stand-in uses none.
 */
package com.novell.emframe.dev;

import standin.Host;

public class AuthenticationBroker
{
    public Object getAPIObject(String name)
    {
        return name.equals("NDSNamespace") ? Host.current().namespace().getRootEntry() : null;
    }

    public Object getAPIObject(String name, Object parameters) throws AuthBrokerException
    {
        return getAPIObject(name);
    }
}
