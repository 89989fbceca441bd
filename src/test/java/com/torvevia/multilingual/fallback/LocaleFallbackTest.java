/*
 * Checks locale-name canonicalizing, conversion to and from Java locales, mapping of locales to
 * languages, and choosing a fallback for an entity. It also covers how AdvancedLocaleFallback
 * builds, queries and merges maps from a language key to ordered locale arrays. Sets are built
 * with set(), and NONE stands for an empty preferred list.
 */
package com.torvevia.multilingual.fallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class LocaleFallbackTest
{
   private static Set<String> set(String... locales)
   {
      return new HashSet<String>(Arrays.asList(locales));
   }

   private static final List<String> NONE = Collections.emptyList();

   @Test
   public void canonicalizeTakesFirstTwoLetterClumpsOfKnownLocales()
   {
      // Only the first two-letter clumps are used. In "2fr@ca~2fr1" these are "fr" and "ca", which
      // give fr_CA.
      assertEquals("fr_CA", LocaleConversion.canonicalize("2fr@ca~2fr1"));
      assertEquals("fr_CA", LocaleConversion.canonicalize("FR()_)__++==?'\"?'\"/\\.,ca"));
      // An unknown country is dropped and the language is kept.
      assertEquals("fr", LocaleConversion.canonicalize("fr-XX"));
      assertEquals("zh_TW", LocaleConversion.canonicalize("zh-Hant"));
      // iw_IL is returned as he_IL.
      assertEquals("he_IL", LocaleConversion.canonicalize("iw_IL"));
      assertNull(LocaleConversion.canonicalize("xx_YY"));
      assertNull(LocaleConversion.canonicalize(null));
   }

   @Test
   public void javaLocalesConvertBothWays()
   {
      // Java's "in" becomes "id".
      assertEquals("id_ID", LocaleConversion.fromJavaLocale(new Locale("in", "ID")));
      assertEquals("zh", LocaleConversion.fromJavaLocale(Locale.CHINESE));
      assertEquals(Locale.CANADA_FRENCH, LocaleConversion.toJavaLocale("fr_CA"));
      assertEquals(Locale.FRENCH, LocaleConversion.toJavaLocale("fr"));
   }

   @Test
   public void localeToLanguageAppliesChineseAndNorwegianExceptions()
   {
      assertEquals("de", LocaleFallback.localeToLanguage("de_AT"));
      // zh_HK maps to zh_TW rather than to "zh".
      assertEquals("zh_TW", LocaleFallback.localeToLanguage("zh_HK"));
      assertEquals("no", LocaleFallback.localeToLanguage("no_NO"));
      assertEquals("zh", LocaleFallback.localeToLanguage("zh"));
      assertNull(LocaleFallback.localeToLanguage("SOURCE"));
      // Within "zh" the choice is zh_CN, and within "no" it is nb_NO.
      assertEquals("zh_CN", LocaleFallback.getFallbackWithinLanguage("zh", set("zh_TW", "zh_CN")));
      assertEquals("nb_NO", LocaleFallback.getFallbackWithinLanguage("no", set("nb_NO", "en_US")));
   }

   @Test
   public void entityFallsBackByLocaleThenListThenSourceThenDominance()
   {
      Set<String> available = set("en_GB", "de_CH", "fr_FR");
      assertEquals("fr_FR", LocaleFallback.getFallbackForEntity("fr_FR", NONE, available, available));
      assertEquals("fr_FR", LocaleFallback.getFallbackForEntity("fr_CA", NONE, available, available));
      // The list is tried in order: "ko" has no match, and de_AT falls back within German to
      // de_CH.
      assertEquals("de_CH", LocaleFallback.getFallbackForEntity("ja_JP", Arrays.asList("ko", "de_AT"), available, available));
      assertEquals("de_CH", LocaleFallback.getFallbackForEntity("ja_JP", NONE, available, available));
      // fr_CA is only in the first set and fr_FR only in the second. Only en_GB is in both, and it
      // is chosen.
      assertEquals("en_GB", LocaleFallback.getFallbackForEntity("fr_FR", NONE, set("en_GB", "fr_CA"), available));

      Set<String> withSource = set("en_GB", LocaleFallback.SOURCE);
      // SOURCE in the second set wins over the other available locales.
      assertEquals(LocaleFallback.SOURCE, LocaleFallback.getFallbackForEntity("ja_JP", NONE, available, withSource));
      assertEquals(LocaleFallback.SOURCE, LocaleFallback.getFallbackForEntity(LocaleFallback.SOURCE, Arrays.asList("en"), withSource, withSource));
      // With nothing usable, the result is null.
      assertNull(LocaleFallback.getFallbackForEntity("ja_JP", NONE, set("xx"), set("xx")));
   }

   @Test
   public void normalizedLocalesGiveOneListPerRequestedLanguage()
   {
      // en_US becomes the DEFAULT entry, en_GB keeps its own key, and fr_FR is keyed by its
      // language "fr".
      Map<String, String[]> normalized = AdvancedLocaleFallback.normalizeLocales(set("en_US", "en_GB", "fr_FR"), NONE);
      assertArrayEquals(new String[] {"en_US"}, normalized.get(AdvancedLocaleFallback.DEFAULT));
      assertEquals(set(AdvancedLocaleFallback.DEFAULT, "en_GB", "fr"), normalized.keySet());

      Set<String[]> lists = AdvancedLocaleFallback.getLocalesFromNormalizedLocales(set("fr_CA", "fr_BE", "de_DE", "en_GB"), normalized);
      Set<List<String>> asLists = new HashSet<List<String>>();
      for (String[] list : lists)
         asLists.add(Arrays.asList(list));
      // fr_CA and fr_BE both give the "fr" array, and de_DE gives the DEFAULT one. Four requests
      // therefore yield three arrays, so the set must be collapsing equal arrays.
      assertEquals(3, lists.size());
      assertEquals(new HashSet<List<String>>(Arrays.asList(Arrays.asList("fr_FR"), Arrays.asList("en_US"), Arrays.asList("en_GB"))), asLists);

      assertNull(AdvancedLocaleFallback.normalizeLocales(set("xx"), NONE));
      assertNull(AdvancedLocaleFallback.getLocalesFromNormalizedLocales(set("fr_FR"), null));
   }

   @Test
   public void combinedNormalizedLocalesPutFirstMapFirst()
   {
      Map<String, String[]> first = AdvancedLocaleFallback.normalizeLocales(set("en_US", "fr_FR"), NONE);
      Map<String, String[]> second = AdvancedLocaleFallback.normalizeLocales(set("de_DE", "ja_JP"), NONE);
      Map<String, String[]> combined = AdvancedLocaleFallback.combineNormalizedLocales(first, second);
      // Each key's array holds the first map's locale, then the second's. A map without the key
      // contributes its DEFAULT: "fr" takes de_DE from the second map, and "ja" takes en_US from
      // the first.
      assertArrayEquals(new String[] {"en_US", "de_DE"}, combined.get(AdvancedLocaleFallback.DEFAULT));
      assertArrayEquals(new String[] {"fr_FR", "de_DE"}, combined.get("fr"));
      assertArrayEquals(new String[] {"en_US", "ja_JP"}, combined.get("ja"));
   }
}
