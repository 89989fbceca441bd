package com.torvevia.multilingual.fallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocaleInfo - reads the locale file provided. It consists of a list of 
 * Locale, DominantLanguage and IsDominant lines. Each locale is accompanied by a containing language and whether or not it's deemed 
 * dominant within that language. Dominant locales are placed first in the priority list of their language.
 * Locales that may or may not have a specific language associated with them (e.g. SOURCE) should *not* be 
 * put into this table.
 * 
 * This class carries out all of the reading and data manipulation required to support LocaleFallback.
 */
class LocaleInfo {
	// Requirements of this table: 
	// 1. map from locale to language 
	// 2. map from language to dominant locale 
	// 3. (locale/language -> language/locale) union and priority ordering

	private static final Map<String, String> localeToLangMap = new HashMap<String, String>(); 				// map from locale to language
	private static final Map<String, List<String>> perLangPriorityLists = new HashMap<String, List<String>>();	// map from (language/locale) to list of (locale/language)
	private static final Map<String, Integer> globalPriorityMap = new HashMap<String, Integer>();			// map from (locale/language) to integer priority

	static {
		// Runs once at class initialization. Any exception while loading surfaces as
		// ExceptionInInitializerError on first use of LocaleInfo.
		load();
	}

	// LocaleInfo - There are no constructors by design!
	private LocaleInfo() {
	}

	/**
	 * 
	 * Returns whether a locale is known.
	 * 
	 * @param locale
	 *            - the locale to look up
	 * 
	 * @return true if it is known; false otherwise
	 * 
	 */
	public static boolean isKnownLocale(String locale) {
		// Only locales from the first column are keys here; a bare language is known only via
		// isKnownLanguage.
		return localeToLangMap.containsKey(locale);
	}

	/**
	 * 
	 * Returns whether a language is known.
	 * 
	 * @param language
	 *            - the language to look up
	 * 
	 * @return true if it is known; false otherwise
	 * 
	 */
	public static boolean isKnownLanguage(String language) {
		return perLangPriorityLists.containsKey(language);
	}

	/**
	 * 
	 * Returns a global priority for the given locale/language. Relative values determine priority ordering only.
	 * 
	 * @param locale
	 *            - the locale to look up (can also be a language)
	 * 
	 * @return the priority value or null, if it can't be determined
	 * 
	 */
	public static Integer lookupPriorityOrdinal(String locale) {
		return globalPriorityMap.get(locale);
	}

	/**
	 * 
	 * Returns the language for the given locale.
	 * 
	 * @param locale
	 *            - the locale to look up
	 * 
	 * @return the language for the locale or null if the locale is not present
	 * 
	 */
	public static String lookupLanguageForLocale(String locale) {
		return localeToLangMap.get(locale);
	}

	/**
	 * 
	 * Returns a priority list for the given language.
	 * 
	 * @param language
	 *            - the language to look up
	 * 
	 * @return the list of locales for the given language in priority order or null, if it can't be determined
	 * 
	 */
	public static List<String> lookupPerLangPriorityList(String language) {
		return perLangPriorityLists.get(language);
	}

	/**
	 * 
	 * Adds a given locale to the internal data structures.
	 * 
	 * @param locale
	 *            - the locale to enter
	 * @param language
	 *            - language it falls into.
	 * @param dominant
	 *            - whether or not it is dominant within that language.
	 * 
	 */
	private static void addEntry(String locale, String language, boolean dominant) {
		localeToLangMap.put(locale, language);
		List<String> tempList = perLangPriorityLists.get(language);
		if (tempList == null) {
			tempList = new ArrayList<String>(0);
			perLangPriorityLists.put(language, tempList);
		}
		if (dominant) {
			// Dominant entries go to the front, so among several dominant locales the last one
			// read comes first. Lines a, b (dominant), c (dominant) give [c, b, a].
			tempList.add(0, locale);
		} else {
			tempList.add(locale);
		}
	}

