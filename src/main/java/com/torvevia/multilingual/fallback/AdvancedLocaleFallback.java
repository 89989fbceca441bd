package com.torvevia.multilingual.fallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Advanced locale fallback allows you to choose a different locale for each of a set of requested locales.
 * 
 * The first step is to normalize your input locales by calling normalizeLocales(). This preprocesses all locales and gives you back an opaque data structure.
 * Now for each entity that you want to fallback on, create a list of its available locales. Then for each locale that the user would like to fetch, call
 * getLocalesFromNormalizedLocales(). This will return a set of arrays. Each array will be a list of locales sorted from highest preference to lowest preference.
 * Start at the beginning of each list. If an available locale for the entity appears in the list, return it as the fallback. If no available locales appears
 * in the list go to the next list and start at the beginning. If no available locales appears in any list, then the entity does not fallback.
 * 
 */
public class AdvancedLocaleFallback {
	/**
	 * Map key for the global default. getLocaleFromNormalizedLocales uses it as the last resort,
	 * and combineNormalizedLocales needs it present in both maps.
	 */
	public static final String DEFAULT = "DEFAULT"; // used internally only

	private AdvancedLocaleFallback() {
		// Using static methods, so hide the ctor.
	}

	/**
	 * Map values are preference lists, so combineNormalizedLocales can concatenate them. Freshly
	 * built maps hold one-element lists.
	 */
	private static String[] makeSingletonArray(String str) {
		return new String[] { str };
	}

	/**
	 * Normalize Locales to prepare for fallback processing.
	 * 
	 * @param requestedLocales
	 *            - the locales that you would like user-visible merged content to ultimately fall back to.
	 * @param fallbackLocales
	 *            - the fallback locales you would like to use if no requested locale matches an entity
	 * 
	 * @return an opaque map that should be provided to getLocalesFromNormalizedLocales, or null if no default locale can be found.
	 */
	public static Map<String, String[]> normalizeLocales(Set<String> requestedLocales, List<String> fallbackLocales) {
		Map<String, String[]> normalizedLocales = new HashMap<String, String[]>();

		// We start by finding the global default out of all of the requested and fallback locales.
		String defaultLocale = LocaleFallback.getFallbackForEntity(null, fallbackLocales, requestedLocales, requestedLocales);
		if (defaultLocale == null) {
			return null; // can't find the requested locale and there was no source locale; we can't fallback so just bail out.
		}
		normalizedLocales.put(AdvancedLocaleFallback.DEFAULT, makeSingletonArray(defaultLocale));

		Map<String, String> perLanguageDefaultLocales = new HashMap<String, String>();

		// Each language gets a single default locale chosen among the requested locales;
		// other requested locales of that language map to themselves.
		for (String requestedLocale : requestedLocales) {
			// Locales of unknown language, such as SOURCE, get no entry and resolve through
			// DEFAULT.
			String language = LocaleFallback.localeToLanguage(requestedLocale);
			if (language == null) {
				// Unknown language; skip it.
				continue;
			}
			// The per-language default is computed once, for the first locale of that language,
			// and reused for the rest.
			String defaultLocaleForLanguage = perLanguageDefaultLocales.get(language);
			if (defaultLocaleForLanguage == null) {
				defaultLocaleForLanguage = LocaleFallback.getFallbackWithinLanguage(language, requestedLocales);
				perLanguageDefaultLocales.put(language, defaultLocaleForLanguage);
				// A language key is stored only when its default differs from the global one.
				// Otherwise the language lookup falls through to DEFAULT with the same answer.
				if (!defaultLocale.equals(defaultLocaleForLanguage)) {
					// along every step of the way we make sure that the language string
					// is defaulted to something if it is not the global default.
					normalizedLocales.put(language, makeSingletonArray(defaultLocaleForLanguage));
				}
			}

			if (!requestedLocale.equals(defaultLocaleForLanguage)) {
				// if this requested locale is chosen as the default, then it doesn't need to be defaulted.
				// Otherwise, it maps to itself.
				normalizedLocales.put(requestedLocale, makeSingletonArray(requestedLocale));
			}
		}
		return normalizedLocales;
	}

