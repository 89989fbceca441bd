package com.torvevia.foundation.language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists Java's locales for the LocaleHelper.
 */
public class LocaleConverter
{
    /**
     * Orders locales by their string form, e.g. "de" before "de_DE" before "en".
     */
    public static class LocaleComparator implements Comparator<Locale>
    {
        public int compare(Locale l1, Locale l2)
        {
            return l1.toString().compareTo(l2.toString());
        }
    }

    /**
     * @return A new list of the locales Java has available, which the caller may modify.
     */
    public static List<Locale> getLocales()
    {
        return new ArrayList<Locale>(Arrays.asList(Locale.getAvailableLocales()));
    }
}
