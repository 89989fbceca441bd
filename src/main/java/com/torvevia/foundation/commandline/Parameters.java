package com.torvevia.foundation.commandline;

import java.util.Properties;

/**
 * The process-wide parameter store, which is looked at before the system properties.
 */
public class Parameters
{
    private static final Parameters s_instance = new Parameters();

    private final Properties m_properties = new Properties();

    private Parameters()
    {
    }

    public static Parameters getInstance()
    {
        return s_instance;
    }

    /**
     * @return The value of the parameter, or null if it is not set.
     */
    public String getProperty(String key)
    {
        return m_properties.getProperty(key);
    }

    public void setProperty(String key, String value)
    {
        m_properties.setProperty(key, value);
    }
}
