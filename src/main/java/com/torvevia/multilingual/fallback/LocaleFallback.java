package com.torvevia.multilingual.fallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Contains methods for fallback between locales and languages. In the canonical case returns a canonical locale or language code; never both. If a category (e.g.
 * SOURCE) that is not a language or a locale is provided it is unchanged.
 * 
 * 
 * In the canonical locale spec we follow ISO639-1 for languages and ISO 3166-1 alpha-2 for countries. We canonicalize all locales to lower case for the
 * language and upper case for the country.
 * 
 */
public class LocaleFallback {
	/**
	 * Not a language or locale, so it is kept out of LocaleInfo. getFallbackForEntity returns it
	 * only when it is available.
	 */
	public static final String SOURCE = "SOURCE";

	private LocaleFallback() {
		// Using static methods, so hide the ctor.
	}

	/**
	 * 
	 * Returns the language for a given locale.
	 * 
	 * 
	 * @param locale
	 *            - the locale (or language) to get the language for.
	 * 
	 * @return the language of the locale; the input itself if it is a known language; null if it is unknown.
	 * 
	 */
	public static String localeToLanguage(String locale) {
		// A locale gives its language; a string that is itself a known language gives itself.
		String retVal = LocaleInfo.lookupLanguageForLocale(locale);
		if (retVal != null) {
			return retVal;
		}

		if (LocaleInfo.isKnownLanguage(locale)) { // locale is actually a language
			return locale;
		}
		return null; // Unknown
	}

	/**
	 * 
	 * Returns the fallback locale based on the current locale within the language.
	 * 
	 * 
	 * @param reqLang
	 *            - the language that the canonical requested locale defaults to before falling back within the language
	 * @param availableLocales
	 *            - the locales that are available for selection for the entity (e.g. the document)
	 * 
	 * @return the canonical fallback locale, or null if none is available. You can get back the same language that you pass in.
	 * 
	 */
	public static String getFallbackWithinLanguage(String reqLang, Set<String> availableLocales) {
		if (availableLocales.contains(reqLang)) { // Simple case, just return the locale preempting everything else.
			return reqLang;
		}

		// The list has dominant locales first, in the order built by LocaleInfo.addEntry.
		List<String> priorityList = LocaleInfo.lookupPerLangPriorityList(reqLang);
		if (priorityList == null) { // We didn't find the language in the table, so
			return null; // we can't treat it as a language and do defaulting within the language.
		}

		for (String possibleFallback : priorityList) {
			if (availableLocales.contains(possibleFallback)) {
				return possibleFallback; // Found a possible fallback locale, return it
			}
		}

		return null; // Fallback within language failed
	}

	/**
	 * 
	 * Returns the most dominant locale that is available for the given entity. This is used in the case that no fallback list has provided a
	 * satisfactory match.
	 * 
	 */
	public static String getFallbackByDominance(Set<String> availableLocales) {
		String bestLocale = null;
		// Lower ordinal wins. Ordinals are distinct per key, so the result does not depend on set
		// iteration order. An empty set, or one with no known locales, gives null.
		int bestIntVal = Integer.MAX_VALUE;

		for (String locale : availableLocales) {
			Integer p = LocaleInfo.lookupPriorityOrdinal(locale);
			if (p == null) { // Didn't find locale in table
				continue;
			}
			if (p < bestIntVal) { // Found a new best locale
				bestLocale = locale;
				bestIntVal = p;
			}
		}
		return bestLocale;
	}

	/**
	 * 
	 * Return the best fallback for the given entity. Fallback by locale first, and then within its language.
	 * 
	 * 
	 * @param reqLoc
	 *            - the requested locale that the caller would like to fallback
	 * @param availableLocales
	 *            - the locales that are available to fall back onto
	 * 
	 * @return the canonical fallback locale, or null if none is found.
	 * 
	 */
	public static String getFallbackByLocale(String reqLoc, Set<String> availableLocales) {
		if (availableLocales.contains(reqLoc)) { // If the requested locale is available, you don't get a better fallback than that.
			return reqLoc;
		}

		// If reqLoc is itself a language, this is that language, so any of its locales can be
		// chosen in priority order.
		String reqLang = localeToLanguage(reqLoc);
		return getFallbackWithinLanguage(reqLang, availableLocales);
	}

	private static <T> Set<T> intersect(Set<T> a, Set<T> b) {
		// Works on a copy, so neither argument is modified.
		Set<T> intersection = new HashSet<T>(a);
		intersection.retainAll(b);
		return intersection;
	}

	/**
	 * 
	 * Return the best fallback for the given entity. This method will fallback by a given locale, then an ordered list of locales, then use source, then use
	 * dominance.
	 * 
	 * 
	 * @param reqLoc
	 *            - the requested locale. This can be SOURCE as the most specific fallback failure option.
	 * @param fallbacks
	 *            - a list of canonical locales that the caller would like to fallback onto; this is prioritized and will be exhausted before we start falling
	 *            back onto anything else.
	 * @param requestedLocales
	 *            - the list of locales that are being fetched by the user of which one may need to be fetched.
	 * @param availableLocales
	 *            - the list of available locales to fall back onto
	 * 
	 * @return a canonical fallback locale. It will be in availableLocales and requestedLocales or it will be SOURCE or it will be null, if there is no possible
	 *         fallback.
	 * 
	 */
	public static String getFallbackForEntity(String reqLoc, List<String> fallbacks, Set<String> requestedLocales, Set<String> availableLocales) {
		Set<String> requestedAndAvailableLocales;
		// The same set passed for both needs no intersection. It is used directly and only read
		// below.
		if (requestedLocales == availableLocales) {
			requestedAndAvailableLocales = requestedLocales;
		} else {
			requestedAndAvailableLocales = intersect(requestedLocales, availableLocales);
		}
		String result;

		// SOURCE skips both the locale and the fallback-list matching and goes straight to the
		// SOURCE check.
		if (!LocaleFallback.SOURCE.equals(reqLoc)) { // requested locale is not SOURCE
			result = getFallbackByLocale(reqLoc, requestedAndAvailableLocales); // try the most specific
			if (result != null) {
				return result;
			}

			// fallbacks must be non-null here. Each entry also falls back within its language, so
			// "fr" can select any available French locale.
			for (String fallbackLocale : fallbacks) { // run through the fallback list
				result = getFallbackByLocale(fallbackLocale, requestedAndAvailableLocales);
				if (result != null) {
					return result;
				}
			}
		}

		// This checks availableLocales, not the intersection, so SOURCE need not be requested.
		if (availableLocales.contains(LocaleFallback.SOURCE)) { // after that, if the available locales contain source, then use it.
			return LocaleFallback.SOURCE;
		}

		result = getFallbackByDominance(requestedAndAvailableLocales); // if no other rule applies, fall back to the most dominant requested and available locale
		return result; // either a real result or null, but not a SOURCE check.
	}
}
