package com.torvevia.foundation.language;

import com.torvevia.foundation.commandline.Parameters;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.multilingual.fallback.LocaleConversion;
import com.torvevia.multilingual.fallback.LocaleFallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The LocaleHelper class contains utility methods to get information about the Locales that are installed as well as information
 * about the way those locales relate to the user's preference.
 * 
 */
public class LocaleHelper
{
    private static final ILogger LOG = LoggerManager.getLogger("com.dranetor.sdk.framework.LocaleHelper"); //$NON-NLS-1$

    public static final String BOBJ_HOME = "bobj.home";

    private static final String BOBJ_HOME_INTERNAL = "bobj.root.internal";

    // The name of the parameter or system property that contains the path to the languages folder
    public static final String BOBJ_PRODUCT_LANGUAGES_DIR = "bobj.product.languages.dir";

    // Separates the two letter language code from the two letter country code in an ICOU string.
    // ModuleString / ICOU is LL + '_' + CC
    private static final String ICOU_SEPARATOR = "_";

    /**
     * Null means the ".property" file filter in getInstalledLocales takes every such file.
     * Otherwise a file name must also start with this value.
     */
    private static String productName = null;

    /**
     * Set by setLanguagesFolder. When non-null, it overrides the parameter and system-property
     * lookup in locateLanguagesFolder.
     */
    private static String languageFolder = null;

    /**
     * Get a list of all the supported locales. The list returned contains locales that are installed or not installed on this
     * system. To determine if a locale is installed see getInstalledLocales().
     * 
     * @return A list of Locale objects.
     * @see #getInstalledLocales()
     */
    static public List<Locale> getSupportedLocales()
    {
        Locale loc;
        String countryCode;

        // The result keeps only locales that have a country, plus plain "th". For example, "da" is
        // removed, "da_DK" stays, and "th_TH" is removed while "th" stays.
        List<Locale> l = LocaleConverter.getLocales();
        Iterator<Locale> ite = l.iterator();
        while (ite.hasNext())
        {
            loc = ite.next();
            // Remove th_TH locale from Java locale list
            if (loc.equals(new Locale("th", "TH")))
            {
                ite.remove();
            }
            // Leave th locale in because ICU locale list has "th"
            else if (loc.equals(new Locale("th", "")))
            {
            }
            // Remove all remaining Java locales with no country code, eg "da", "zh"
            else
            {
                countryCode = loc.getCountry();
                if ((countryCode == null) || (countryCode.equals("")))
                {
                    ite.remove();
                }
            }
        }
        return l;
    }

