/*
 * Checks that BootstrapLogger prints to System.out only after quiet mode is turned off, with the
 * class name and level before the message.
 */
package com.torvevia.foundation.logging.spi;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BootstrapLoggerTest
{
   @Test
   public void printsOnlyOutOfQuietMode()
   {
      PrintStream out = System.out;
      ByteArrayOutputStream captured = new ByteArrayOutputStream();
      System.setOut(new PrintStream(captured, true));
      try
      {
         BootstrapLogger.debug("hidden");
         BootstrapLogger.setQuietMode(false);
         BootstrapLogger.debug("shown");
      }
      finally
      {
         // Quiet mode is set back on, the state in which the first debug printed nothing.
         BootstrapLogger.setQuietMode(true);
         System.setOut(out);
      }
      assertEquals("com.torvevia.foundation.logging.spi.BootstrapLogger:DEBUG shown" + System.lineSeparator(), captured.toString());
   }
}