	/**
	 * Given a single locale of which the caller needs to fallback and the normalized list of fallback options, return the normalized fallback.
	 * 
	 * @param reqLoc
	 *            - the requested locale
	 * @param normalizedLocales
	 *            - what normalizeLocales returns
	 * 
	 * @return an array of locales sorted from highest preference to lowest preference.
	 */
	public static String[] getLocaleFromNormalizedLocales(String reqLoc, Map<String, String[]> normalizedLocales) {
		//
		// The order of the checks in this method is *very* significant.
		// MAKE NO CHANGES without making sure you understand the implications.
		//
		String[] retVal = normalizedLocales.get(reqLoc); // try the exact locale first
		if (retVal != null) {
			return retVal;
		}
		// A locale of unknown language gives a null key. That lookup finds nothing in a map built
		// here, so DEFAULT is used.
		retVal = normalizedLocales.get(LocaleFallback.localeToLanguage(reqLoc)); // try the language next
		if (retVal != null) {
			return retVal;
		}
		retVal = normalizedLocales.get(AdvancedLocaleFallback.DEFAULT); // finally we will use the global generic default
		return retVal;
	}

	/**
	 * Given a set of locales of which the caller needs to fallback and the normalized list of fallback options, return the normalized fallback.
	 * 
	 * @param reqLocs
	 *            - the locales that the caller would like to fallback
	 * @param normalizedLocales
	 *            - what normalizeLocales returns
	 * 
	 * @return a set of arrays of locales sorted from highest preference to lowest preference. OR return null, if
	 *         'normalizeLocales' returns null.
	 */
	public static Set<String[]> getLocalesFromNormalizedLocales(Set<String> reqLocs, Map<String, String[]> normalizedLocales) {
		// Lets callers pass the result of normalizeLocales straight in without checking it.
		if (normalizedLocales == null) {
			return null;
		}
		// Arrays hash and compare by identity, so Lists are used to merge requested locales that
		// resolve to the same fallback list.
		Set<List<String>> results = new HashSet<List<String>>();
		for (String reqLoc : reqLocs) {
			results.add(Arrays.asList(getLocaleFromNormalizedLocales(reqLoc, normalizedLocales)));
		}

		Set<String[]> retVal = new HashSet<String[]>();
		for (List<String> result : results) {
			// Converted back after deduplication. The returned set cannot dedupe arrays by
			// content.
			retVal.add(result.toArray(new String[result.size()]));
		}

		return retVal;
	}

	private static String[] concatArrays(String[] array1, String[] array2) {
		// array1 is placed first, so its locales take priority.
		String[] newArray = new String[array1.length + array2.length];
		System.arraycopy(array1, 0, newArray, 0, array1.length);
		System.arraycopy(array2, 0, newArray, array1.length, array2.length);

		return newArray;
	}

	/**
	 * 
	 * Combine two normalized locales into a combined normalized locale.
	 * 
	 * 
	 * @param normLocales1
	 *            - the first normalized locale
	 * @param normLocales2
	 *            - the second normalized locale
	 * 
	 * @return a concatenated normalized locale that has priorities based on order of lists
	 * 
	 * The resultant normalized locale can be used in future calls to getLocalesFromNormalizedLocales().
	 * 
	 */
	public static Map<String, String[]> combineNormalizedLocales(Map<String, String[]> normLocales1, Map<String, String[]> normLocales2) {
		Map<String, String[]> combinedNormLocales = new HashMap<String, String[]>();

		// Both maps must be non-null and contain DEFAULT. Otherwise the lookup can yield null and
		// concatArrays throws. The result keeps DEFAULT because both inputs have it.
		for (String key : normLocales1.keySet()) { // for every key in 1st normalized locale
			String[] value1 = normLocales1.get(key);
			String[] value2 = getLocaleFromNormalizedLocales(key, normLocales2);
			combinedNormLocales.put(key, concatArrays(value1, value2));
		}

		// For keys found only in the second map, the first map's resolution still comes first, so
		// the first map keeps priority throughout.
		for (String key : normLocales2.keySet()) { // for every key in 2nd normalized locale that has not already been considered
			if (combinedNormLocales.containsKey(key)) { // already been considered
				continue;
			}
			String[] value1 = getLocaleFromNormalizedLocales(key, normLocales1);
			String[] value2 = normLocales2.get(key);
			combinedNormLocales.put(key, concatArrays(value1, value2));
		}

		return combinedNormLocales;
	}
}
