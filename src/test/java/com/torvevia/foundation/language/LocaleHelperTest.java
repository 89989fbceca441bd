/*
 * Checks LocaleHelper and LangMgr. Installed locales are found from property files in a languages
 * folder, with an optional product-name filter. A context class-loader resource or English is used
 * when that folder is missing. Tests also cover the supported locale list, choosing an effective
 * locale from a list, and the order in which the home and languages folders are looked up.
 * LocaleHelper keeps the folder and product name as static settings, so each test resets both
 * afterwards.
 */
package com.torvevia.foundation.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvevia.foundation.commandline.Parameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocaleHelperTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   /**
    * Both settings are static, so clearing them keeps one test's folder or product from changing
    * the results of the next.
    */
   @After
   public void reset()
   {
      LocaleHelper.setLanguagesFolder(null);
      LocaleHelper.setProductName(null);
   }

   @Test
   public void installedLocalesComeFromPropertyFilesOfLanguagesFolder() throws Exception
   {
      // Only files named product.locale.property count; readme.txt is ignored.
      for (String name : new String[] {"prod.fr.property", "prod.de_DE.property", "other.ja_JP.property", "readme.txt"})
         m_folder.newFile(name);
      LocaleHelper.setLanguagesFolder(m_folder.getRoot().getPath());

      // The expected order de_DE, fr, ja_JP follows the locale codes, not the file names, and
      // LangMgr must report the same list.
      List<Locale> all = Arrays.asList(Locale.GERMANY, Locale.FRENCH, Locale.JAPAN);
      assertEquals(all, LocaleHelper.getInstalledLocales());
      assertEquals(all, LangMgr.makeLangMgr().getInstalledLocales());
      // With a product name set, only that product's files count, which drops the other.ja_JP
      // file.
      LocaleHelper.setProductName("prod");
      assertEquals(Arrays.asList(Locale.GERMANY, Locale.FRENCH), LocaleHelper.getInstalledLocales());
   }

   @Test
   public void missingFolderFallsBackToClassPathLangPropertiesThenEnglish() throws Exception
   {
      // The languages folder points at a path that does not exist, so the class-path fallback is
      // used.
      LocaleHelper.setLanguagesFolder(new File(m_folder.getRoot(), "missing").getPath());
      File meta = m_folder.newFolder("cp", "META-INF", "CrystalEnterprise.Languages");
      // Of the two lines, only ko_KR yields a locale, as the single-entry result below shows.
      Files.write(new File(meta, "lang.properties").toPath(), "ko_KR\nignored\n".getBytes("US-ASCII"));
      ClassLoader context = Thread.currentThread().getContextClassLoader();
      // Both loaders have a null parent, so the first sees only the temporary cp folder and the
      // second sees nothing.
      try (URLClassLoader withLang = new URLClassLoader(new URL[] {new File(m_folder.getRoot(), "cp").toURI().toURL()}, null);
           URLClassLoader empty = new URLClassLoader(new URL[0], null))
      {
         Thread.currentThread().setContextClassLoader(withLang);
         assertEquals(Collections.singletonList(Locale.KOREA), LangMgr.makeLangMgr().getInstalledLocales());
         Thread.currentThread().setContextClassLoader(empty);
         // With no folder and no lang.properties on the context loader, both LangMgr and
         // LocaleHelper fall back to English alone.
         assertEquals(Collections.singletonList(Locale.ENGLISH), LangMgr.makeLangMgr().getInstalledLocales());
         assertEquals(Collections.singletonList(Locale.ENGLISH), LocaleHelper.getInstalledLocales());
      }
      finally
      {
         // The thread's original context loader is restored even when an assertion fails.
         Thread.currentThread().setContextClassLoader(context);
      }
   }

   @Test
   public void languagesDirectoryNotFoundHasReadableMessage()
   {
      // The message comes from the exception's own resource, not from the wrapped
      // FileNotFoundException.
      assertEquals("The languages folder was not found.",
                   new LangException.LanguagesDirectoryNotFoundException(new FileNotFoundException("x")).getMessage(Locale.ENGLISH));
   }

   @Test
   public void supportedLocalesHaveCountryExceptPlainThai()
   {
      List<Locale> supported = LocaleHelper.getSupportedLocales();
      assertTrue(supported.contains(new Locale("th")));
      assertFalse(supported.contains(new Locale("th", "TH")));
      assertTrue(supported.contains(Locale.GERMANY));
      // Every supported locale has a country except plain Thai, which is listed as th without TH.
      for (Locale locale : supported)
         assertTrue(locale.toString(), locale.getCountry().length() > 0 || locale.getLanguage().equals("th"));
   }

   @Test
   public void effectiveLocaleFallsBackWithinLanguageThenListThenDominance()
   {
      List<Locale> list = Arrays.asList(Locale.US, Locale.FRANCE, Locale.GERMANY);
      // Canadian French is not in the list, so the locale of the same language, France, is chosen.
      assertEquals(Locale.FRANCE, LocaleHelper.getEffectiveLocale(list, Locale.CANADA_FRENCH));
      List<Locale> others = Arrays.asList(Locale.US, Locale.GERMANY, Locale.JAPAN);
      // Korean has no same-language match; the extra language list ["ja"] steers the choice to
      // Japan.
      assertEquals(Locale.JAPAN, LocaleHelper.getEffectiveLocale(others, Locale.KOREA, Arrays.asList("ja")));
      // Without that list the choice falls on Germany rather than the US or Japan.
      assertEquals(Locale.GERMANY, LocaleHelper.getEffectiveLocale(others, Locale.KOREA));
      // A null list gives null instead of a locale.
      assertNull(LocaleHelper.getEffectiveLocale(null, Locale.KOREA));
   }

   @Test
   public void effectiveLocaleMapsHantAndHansScripts()
   {
      List<Locale> chinese = Arrays.asList(Locale.CHINA, Locale.TAIWAN);
      // Hant, passed as the country, maps to Taiwan, and Hans maps to China; Hong Kong Chinese
      // also maps to Taiwan.
      assertEquals(Locale.TAIWAN, LocaleHelper.getEffectiveLocale(chinese, new Locale("zh", "Hant")));
      assertEquals(Locale.CHINA, LocaleHelper.getEffectiveLocale(chinese, new Locale("zh", "Hans")));
      assertEquals(Locale.TAIWAN, LocaleHelper.getEffectiveLocale(chinese, new Locale("zh", "HK")));
   }

   @Test
   public void homeAndLanguagesFolderReadParametersBeforeSystemProperties()
   {
      // System properties are set first so the later steps can show each source overriding the one
      // before it.
      System.setProperty(LocaleHelper.BOBJ_HOME, "/sys/home");
      System.setProperty(LocaleHelper.BOBJ_PRODUCT_LANGUAGES_DIR, "/sys/languages");
      try
      {
         assertEquals("/sys/home", LocaleHelper.getBOBJHomeHelper());
         assertEquals("/sys/languages", LocaleHelper.getLanguagesFolder());
         // Values in the Parameters singleton take precedence over the system properties.
         Parameters.getInstance().setProperty(LocaleHelper.BOBJ_HOME, "/param/home");
         Parameters.getInstance().setProperty(LocaleHelper.BOBJ_PRODUCT_LANGUAGES_DIR, "/param/languages");
         assertEquals("/param/home", LocaleHelper.getBOBJHomeHelper());
         assertEquals("/param/languages", LocaleHelper.getLanguagesFolder());
         // An explicit setLanguagesFolder takes precedence over both other sources.
         LocaleHelper.setLanguagesFolder("/set/languages");
         assertEquals("/set/languages", LocaleHelper.getLanguagesFolder());
      }
      finally
      {
         System.clearProperty(LocaleHelper.BOBJ_HOME);
         System.clearProperty(LocaleHelper.BOBJ_PRODUCT_LANGUAGES_DIR);
      }
   }
}
