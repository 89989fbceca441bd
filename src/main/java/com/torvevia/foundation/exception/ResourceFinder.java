package com.torvevia.foundation.exception;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;

/**
 * This class finds which locales a resource bundle exists in by listing properties files reachable
 * through URL class loaders.
 */
class ResourceFinder {

    /**
     * Look for the locales supported by a given resource.
     * 
     * @param cl
     *            the class loader
     * @param resourceID
     *            the resource Id
     * @return the list of locales found, possibly empty
     */
    public static List<Locale> findResourceLocales(ClassLoader cl, String resourceID) {
        // Dots become the platform file separator, so "com.x.R" turns into "com/x/R" on Unix. A
        // name without dots passes through unchanged.
        String resDir = "";
        StringTokenizer tokenizer = new StringTokenizer(resourceID, ".");
        while (tokenizer.hasMoreTokens()) {
            if (resDir.equals("")) {
                resDir = tokenizer.nextToken();
            } else {
                resDir = resDir + s_separator + tokenizer.nextToken();
            }
        }
        List<String> resources = getResources(cl, resourceID, resDir);
        return getLocales(resources);
    }

    /**
     * Collects the property resources of the class loader and its parents
     * 
     * @param cl
     *            the class loader
     * @param resourceID
     *            the resource Id, matched against jar entries
     * @param resDir
     *            the resource directory, matched against file paths
     * @return the names of the resources found
     */
    private static List<String> getResources(ClassLoader cl, String resourceID, String resDir) {
        List<String> resources = new ArrayList<String>();
        // The loader and all its parents are visited. Loaders that are not URLClassLoaders are
        // skipped, but their parents are still searched. Because of this the result may list the
        // same resource more than once.
        while (cl != null) {
            if (cl instanceof URLClassLoader) {
                URLClassLoader ucl = (URLClassLoader)cl;
                URL[] urls = ucl.getURLs();
                for (int i = 0; i < urls.length; i++) {
                    URL url = urls[i];
                    String fileName = url.toExternalForm();
                    try {
                        // Jars are recognised only by the ".jar" suffix of the URL text. The
                        // resulting form is "jar:file:/a/b.jar!/".
                        if (fileName.endsWith(".jar")) {
                            listJarResources(new URL("jar:" + url.toExternalForm() + "!/"), resources, resourceID.replace('.', '/'));
                        } else if (url.getProtocol().equals("file")) {
                            File file = new File(url.getFile());
                            if (file.isDirectory()) {
                                listDirResources(file, resources, resDir);
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }
            cl = cl.getParent();
        }
        return resources;
    }

    /**
     * Obtains all the resources in a directory
     * 
     * @param dir
     *            the directory
     * @param resources
     *            the list containing the resources
     */
    private static void listDirResources(File dir, List<String> resources, String resDir) {
        // listFiles returns null for an unreadable directory, which holds nothing to list.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                listDirResources(file, resources, resDir);
            } else {
                String path = file.getPath();
                // The full path is matched against resDir, but only the bare file name is kept,
                // which is all getLocales needs.
                if (contains(path, resDir) && file.getName().endsWith(s_properies)) {
                    resources.add(file.getName());
                }
            }
        }
    }

    /**
     * Obtains all the resources in a jar file
     * 
     * @param jarUrl
     *            the URL to the jar file
     * @param resources
     *            the list containing the resources
     * @throws IOException
     *             if an I/O exception occurs
     */
    private static void listJarResources(URL jarUrl, List<String> resources, String resourceID) throws IOException {
        JarURLConnection jarConnection = (JarURLConnection)jarUrl.openConnection();
        Enumeration<JarEntry> entries = jarConnection.getJarFile().entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String enrtyName = entry.getName();
            // Jar entries are matched against resourceID with '/' for its dots rather than resDir,
            // since entry names always use '/'.
            if (contains(enrtyName, resourceID) && enrtyName.endsWith(s_properies)) {
                resources.add(enrtyName);
            }
        }
    }

    /**
     * Creates a list of locales given a list of resource bundles
     * 
     * @param resources
     *            list of resource bundles
     * @return the list of locales
     */
    private static List<Locale> getLocales(List<String> resources) {
        List<Locale> locales = new ArrayList<Locale>();
        for (String resource : resources) {
            // Example: "SI_HOME_en.properties" splits into ["SI","HOME","en"] and is checked as
            // ("HOME","en",""). "FooResources_fr_CA.properties" gives fr_CA. A name without "_"
            // gives no locale.
            resource = resource.substring(0, resource.length() - s_properies.length());
            // split language, country and variant from resource
            String[] parts = resource.split("_");
            int partAmount = parts.length;
            Locale locale = null;
            if (partAmount >= 4) {
                locale = checkLocalFormat(parts[partAmount - 3], parts[partAmount - 2], parts[partAmount - 1]);
            } else if (partAmount == 3) {
                locale = checkLocalFormat(parts[partAmount - 2], parts[partAmount - 1], "");
            } else if (partAmount == 2) {
                locale = checkLocalFormat(parts[partAmount - 1], "", "");
            }
            if (locale != null) {
                locales.add(locale);
            }
        }
        return locales;
    }

    /**
     * Creates a locale if the resource bundle contains a valid format
     * 
     * @param langauge
     *            the language
     * @param country
     *            the country
     * @param variant
     *            the variant
     * @return the locale created from a defined language, country and variant otherwise it will be set to null
     */
    private static Locale checkLocalFormat(String langauge, String country, String variant) {
        // A part counts as a code only by having length 2, so a name with no two-character part
        // yields no locale.
        if (variant.length() == 2 || country.length() == 2 || langauge.length() == 2) {
            // shift the two-letter parts to the left so that a trailing code
            // such as in SI_HOME_en.properties is taken as the language
            // rather than as the variant.
            if (country.length() == 2 && langauge.length() != 2) {
                langauge = country;
                if (variant.length() == 2) {
                    country = variant;
                    variant = "";
                } else {
                    country = "";
                    variant = "";
                }
            } else if (variant.length() == 2 && country.length() != 2 && langauge.length() != 2) {
                langauge = variant;
                country = "";
                variant = "";
            }
            // lang_country[_variant] locale format
            return new Locale(langauge, country, variant);
        }        
        return null;
    }
    private static boolean contains(String string, CharSequence subString) {
        return string.indexOf(subString.toString()) > -1;
    }

    /**
     * The separator is used only to build resDir for matching file paths.
     */
    static private final String s_separator = System.getProperty("file.separator");
    static private final String s_properies = ".properties";
}