    /**
     * Get a list of all the locales installed on this machine. To get the complete list of locales that the product suite supports
     * see getSupportedLocales().
     * 
     * @return A list of Locale objects sorted with LocaleConverter.LocaleComparator.
     * @throws LangException
     */
    static public List<Locale> getInstalledLocales() throws LangException
    {
        LOG.info("getInstalledLocales() called");
        ArrayList<Locale> locales = new ArrayList<Locale>();
        // This is kept only so the English-default log at the end can show why the folder scan
        // found nothing. It stays null if the folder was read but had no matching files.
        Exception folderScanException = null;

        // Try to get the installed languages by looking for the Language properties in the Languages directory
        if (locales.size() == 0)
        {
            // This block always runs because the list is still empty. Any exception is caught
            // below, including a missing folder or a null folder path rejected by File, and then
            // the classpath is tried.
            try
            {
                String fileName = locateLanguagesFolder();

                File f = new File(fileName);
                if (!f.exists())
                {
                    throw new LangException.LanguagesDirectoryNotFoundException(new FileNotFoundException(fileName));
                }
                else
                {
                    LOG.info("getInstalledLocales(): Installed locales being retrieved from LANGUAGES directory");
                    // Names must end in ".property", in the singular. The language code is the
                    // second-to-last dot-separated part, so "prod.de_DE.property" gives "de_DE".
                    FilenameFilter filter = new FilenameFilter()
                    {
                        /**
                         * {@inheritDoc}
                         * 
                         * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
                         */
                        public boolean accept(File dir, String name)
                        {
                            if (productName == null)
                                return name.endsWith(".property");
                            else
                                return name.startsWith(productName) && name.endsWith(".property");
                        }

                    };

                    // Get properties files that contain installed languages
                    String[] propertyFiles = f.list(filter);

                    // Loop through all properties looking for languages
                    for (String propertyFile : propertyFiles)
                    {
                        // Split property file into parts separated by "."
                        String[] strings = propertyFile.split("\\.");

                        // Get second to last entry from file name, this is the language
                        String langCode = strings[strings.length - 2];

                        // create locale
                        Locale newLocale = generateLocale(langCode);

                        // add locale to list of installed locales
                        if (!locales.contains(newLocale))
                            locales.add(newLocale);
                    }

                }
            }
            catch (Exception ex)
            {
                folderScanException = ex;
            }
        }

        // Get the installed languages from the lang.properties files on the classpath
        if (locales.size() == 0)
        {
            // The classpath is searched only when the folder scan produced nothing. Without a
            // context class loader this source is skipped.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null)
            {
                // Temporarily map .properties files to text/plain if no content type is known for them
                String propsExt = ".properties"; //$NON-NLS-1$
                // URLConnection.setFileNameMap changes a JVM-wide setting. The original map is
                // captured here and restored in the finally block even when reading fails. A
                // replacement is installed only if the original has no type for ".properties".
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                try
                {
                    if (fileNameMap.getContentTypeFor(propsExt) == null)
                    {
                        URLConnection.setFileNameMap(new FileNameMap()
                        {
                            public String getContentTypeFor(String fileName)
                            {
                                final String MIME_TYPE_PROPERTIES = "text/plain"; //$NON-NLS-1$
                                String ext = ""; //$NON-NLS-1$
                                // Any "#" fragment is dropped first. The name has an extension
                                // only if the last of '.', '/' and '?' is a '.'. For example,
                                // ".../lang.properties" yields ".properties", while "a.b/c" has no
                                // extension and is delegated.
                                int i = fileName.lastIndexOf('#');
                                if (i > 0) fileName = fileName.substring(0, i);
                                i = fileName.lastIndexOf('.');
                                i = Math.max(i, fileName.lastIndexOf('/'));
                                i = Math.max(i, fileName.lastIndexOf('?'));
                                if (i != -1 && fileName.charAt(i) == '.')
                                {
                                    // The extension is lower-cased, so ".PROPERTIES" is treated
                                    // the same as ".properties".
                                    ext = fileName.substring(i).toLowerCase(Locale.ENGLISH);
                                    if (ext.hashCode() == propsExt.hashCode()) return MIME_TYPE_PROPERTIES;
                                }
                                // Every other name goes to the original map captured above.
                                return fileNameMap.getContentTypeFor(fileName);
                            }
                        });
                    }
                    // This returns every matching resource from all classpath entries, not just
                    // the first.
                    Enumeration<URL> enumerator = loader.getResources("META-INF/CrystalEnterprise.Languages/lang.properties"); //$NON-NLS-1$

                    if (enumerator.hasMoreElements())
                    {
                        LOG.info("getInstalledLocales(): Installed locales being retrieved from the classpath");

                        while (enumerator.hasMoreElements())
                        {
                            // Read the lang.properties file.
                            URL url = enumerator.nextElement();
                            InputStream is = null;
                            BufferedReader reader = null;
                            // This try has only a finally block. An IOException from one URL
                            // leaves the loop and is logged by the outer catch, so the remaining
                            // URLs are skipped. Locales already found are kept.
                            try
                            {
                                is = url.openStream();
                                // Only the first line is read, as US-ASCII. An empty resource
                                // gives null and is ignored.
                                reader = new BufferedReader(new InputStreamReader(is, "US-ASCII")); //$NON-NLS-1$

                                // Only the first line, the language code, is read.
                                String langCode = reader.readLine();

                                if (langCode != null)
                                {
                                    // create locale
                                    Locale tempLocale = generateLocale(langCode);

                                    // add locale to list of installed locales
                                    if (!locales.contains(tempLocale)) locales.add(tempLocale);
                                }
                            }
                            finally
                            {
                                if (reader != null)
                                {
                                    try
                                    {
                                        reader.close();
                                    }
                                    catch (IOException e)
                                    {
                                        // suppress
                                    }
                                }
                                if (is != null)
                                {
                                    try
                                    {
                                        is.close();
                                    }
                                    catch (IOException e)
                                    {
                                        // suppress
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException ex)
                {
                    // Logged, not thrown. If no locale was found, English is used below.
                    LOG.error("I/O exception while reading lang.properties from classpath", ex);
                }
                finally
                {
                    URLConnection.setFileNameMap(fileNameMap);
                }
            }
        }

        // If nothing was found default to English.
        if (locales.size() == 0)
        {
            // English is the last fallback, so the returned list is never empty.
            locales.add(Locale.ENGLISH);
            LOG.info("Languages folder not found. Defaulting to English.", folderScanException);
        }
        // Sorting happens whichever source supplied the locales.
        Collections.sort(locales, new LocaleConverter.LocaleComparator());
        return locales;
    }

    /**
     * Given a list of locales, this method looks up the matching locale for the user's locale preference.
     * 
     * @param l The list of locale to match to
     * @param prefLocale The user's locale preference
     * @return The matching locale from the list, or null if none
     */
    public static Locale getEffectiveLocale(List<Locale> l, Locale prefLocale)
    {
        // An empty fallback list is passed, so only the built-in fallback behaviour applies.
        return getEffectiveLocale(l, prefLocale, new ArrayList<String>());
    }



    /**
      * Given a list of locales, this method looks up the matching locale for the
      * given locale preference/request.
      * <p>
      * See {@link com.torvevia.multilingual.fallback.LocaleFallback}
      * for details.
      *
      * @param l The list of locale to match to
      * @param prefLocale The user's locale preference
      * @param fallbackList a list of locales to specify the fallback behavior to be enforced
      * @return The matching locale from the list, or <code>null</code> if none
      */
    public static Locale getEffectiveLocale(List<Locale> l, Locale prefLocale, List<String> fallbackList)
    {
        // Null is returned when either argument is null, so zhHanSanitize never receives null.
        if(null == l || null == prefLocale)
            return null;

        // ICU locales set supporting the given list
        Set<String> supportedLocales = new HashSet<String>(l.size());
        for (Locale li: l)
        {
            // Locales are compared in ICU string form, so duplicates from the Java list collapse
            // into one entry.
            supportedLocales.add(LocaleConversion.fromJavaLocale(li));
        }

        // Map zh_Hant / zh_Hans to zh_TW / zh_CN before computing the fallback
        prefLocale = zhHanSanitize(prefLocale);

        // prefLocale has already gone through zhHanSanitize, so zh_Hant and zh_Hans are matched as
        // zh_TW and zh_CN. The same set is passed for both set arguments.
        String matching_locale = LocaleFallback.getFallbackForEntity(
                                                      LocaleConversion.fromJavaLocale(prefLocale),
                                                      fallbackList,
                                                      supportedLocales,
                                                      supportedLocales);
        return LocaleConversion.toJavaLocale(matching_locale);

    }

    /**
     * Gets the bobj home
     * 
     * @return The directory of the bobj home
     */
    public static String getBOBJHomeHelper()
    {
        // Lookup order is bobj.home then bobj.root.internal from Parameters, then the same two
        // names as system properties. The first non-null value wins.
        String bobjHome;

        Parameters parameters = Parameters.getInstance();

        bobjHome = parameters.getProperty(BOBJ_HOME);
        if (bobjHome == null)
        {
            bobjHome = parameters.getProperty(BOBJ_HOME_INTERNAL);
        }

        // Fall back to the system properties
        if (bobjHome == null)
        {
            bobjHome = System.getProperty(BOBJ_HOME);
        }

        if (bobjHome == null)
        {
            bobjHome = System.getProperty(BOBJ_HOME_INTERNAL);
        }

        // Null when none of the four sources is set.
        return bobjHome;
    }

    /**
     * @return The Language folder that is used by the LocaleHelper
     */
    public static String getLanguagesFolder()
    {
        // Nothing is cached. Each call repeats the lookup, so later parameter or property changes
        // are seen.
        return locateLanguagesFolder();
    }

    /**
     * @param path Sets the Languages Folder that the LocaleHelper uses to get the list of Languages
     */
    public static void setLanguagesFolder(String path)
    {
        languageFolder = path;
    }

    /**
     * @return productName
     */
    public static String getProductName()
    {
        return productName;
    }

    /**
     * @param productName the product name to set
     */
    public static void setProductName(String productName)
    {
        LocaleHelper.productName = productName;
    }

    private static String locateLanguagesFolder()
    {
        LOG.info("locateLanguagesFolder(): Determining the LANGUAGES directory");
        String languagesDir = null;

        // Check to see if the SetLanguagesFolder(String) was called. If it was return the folder we were told to use
        if (languageFolder != null)
        {
            // A value from setLanguagesFolder wins even if that folder does not exist.
            return languageFolder;
        }

        languagesDir = Parameters.getInstance().getProperty(BOBJ_PRODUCT_LANGUAGES_DIR);
        if (languagesDir == null)
        {
            languagesDir = System.getProperty(BOBJ_PRODUCT_LANGUAGES_DIR);
        }
        // May be null. getInstalledLocales treats that as a failed folder scan and falls back to
        // the classpath.
        return languagesDir;
    }

    /**
     * method to generate a locale from a string code, assumes the code comes in as LL_CC or LL
     * 
     * @param code the language code to generate a locale for
     * @return the constructed Locale
     */
    private static Locale generateLocale(String code)
    {
        // Split lang code into parts separated by "_"
        String[] textArray = code.split(ICOU_SEPARATOR);

        // create locale
        Locale newLocale;

        // Support Language only locales (zh)
        if (textArray.length == 1)
            newLocale = new Locale(code);
        // Language_country locales (zh_SG)
        else
            newLocale = new Locale(textArray[0], textArray[1]);

        // Locale lower-cases the language and upper-cases the country, so "EN_us" gives en_US. Any
        // parts after the second, as in "zh_TW_x", are dropped.
        return newLocale;
    }


    /**
     * Maps the zh_Hant and zh_Hans locales to zh_TW and zh_CN.
     * See {@link #getEffectiveLocale(List, Locale, List)}.
     *
     * @param locale
     * @return The matching sanitized locale or {@code locale}
     */
    private static Locale zhHanSanitize(Locale locale)
    {

        // Sanity checks
        if (!locale.getLanguage().toLowerCase(Locale.ENGLISH).equals("zh"))
            return locale;

        // Fixup
        if (locale.getCountry().toLowerCase(Locale.ENGLISH).equals("hant"))
            return Locale.TAIWAN;
        else if (locale.getCountry().toLowerCase(Locale.ENGLISH).equals("hans"))
            return Locale.CHINA;
        else
            return locale;
    }
}
