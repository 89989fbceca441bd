package com.torvevia.foundation.language;

import java.util.List;
import java.util.Locale;

/**
 * Hands the installed locales to the exceptions, which cache a message for each of them.
 */
public class LangMgr
{
    /**
     * Set on a thread while it looks up the installed locales.
     */
    private static final ThreadLocal<Boolean> s_lookupRunning = new ThreadLocal<Boolean>();

    private LangMgr()
    {
    }

    public static LangMgr makeLangMgr()
    {
        return new LangMgr();
    }

    /**
     * @return The installed locales, see {@link LocaleHelper#getInstalledLocales()}, or null when
     *         called on a thread that is already looking them up.
     * @throws LangException
     */
    public List<Locale> getInstalledLocales() throws LangException
    {
        // LocaleHelper builds a LangException while it looks, and that exception's constructor
        // asks again: the nested call gets null instead of recursing without end.
        if (s_lookupRunning.get() != null)
            return null;
        s_lookupRunning.set(Boolean.TRUE);
        try
        {
            return LocaleHelper.getInstalledLocales();
        }
        finally
        {
            s_lookupRunning.remove();
        }
    }
}
