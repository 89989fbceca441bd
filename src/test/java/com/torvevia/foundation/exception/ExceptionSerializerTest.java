/*
 * Checks that ExceptionSerializer turns a serialized exception back into DeserializedException or
 * DeserializedRuntineException copies, and that ResourceFinder lists bundle locales inside a jar.
 * The round-trip test builds a three-level chain: a coded checked exception, an unchecked cause
 * and a plain Java cause. It serializes the top, deserializes it and compares error id, code,
 * messages in two locales, arguments, printed stack and causes. The remaining tests feed
 * hand-written XML to deserialize. When the document is parsed but malformed, the
 * SerializationException is returned as the result. Only text that is not XML makes deserialize
 * throw.
 */
package com.torvevia.foundation.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExceptionSerializerTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   @Test
   public void roundTripKeepsKindCodeMessagesArgumentsStackAndCauses()
   {
      // The default time zone is pinned to a fixed zone so the Date argument is handled the same
      // on every machine; the finally block puts the old zone back for later tests.
      TimeZone zone = TimeZone.getDefault();
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
      try
      {
         Date date = new Date(1720000000000L);
         // The arguments cover each supported type, an empty string and a null, so every argument
         // kind passes through serialization once.
         Object[] args = {"s", date, Integer.valueOf(1), Long.valueOf(2L), Short.valueOf((short)3), Double.valueOf(4.5), "", null};
         UncheckedException middle = new UncheckedException(TestException.RESOURCES, "Given", "E7", new Object[] {"y"},
                                                             new IllegalStateException("foreign"));
         TestException original = new TestException(null, args, middle);
         // The French message is resolved once on the original before serializing; the copy's
         // French message is later compared with it.
         original.getMessage(Locale.FRENCH);

         Throwable copy = ExceptionSerializer.deserialize(original.serialize());

         DeserializedException checked = (DeserializedException)copy;
         assertEquals("TST-1", checked.getErrorId());
         assertEquals(original.getMessage(Locale.ENGLISH), checked.getMessage(Locale.ENGLISH));
         assertEquals(original.getMessage(Locale.FRENCH), checked.getMessage(Locale.FRENCH));
         Object[] params = checked.getParams();
         // The Date at index 1 is left out here and checked on its own with equals below.
         assertArrayEquals(new Object[] {"s", Integer.valueOf(1), Long.valueOf(2L), Short.valueOf((short)3), Double.valueOf(4.5)},
                           new Object[] {params[0], params[2], params[3], params[4], params[5]});
         assertEquals(date, params[1]);
         // An empty string comes back unchanged, but a null argument comes back as the four-letter
         // string "null".
         assertArrayEquals(new Object[] {"", "null"}, new Object[] {params[6], params[7]});

         ByteArrayOutputStream stack = new ByteArrayOutputStream();
         checked.printStackTrace(new PrintStream(stack, true));
         // The copy's printed stack trace still names this test method, so stack frames are
         // carried through the serialized form.
         assertTrue(stack.toString().contains("roundTripKeepsKindCodeMessagesArgumentsStackAndCauses"));

         // Causes are rebuilt as DeserializedRuntineException whatever their original class,
         // including the checked-exception cause and the IllegalStateException below.
         DeserializedRuntineException cause = (DeserializedRuntineException)checked.getCause();
         assertEquals("E7", cause.getErrorCodeString());
         assertEquals("Given message y. (E7)", cause.getMessage(Locale.ENGLISH));
         DeserializedRuntineException foreign = (DeserializedRuntineException)cause.getCause();
         // A foreign exception has only a plain message, which the copy returns for the default
         // locale's language; it is the end of the chain.
         assertEquals("foreign", foreign.getMessage(new Locale(Locale.getDefault().getLanguage())));
         assertNull(foreign.getCause());
         // The copy's code string is "E7", taken from its coded cause, although its own error id
         // is TST-1.
         assertEquals("E7", checked.getErrorCodeString());
      }
      finally
      {
         TimeZone.setDefault(zone);
      }
   }

   @Test
   public void emptyMessageWithoutStackTraceOrCauseIsReadBackAndPrinted()
   {
      // Minimal document: a single English Message element with no text, and no stack trace or
      // cause elements.
      Throwable copy = ExceptionSerializer.deserialize("<Exception><Messages><Message Language=\"en\"/></Messages></Exception>");
      assertEquals("", ((DeserializedRuntineException)copy).getMessage(Locale.ENGLISH));
      ByteArrayOutputStream stack = new ByteArrayOutputStream();
      copy.printStackTrace(new PrintStream(stack, true));
      // With no stack frames the printed trace still begins with the exception's class name.
      assertTrue(stack.toString().startsWith(DeserializedRuntineException.class.getName()));
   }

   @Test
   public void localesOfDottedBundleNameAreFoundInJar() throws Exception
   {
      File jar = m_folder.newFile("bundles.jar");
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
      {
         // The entry is empty; only its path a/b/R_fr.properties matters to the locale search.
         out.putNextEntry(new JarEntry("a/b/R_fr.properties"));
      }
      // A null parent makes the jar the only place the loader looks, so no other bundles on the
      // test class path can add locales.
      try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null))
      {
         // The dotted bundle name a.b.R is matched against the jar path a/b/R, and the suffix _fr
         // yields French as the single locale.
         assertEquals(Arrays.asList(Locale.FRENCH), ResourceFinder.findResourceLocales(loader, "a.b.R"));
      }
   }

   @Test
   public void documentWithoutExceptionElementGivesReadableWrongFormatException()
   {
      // A well-formed document without an Exception element gives the error as the returned
      // Throwable instead of throwing it.
      Throwable result = ExceptionSerializer.deserialize("<Foo/>");
      assertEquals(SerializationException.WrongFormatException.class, result.getClass());
      assertEquals("The serialized exception has not the right format: it must hold an Exception element.",
                   result.getMessage());
   }

   @Test
   public void nonXmlThrowsParseDocumentException()
   {
      try
      {
         // Text that cannot be parsed as XML is the one case that throws, with the parser's error
         // wrapped as the cause.
         ExceptionSerializer.deserialize("not xml");
         fail();
      }
      catch (SerializationException.ParseDocumentException e)
      {
         assertEquals("The serialized exception could not be parsed.", e.getMessage(Locale.ENGLISH));
         assertTrue(e.getCause() instanceof SerializationException.ExceptionWrapper);
      }
   }

   @Test
   public void malformedElementsGiveTheirSerializationException()
   {
      // An Argument typed xs:float is not one of the supported types, so its error is returned.
      Throwable unknownType = ExceptionSerializer.deserialize(
         "<Exception><Arguments><Argument type=\"xs:float\">1</Argument></Arguments></Exception>");
      assertEquals(SerializationException.ArgumentTypeNotSupported.class, unknownType.getClass());
      assertEquals("The argument type xs:float is not supported.", unknownType.getMessage());

      // A Message element without a Language attribute cannot be tied to a locale.
      Throwable noLanguage = ExceptionSerializer.deserialize("<Exception><Messages><Message>m</Message></Messages></Exception>");
      assertEquals(SerializationException.MissingLocale.class, noLanguage.getClass());

      // The Code element holds text plus a child element, which counts as two values.
      Throwable twoValues = ExceptionSerializer.deserialize("<Exception><Code>a<b/></Code></Exception>");
      assertEquals(SerializationException.TooManyNodesException.class, twoValues.getClass());
      assertEquals("The element Code of the serialized exception holds more than one value.", twoValues.getMessage());
   }
}
