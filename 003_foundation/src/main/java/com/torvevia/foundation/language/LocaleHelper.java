package com.torvevia.foundation.language;

import com.torvevia.foundation.commandline.Parameters;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provide utility functions involving Locale.
 */
public class LocaleHelper
{
  /**
   * The logger name differs from this class's package name, so log settings for this class must
   * use the name as written here.
   */
  private static final ILogger LOG = LoggerManager.getLogger("com.dranetor.sdk.framework.LocaleHelper");

  private static String Language_Packs_File_Name = "LanguagePacks.xml";
  private static String Language_Pack_Item = "LanguagePack";
  private static String Language_Country_Code = "LangCode";
  private static String ICOUSeparator = "_";   //separator between Language and Country code eg, en_US

  public static final String BOBJ_HOME = "bobj.root.internal";
  public static final String INST_LANG = "INSTALLEDLANGUAGES";
  public static final String INST_PROP_FILE = "langpacks.properties"; //file containing a installed languages property

  /**
   * Return a list of supported locales, 
   * i.e. the known locales that have a country code.
   * 
   * @return a list of supported locales
   */
  public static List getSupportedLocales() {
    // Entries with no country, such as a bare "fr", are removed through the iterator so the list
    // can be edited while it is walked.
    List l = LocaleConverter.getLocales();
    
    for (Iterator ite = l.iterator(); ite.hasNext();) {
      Locale loc = (Locale)ite.next();
      String countryCode = loc.getCountry();
      if (countryCode == null || countryCode.equals(""))  {
        ite.remove();
      }
    }
    return l;
  }
  
  /**
   * Returns a list of installed Locales
   * @return installed locales.
   */
  public static List getInstalledLocales() throws LangException {
    // Three sources are tried in order: the INSTALLEDLANGUAGES system property, then
    // langpacks.properties on the classpath, then LanguagePacks.xml under the install root. The
    // first source that yields a value wins.
    LOG.info("getInstalledLocales() called");
    
    //Check for property INSTALLEDLANGUAGES (this handles setting it manually - not just for apps)
    String s_prop = System.getProperty(INST_LANG);
    if (s_prop != null)
    {
      //Found it
      LOG.info("Found Property " + INST_LANG);
      List localeList = new ArrayList();
      // A value of "en_US,fr" gives Locale("en","US") and Locale("fr"). Entries are not trimmed,
      // so the value should have no spaces around the commas.
      String[] a_prop = s_prop.split(",");
      LOG.info("Languages: " + a_prop.length);
      for(int i = 0; i < a_prop.length; i++) {
        //separate into lang + country
        Locale newLocale = getInstalledLocaleHelper(a_prop[i]);
        // Duplicates are skipped, so "en_US,en_US" yields one locale. The result is then sorted,
        // so its order does not depend on the order in the property.
        if (!localeList.contains(newLocale))  {        
          localeList.add(newLocale);
        }
      }
      Collections.sort(localeList, new LocaleConverter.LocaleComparator());
      return localeList;
    }
    
    //Check the 'langpacks.properties' file
    LOG.info("Checking for " + INST_PROP_FILE);
    Properties props = new Properties();
    try {
        // The context class loader is tried first. The system loader is used when the context
        // loader is null or cannot find the file.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL url = null;
        if (cl != null) {
            url = cl.getResource(INST_PROP_FILE);
        }
        if (url == null) {
            // Try the system classloader
            url = ClassLoader.getSystemResource(INST_PROP_FILE);
        }
    	if(url != null) {
    		try (InputStream in = url.openStream()) {
    			props.load(in);
    		}
    		LOG.info("Found " + INST_PROP_FILE);
    		
    		//Look for property
    		s_prop = props.getProperty(INST_LANG);
    		// If the file is found but lacks the key, lookup falls through to LanguagePacks.xml.
    		if (s_prop != null)  {
    			LOG.info("Found Property " + INST_LANG);
    			List localeList = new ArrayList();  
    			String[] a_prop = s_prop.split(",");
    			LOG.info("Languages: " + a_prop.length);
    			for(int i = 0; i < a_prop.length; i++) {
    			    //separate into lang + country
    				Locale newLocale = getInstalledLocaleHelper(a_prop[i]);
    				if (!localeList.contains(newLocale))  {        
    					localeList.add(newLocale);
    				}
    			}
                Collections.sort(localeList, new LocaleConverter.LocaleComparator());
                return localeList;
    		}
    	}
    }
    catch (IOException e)  {
      // An unreadable properties file is only logged; lookup continues with the XML file.
      LOG.info("IOException: Error while handling " + INST_PROP_FILE + ": " + e.toString());
    }
    
    LOG.info("Checking for " + Language_Packs_File_Name);

    // look for property bobj_home or BusinessObjects Enterprise.
    String enterpriseHome = Parameters.getInstance().getProperty(BOBJ_HOME);
    // bobj.root.internal takes precedence. Otherwise the root comes from bobj.enterprise.home and
    // can still be null.
    if (enterpriseHome == null)  {
        enterpriseHome = getBOBJHomeHelper();
    }

    String fileName = enterpriseHome + File.separator + Language_Packs_File_Name;
      
    File f = new File(fileName);
    // A missing file is an error for the caller, not an empty list.
    if (!f.exists())  {
      LOG.error("LanguagePacks.xml not found:" + fileName, new FileNotFoundException());
      throw new LangException.InstallLocaleFileNotFoundException(new FileNotFoundException(fileName));
    }
    
    //Parse the file to get the Languages Installed.
    SimpleParser handler = new SimpleParser();
    SAXParserFactory factory = SAXParserFactory.newInstance();

    try {
      // external entities are never resolved
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(f, handler);
    }
    catch (ParserConfigurationException pce) {
      throw new LangException.InstallLocaleParseException(pce);
    }
    catch (SAXException saxe) {
      throw new LangException.InstallLocaleParseException(saxe);
    }
    catch (IOException ioe) {
      throw new LangException.InstallLocaleParseException(ioe);
    }
    catch (IllegalArgumentException iae) {
        throw new LangException.InstallLocaleParseException(iae);
    }
    
    // Holds each distinct LangCode seen, already sorted by the handler.
    return handler.getLocaleList();
  }
  
