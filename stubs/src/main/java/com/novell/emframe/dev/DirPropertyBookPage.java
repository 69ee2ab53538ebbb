/*
 * Stand-in for the web console host's DirPropertyBookPage (not the real product): a property page
 * of one object. The host shows it through show, or applies it through cache and then the update
 * of the object; what reaches show here is handed to the page.
 */
package com.novell.emframe.dev;

import java.util.Properties;

import standin.Host;

public class DirPropertyBookPage
{
    protected Properties m_JSPDataObject = new Properties();

    public DirPropertyBook getDirPropertyBook()
    {
        return Host.current().book(this);
    }

    public void show(PropertyPageContext context) throws PageException
    {
        Host.current().pageShown(m_JSPDataObject);
    }

    public void cache(PropertyPageContext context) throws PageException
    {
    }
}
