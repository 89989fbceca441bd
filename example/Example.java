/*
 * Runs each part of the library once and prints what it gives: logging with a nested context, an
 * exception serialized to XML and read back, locale matching, platform detection and placeholder
 * expansion. The log check only works if the logging provider writes
 * target/example-logs/example.log, because readAllLines throws when that file is missing.
 */
import com.torvevia.foundation.exception.DeserializedRuntineException;
import com.torvevia.foundation.exception.ExceptionSerializer;
import com.torvevia.foundation.exception.SerializationException;
import com.torvevia.foundation.language.LocaleHelper;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.foundation.logging.NDC;
import com.torvevia.foundation.platform.Platform;
import com.torvevia.foundation.stringutils.StringUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A short tour of the library, printing what each part gives; the README has the command that
 * runs it.
 */
public class Example
{
   public static void main(String[] args) throws Exception
   {
      ILogger logger = LoggerManager.getLogger("example");
      System.out.println("Logging provider: " + LoggerManager.getProviderType().getName());
      logger.info("Example started.");
      NDC.push("request-1");
      logger.warn("Written inside an NDC context.");
      // Popping right after the warning leaves the later error line outside the request-1 context.
      NDC.pop();
      logger.error("Example logged an error.");
      List<String> lines = Files.readAllLines(Paths.get("target/example-logs/example.log"));
      System.out.println("Last lines of target/example-logs/example.log:");
      // The last three lines are printed; with 10 lines this is subList(7, 10), and with 2 lines
      // Math.max gives 0, so all are printed.
      for (String line : lines.subList(Math.max(0, lines.size() - 3), lines.size()))
         System.out.println("  " + line);

      // The cast relies on malformed input yielding a SerializationException; any other type ends
      // the run with ClassCastException.
      SerializationException malformed = (SerializationException)ExceptionSerializer.deserialize("<Foo/>");
      System.out.println("deserialize(\"<Foo/>\") gives " + malformed.getClass().getName());
      System.out.println("  its message: " + malformed.getMessage(Locale.ENGLISH));
      String xml = malformed.serialize();
      System.out.println("  its XML:");
      System.out.println(xml);
      // Feeding the serialized text back in is expected to give a DeserializedRuntineException, as
      // the cast requires.
      DeserializedRuntineException copy = (DeserializedRuntineException)ExceptionSerializer.deserialize(xml);
      System.out.println("  read back: " + copy.getClass().getName() + ": " + copy.getMessage());

      List<Locale> available = Arrays.asList(Locale.US, Locale.FRANCE, Locale.GERMANY);
      System.out.println("Effective locale for fr_CA among " + available + ": "
                         + LocaleHelper.getEffectiveLocale(available, Locale.CANADA_FRENCH));

      Platform platform = Platform.getCurrentPlatform();
      // A null platform is printed as not detected rather than dereferenced.
      System.out.println("Current platform: " + (platform == null ? "not detected" : platform.getName()));

      System.out.println("ExpandPlaceholders: "
                         + StringUtils.ExpandPlaceholders("Hello %name%, 100%% done.", Collections.singletonMap("name", "world")));
   }
}