  /**
   * The code is split at the first "_". "en_US" gives ("en","US"), "sr_YU_X" gives ("sr","YU_X"),
   * and "fr" gives a locale with no country.
   */
  private static Locale getInstalledLocaleHelper(String code)  {
    String langCode = "en";
    String countryCode = "US";
    int index = code.indexOf(ICOUSeparator);
    Locale newLocale;
    if (index != -1)  {    
      langCode = code.substring(0, index);
      countryCode = code.substring(index+1);
      newLocale = new Locale(langCode, countryCode);
    }
    else  {
      newLocale = new Locale(code);
    }
    return newLocale;
  }
  
  /**
   * The root is the parent of bobj.enterprise.home: "/opt/bobj/enterprise" gives "/opt/bobj". It
   * is also stored as "bobj.home" in Parameters. Returns null when the property is unset.
   */
  public static String getBOBJHomeHelper()  {
      //Look for system property bobj_home / BusinessObjects Enterprise.
      String key = "bobj.enterprise.home";  //key for Property BusinessObjects Enterprise
      String enterpriseHome = System.getProperty(key);
      String defaultRootLocation = null;
      if (enterpriseHome != null && enterpriseHome != null)   {
        int lastSep = enterpriseHome.lastIndexOf(File.separator);
        // A separator only at index 0, as in "/enterprise", is rejected and leaves the result
        // null.
        if (lastSep > 0)  {
          //take out 'BusinessObjectsEnterprise'
          defaultRootLocation = enterpriseHome.substring(0, lastSep);
          Parameters params =  Parameters.getInstance();
          params.setProperty("bobj.home", defaultRootLocation);
          return defaultRootLocation;
        }
      }
      
      return defaultRootLocation;
  } 
  
  /**
   * SAX handler that collects the LangCode attribute of each LanguagePack element. The element
   * name is matched case-insensitively on either the local or the qualified name.
   */
  private static class SimpleParser extends DefaultHandler {
    // todo: we should be able to use a HashSet here instead
    List localeList = new ArrayList();

    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
    {
      if ((sName.equalsIgnoreCase(Language_Pack_Item) || qName.equalsIgnoreCase(Language_Pack_Item)) && (attrs != null))  {
        String code = attrs.getValue(Language_Country_Code);
        Locale newLocale = getInstalledLocaleHelper(code);
        if (!localeList.contains(newLocale))  {
          localeList.add(newLocale);
        }
      }
      
      // Sorting after every element keeps the list ordered at any point of the parse.
      Collections.sort(localeList, new LocaleConverter.LocaleComparator());
    }//startElement
    
    List getLocaleList()  {
        return localeList;  //doesn't need to wait until end
    }
  }//SimpleParser
    
  /**
   * Return the "effective" locale, given the locales supported
   * by the system (i.e. report engine vs designer) and the locale 
   * chosen by the user.
   * <ul>
   * <li>If <code>user locale</code> is in <code>systemSupportedLocales</code>.
   * return <code>user locale</code></li>.
   * <li>if the language part of <code>userLocale</code> is in the <code>systemSupportedLocales</code>.
   * return the <code>Locale</code> for
   * the language found</li>
   * <li>otherwise, if <code>en</code> is in the <code>systemSupportedLocales</code>
   * for the system, then return that locale</li>
   * <li>otherwise, return the first locale in <code>systemSupportedLocales</code>, or
   * <code>null</code> if it is empty</li>
   * </ul>
   * @param systemSupportedLocales locales supported by the system.
   * @param userLocale locale chosen by the user.
   * @return the most suitable locale.
   */
  public static Locale getEffectiveLocale(List systemSupportedLocales, Locale userLocale) {
  	// Null input yields null rather than an exception.
  	if (systemSupportedLocales == null || userLocale == null) {
  		return null;
  	}

  	if (systemSupportedLocales.contains(userLocale)) {
  		return userLocale;
  	}

    String langCode = userLocale.getLanguage();

      //todo: bit of a hack, we don't support (yet) simple vs traditional
      //chinese support, or simple vs special serbian support
    // zh_SG is simplified, zh_TW is traditional
    // sr_YU doesn't matter because going to sr anyway
    if (langCode.equals("zh") || langCode.equals("sr")) {
      // Chinese and Serbian skip the language-only step, so "zh_TW" never maps to a bare "zh"
      // locale. It falls through to English or to the first entry.
      langCode = null;
    }

    if (langCode != null) {
      Locale locLangCodeOnly = new Locale(langCode);
      if (systemSupportedLocales.contains(locLangCodeOnly)) {
        return locLangCodeOnly;
      }
    }

  	// Locale.ENGLISH is language-only "en". An "en_US" entry does not match it.
  	if (systemSupportedLocales.contains(Locale.ENGLISH)) {
  		return Locale.ENGLISH;
  	}

  	// An empty supported list has no first locale.
  	if (systemSupportedLocales.isEmpty()) {
  		return null;
  	}
  	return (Locale)systemSupportedLocales.get(0);
  }

}
