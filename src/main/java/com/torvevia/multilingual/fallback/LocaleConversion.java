package com.torvevia.multilingual.fallback;

import java.util.Locale;

/**
 * 
 * Contains methods for converting to/from locales and locale strings. The focus is on the use of the database files located in
 * com/torvevia/multilingual/fallback/res.
 * 
 * 
 * In the canonical locale spec we follow ISO639-1 for languages and ISO 3166-1 alpha-2 for countries. We canonicalize all locales to lower case for the
 * language and upper case for the country.
 * 
 */
public class LocaleConversion {

	private LocaleConversion() {
		// Using static methods, so hide the ctor.
	}

	// Java uses old language codes, so
	// map to the new codes.
	private static String convertToNewLangCode(String langCode) {
		// Applied after lowercasing, so "IW" also maps to "he".
		if ("iw".equals(langCode)) {
			return "he";
		} else if ("ji".equals(langCode)) {
			return "yi";
		} else if ("in".equals(langCode)) {
			return "id";
		}
		return langCode;
	}

	private static String lookup(String langCode, String counCode) {
		// Locale.ENGLISH avoids locale-sensitive case mapping, such as the Turkish dotless i,
		// which would break table lookups.
		langCode = convertToNewLangCode(langCode.toLowerCase(Locale.ENGLISH));
		counCode = counCode.toUpperCase(Locale.ENGLISH);

		if (counCode.length() > 0) {
			// Script tags in the second clump map to a country: "zh-Hant" gives zh_TW and
			// "zh-Hans" gives zh_CN.
			if (counCode.equalsIgnoreCase("hant")) {
				counCode = Locale.TAIWAN.getCountry();
			} else if (counCode.equalsIgnoreCase("hans")) {
				counCode = Locale.CHINA.getCountry();
			}

			String localeStr = langCode + "_" + counCode;
			if (LocaleInfo.isKnownLocale(localeStr)) {
				return localeStr;
			}
		}
		// An unknown language_country pair falls back to the bare language when that is known.
		if (LocaleInfo.isKnownLanguage(langCode)) {
			return langCode;
		}
		return null; // not found, null is our error signal
	}

	/**
	 * Returns the first index at or after start whose letter-ness equals findLetter, or
	 * str.length() if none. So the substrings below stay in range, and a missing clump becomes "".
	 */
	private static int findNext(String str, int start, boolean findLetter) {
		int pos = start;
		while (pos < str.length() && (Character.isLetter(str.charAt(pos)) != findLetter)) {
			pos += 1;
		}
		return pos;
	}

	/**
	 * 
	 * Convert locale from (many possible formats) to REO canonical format.
	 * 
	 * 
	 * @param locale
	 *            - a locale as a string
	 * 
	 * @return the canonical representation of the locale
	 * 
	 *         This ignores all formatting; it just considers the first and second clumps of letters to be language and locale respectively. We will make no attempt
	 *         to distinguish from locales that may not possess a country code.
	 * 
	 *         For example, all of the following are equivalent (ab_AB): ab-ab, 2ab@ab~2ab1, ab()_)__++==?'"?'"/\.,ab
	 * 
	 *         Only locales that are in our list are returned; otherwise strange strings could get introduced.
	 */
	public static String canonicalize(final String locale) {
		if (locale == null) {
			return null;
		}
		int langStart;
		int langEnd;
		int counStart;
		int counEnd;

		// For "2ab@ab~2ab1": langStart 1, langEnd 3, counStart 4, counEnd 6, giving "ab" and "ab".
		// Any third clump is ignored.
		langStart = findNext(locale, 0, true);
		langEnd = findNext(locale, langStart, false);
		counStart = findNext(locale, langEnd, true);
		counEnd = findNext(locale, counStart, false);

		String lang = locale.substring(langStart, langEnd);
		String coun = locale.substring(counStart, counEnd);

		return lookup(lang, coun);
	}

	/**
	 * 
	 * Convert a locale from Java format to REO format.
	 * 
	 * 
	 * @param jlocale
	 *            - The Java locale to be converted
	 * 
	 * @return the locale in REO format
	 * 
	 *         Each Java locale is translated into one of the standard REO locale strings; null if not found. Old Java language codes (iw, ji, in) are
	 *         mapped to their new codes.
	 * 
	 * 
	 */
	public static String fromJavaLocale(Locale jlocale) {
		if (jlocale == null) {
			return null;
		}
		String langCode = jlocale.getLanguage();
		String countryCode = jlocale.getCountry();

		return lookup(langCode, countryCode);
	}

	/**
	 * 
	 * Convert a REO locale code to an equivalent Java Locale object.
	 * 
	 * 
	 * @param locale
	 *            - the REO locale to convert
	 * 
	 * @return the Java Locale object for the REO locale
	 * 
	 *         WARNING - this is less efficient than the other calls in this file because it creates a new locale object every time. Be careful.
	 */
	public static Locale toJavaLocale(final String locale) {
		if (locale == null) {
			return null;
		}

		// Splits at the first underscore only and does not check the result against the locale
		// table.
		int indexOf_ = locale.indexOf('_');

		if (indexOf_ == -1) {
			return new Locale(locale);
		}

		String lang = locale.substring(0, indexOf_);
		String country = locale.substring(indexOf_ + 1);

		return new Locale(lang, country);
	}
}
