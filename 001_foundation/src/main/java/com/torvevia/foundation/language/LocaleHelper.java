package com.torvevia.foundation.language;

import com.torvevia.foundation.commandline.Parameters;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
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
 * Helper Class for locale manager
 */
public class LocaleHelper {

	private static final ILogger LOG = LoggerManager.getLogger("com.dranetor.sdk.framework.LocaleHelper");
	private static String Language_Packs_File_Name 		= "LanguagePacks.xml";
	private static String Language_Pack_Item 			= "LanguagePack";
	private static String Language_Country_Code 		= "LangCode";
	private static String ICOUSeparator 				= "_";
	public static final String BOBJ_HOME = "bobj.root.internal";
	public static final String INST_LANG = "INSTALLEDLANGUAGES";
	public static final String INST_PROP_FILE = "langpacks.properties";

	/**
	 * Gets the known locales that have a country code.
	 *
	 * @return List of locales with a non-empty country code
	 */
	public static List getSupportedLocales() {

		// Keeps only locales that have a country, e.g. fr_FR stays and fr is dropped. The list
		// from LocaleConverter is filtered in place and then returned.
		List locales = LocaleConverter.getLocales();

		Iterator iterator = locales.iterator();
		while (iterator.hasNext()) {
			Locale locale = (Locale) iterator.next();
			String countryCode = locale.getCountry();
			// If null or blank, remove it
			if (countryCode == null || countryCode.equals("")) {
				// Removal goes through the iterator, because removing from the list directly while
				// iterating would throw ConcurrentModificationException.
				iterator.remove();
			}
		}
		
		return locales;
		
	}

	/**
	 * Helper to get the bobj home. It is derived as the parent directory of the
	 * bobj.enterprise.home system property and stored in the parameters as bobj.home.
	 *
	 * @return the bobj home, or null if it cannot be determined
	 */
	public static String getBOBJHomeHelper()
	{
		String bobj_home = null;
		String key =   "bobj.enterprise"  +  ".home";
		String enterpriseHome;

        enterpriseHome = System.getProperty(key);

		if( enterpriseHome != null && enterpriseHome != null)
		{
			// Procure the BOBJ_HOME from one level up, since the language pack files are expected at the BOBJ level
			int br = enterpriseHome.lastIndexOf( File.separator );
			// Example: /opt/bo/enterprise gives /opt/bo. With no separator, or only a leading one
			// at index 0, the result stays null and nothing is stored. A trailing separator is
			// simply cut off, so /opt/bo/enterprise/ gives /opt/bo/enterprise.
			if( br > 0 )
			{
				bobj_home =	enterpriseHome.substring( 0, br );
				// Add the BOBJ_HOME to the parameters to be used everywhere henceforth
				Parameters props = Parameters.getInstance();
				// Stored under bobj.home, which is a different key from the bobj.root.internal key
				// that getInstalledLocales reads first.
				props.setProperty( "bobj" + ".home", bobj_home );
			}
		}
		return bobj_home;
	}

	/**
	 * Gets the installed locales. They are read from the INSTALLEDLANGUAGES system property,
	 * then from the langpacks.properties file in the class path, and finally from the
	 * LanguagePacks.xml file in the bobj home.
	 *
	 * @return List of Locales supported by installed language packs
	 */
	public static List getInstalledLocales() throws LangException
	{
		LOG.info("getInstalledLocales() called");
		
		// Sources are tried in order and the first one that yields a value wins: the system
		// property, then the properties file, then LanguagePacks.xml. Sources are never merged.
		String s_prop = System.getProperty( INST_LANG );
		if( s_prop != null)
		{
		    LOG.info("Found Property INSTALLEDLANGUAGES");
			List localeList = new ArrayList();
			// Entries are used as written, without trimming, and an empty value yields one empty
			// entry. Duplicates are dropped by Locale equality, and the final order comes from
			// LocaleComparator, not from the input.
			String[] a_prop = s_prop.split(",");
			LOG.info ("Languages: " + a_prop.length);
			for( int i = 0; i < a_prop.length; i ++)
			{
				Locale newLocale = getInstalledLocaleHelper( a_prop[i]);
				
				if ( !localeList.contains( newLocale )){
					localeList.add( newLocale );	
				}
			}
			Collections.sort( localeList, new LocaleConverter.LocaleComparator() );
			return localeList;
		}
		// The second step is to check the existence of a properties file in the class path. If found, then use properties file, if not, go on with the LanguagePacks.xml lookup

		else
		{
		    LOG.info("Checking for " + INST_PROP_FILE);
			Properties props = new Properties();
			try
			{
				// try getting the classpath
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				java.net.URL url =null;
				
				if (cl != null ){
					url = cl.getResource(INST_PROP_FILE); 
				}
				
				if (url == null) {
					 url = ClassLoader.getSystemResource(INST_PROP_FILE);
				}
				
				if (url != null ){
					try (java.io.InputStream in = url.openStream())
					{
						props.load( in );  //The properties file is in the classpath
					}
					LOG.info("Found " + INST_PROP_FILE);
					s_prop = props.getProperty( INST_LANG );
				}
				
				// Once we have the props file, check for the property
				if( s_prop != null)
				{
					LOG.info("Found Property " + INST_LANG);
					List localeList = new ArrayList();
					String[] a_prop = s_prop.split(",");
					LOG.info ("Languages: " + a_prop.length);
					for( int i = 0; i < a_prop.length; i ++)
					{
						Locale newLocale = getInstalledLocaleHelper( a_prop[i]);
					
						if ( !localeList.contains( newLocale )){
							localeList.add( newLocale );
						}
					}
					Collections.sort( localeList, new LocaleConverter.LocaleComparator() );
					return localeList;
				}
			}
			catch (java.io.IOException e )
			{
				// A read failure is only logged, and the lookup goes on with LanguagePacks.xml.
				LOG.info("IOException: Error while handling " + INST_PROP_FILE + ": " + e.toString() );
			}

		}
		LOG.info("Checking for " + Language_Packs_File_Name);
		// bobj.root.internal takes precedence over the home derived from bobj.enterprise.home. If
		// neither yields a home, the path built below starts with the text "null".
		String enterpriseHome = Parameters.getInstance().getProperty( BOBJ_HOME );
		if( enterpriseHome == null )
			enterpriseHome = getBOBJHomeHelper() ;

		String fileName = enterpriseHome + File.separator + Language_Packs_File_Name ;
		File f = new File ( fileName );
		if( !f.exists() )
		{
		    LOG.error("LanguagePacks.xml not found:" + fileName, new FileNotFoundException()); 
		    LangException.InstallLocaleFileNotFoundException le = new LangException.InstallLocaleFileNotFoundException (new FileNotFoundException());
			// Throw exception to handle this
			throw le;
		}
		SimpleParser handler = new SimpleParser();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// Turning off external entities stops the parser from reading files or URLs that the
			// document refers to.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// The parser does not support these features; go on with its defaults
		}
		try
		{
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse( f, handler );
		}