	/**
	 * 
	 * Applies any specific exceptions to the general rules encoded in the table.
	 * 
	 */
	private static void applyExceptions() {
		// special handlings
		// zh covers the zh_CN and zh_TW entries
		List<String> list = new ArrayList<String>();
		// The table must already hold zh_CN, zh_TW and nb as language keys, or class
		// initialization fails. The zh_CN entries come before the zh_TW ones.
		list.addAll(perLangPriorityLists.get("zh_CN"));
		list.addAll(perLangPriorityLists.get("zh_TW"));
		perLangPriorityLists.put("zh", list);
		// "zh" is appended only after the zh list is copied, so the zh list never contains "zh".
		perLangPriorityLists.get("zh_CN").add("zh");
		perLangPriorityLists.get("zh_TW").add("zh");

		// no_NO should be no
		localeToLangMap.put("no_NO", "no");
		// Priority list for "no": no_NO, then nb, then nb's own locales.
		list = new ArrayList<String>();
		list.add("no_NO");
		list.add("nb");
		list.addAll(perLangPriorityLists.get("nb"));
		perLangPriorityLists.put("no", list);
		// no and no_NO go last, below nb's own locales.
		perLangPriorityLists.get("nb").add("no");
		perLangPriorityLists.get("nb").add("no_NO");
	}

	/**
	 * 
	 * Build the global priority ordinal table.
	 * 
	 * If global priority ordinal order varies, make sure that any changes will not affect the order of resolved locale fallback order. For example, if both
	 * codes are present in a fallback list, it should resolve to the same code regardless of global priority order. Given {fr_FR, fr_CA} as available
	 * resources: If fallback list is {fr, fr_CA, fr_FR} changing global priority ordinal order must not impact fr_CA as first result. When cataloging
	 * exceptions, always provide an exception that would protect you.
	 * 
	 */
	private static void buildGlobalPriorityMap() {
		int nextPriority = 0;
		List<String> langList = new ArrayList<String>(perLangPriorityLists.keySet()); // Fun fact: languages will be enumerated in alphabetical order.
		Collections.sort(langList);
		// Each language takes an ordinal just before its locales. Lists de:[de_DE] and en:[en_US,
		// en_GB] give de 0, de_DE 1, en 2, en_US 3, en_GB 4. A string in several lists keeps the
		// ordinal from the last language enumerated.
		for (String lang : langList) {
			globalPriorityMap.put(lang, nextPriority++);
			for (String locale : perLangPriorityLists.get(lang)) {
				globalPriorityMap.put(locale, nextPriority++);
			}
		}
	}

	private static void load() {
		// Resolved relative to this class's package.
		InputStream instream = LocaleInfo.class.getResourceAsStream("res/locales.csv");

		BufferedReader fin = null;
		try {
			// US-ASCII is a charset every Java platform must support, so this catch is not
			// expected to run.
			fin = new BufferedReader(new InputStreamReader(instream, "US-ASCII"));
		} catch (UnsupportedEncodingException exc) {
			// programmer error
		}

		try {
			while (true) {
				String line = null;
				try {
					// An IOException ends reading. The entries read so far are kept, and the
					// exceptions and priorities are still built from them.
					line = fin.readLine();
				} catch (IOException exc) {
					// fail quietly if there is a problem; treated as end of file
				}
				if (line == null) {
					break;
				}
				// Each line needs three comma-separated fields with no trimming, so spaces become part
				// of the values. A short line throws during class initialization.
				String[] tokens = line.split(",");
				String locale = tokens[0];
				String language = tokens[1];
				// Boolean.valueOf is true only for "true" in any case; any other text means not
				// dominant.
				boolean dominant = Boolean.valueOf(tokens[2]).booleanValue();
				addEntry(locale, language, dominant);
			}
		} finally {
			try {
				fin.close(); // closes the resource stream too
			} catch (IOException exc) {
				// nothing more to read from it
			}
		}

		// Must run before the priority map so that "zh" and "no" get ordinals.
		applyExceptions(); // applies our "hacks"
		buildGlobalPriorityMap(); // builds an integer priority for each language and locale
	}
}
