/* Stand-in for the web console host's ConfigManager (not the real product): a portal setting is the system property of that name. */
package com.novell.nps.configManager;

public class ConfigManager
{
    public static String getPortalSetting(String name, String defaultValue)
    {
        return System.getProperty(name, defaultValue);
    }
}