		catch (ParserConfigurationException pce)
		{
			// Every parse failure is wrapped in InstallLocaleParseException, so callers see one
			// exception type for all of them.
			LangException.InstallLocaleParseException le = new LangException.InstallLocaleParseException(pce);
			// Throw exception to handle this
			throw le;
		}
		catch (SAXException saxe)
		{
			LangException.InstallLocaleParseException le = new LangException.InstallLocaleParseException(saxe);
			// Throw exception to handle this
			throw le;
		}
		catch (IOException ioe)
		{
			LangException.InstallLocaleParseException le = new LangException.InstallLocaleParseException(ioe);
			// Throw exception to handle this
			throw le;
		}
		catch( IllegalArgumentException iae)
		{
			LangException.InstallLocaleParseException le = new LangException.InstallLocaleParseException(iae);
			// Throw exception to handle this
			throw le;
		}
		return ( ( SimpleParser ) handler ).getLocaleList();
	}
	/* The locale created from the code is created as follows
	 *  Lang property must be(en, fr,de etc..)
	 *  Country property must be(US, FR etc...)
	 */
	private static Locale getInstalledLocaleHelper (String code )
	{
		// Splits at the first underscore. For example, en_US gives language en and country US,
		// a_b_c gives language a and country b_c, and de gives a language-only locale.
		String langCode = "en";
		String countryCode = "US";
		Locale newLocale;
		int index = code.indexOf( ICOUSeparator );
		if( index != -1)
		{
			langCode = code.substring( 0, index );
			countryCode = code.substring( index+ 1);
			newLocale = new Locale( langCode, countryCode );
		}
		else
			// Nothing but the language was specified.
			newLocale = new Locale( code );
		return newLocale;
	}

	/**
	 * Helper Method to get the effective locale from the supported locales
	 *
	 * @param supportedLocales
	 *            (list of supported Locale)
	 * @param requestedLocale
	 *            (Locale requested)
	 * @return desiredLocale based on the supported locale list
	 */
	public static Locale getEffectiveLocale(List supportedLocales,
			Locale requestedLocale) {
		Locale locLangCodeOnly;

		if (supportedLocales == null || requestedLocale == null)
			return null;

		// If the requested locale is supported, then use it.
		if (supportedLocales.contains(requestedLocale))
			return requestedLocale;

		// Try the next best thing for the multi-locale problem
		String langCode = requestedLocale.getLanguage();
		// For zh and sr a bare language code does not identify one written form, so no
		// language-only match is tried and the search moves on to English.
		if (!langCode.equals("zh") && !langCode.equals("sr")) {
			// Try to use the language code alone if the requested locale is not found
			locLangCodeOnly = new Locale(langCode);
			if (supportedLocales.contains(locLangCodeOnly))
				return locLangCodeOnly;
		}

		// Try to use english as last resort
		if (supportedLocales.contains(Locale.ENGLISH))
			return Locale.ENGLISH;

		// Otherwise fall back to the first supported locale, if there is one
		if (supportedLocales.isEmpty())
			return null;
		return (Locale) supportedLocales.get(0);
	}

	/**
	 * Class used by the sax parser to collect the locales
	 */
	private static class SimpleParser extends DefaultHandler
	{
		List localeList = new ArrayList();

        public void startElement (String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
		{
			// Both names are checked because a parser that is not namespace aware reports an empty
			// local name and puts the element name in qName. Matching ignores case.
			if ((sName.equalsIgnoreCase( Language_Pack_Item) || qName.equalsIgnoreCase( Language_Pack_Item)) && attrs != null)
			{
				String code = attrs.getValue( Language_Country_Code );
				Locale newLocale = getInstalledLocaleHelper( code );
				// A code listed twice yields only one locale.
				if ( !localeList.contains( newLocale ))
				{
					localeList.add( newLocale );
				}
			}
			Collections.sort( localeList, new LocaleConverter.LocaleComparator() );
		}

		List getLocaleList(){
		    return localeList;
		}
	}


}
