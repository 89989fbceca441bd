package com.torvevia.foundation.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torvevia.foundation.logging.log4j.Log4jProvider;

import org.junit.Test;

public class LoggerManagerTest
{
   @Test
   public void defaultProviderIsLog4jAndHandsOutOneLoggerPerName()
   {
      ILogger logger = LoggerManager.getLogger(LoggerManagerTest.class);
      assertEquals(Log4jProvider.class, LoggerManager.getProviderType());
      assertTrue(LoggerManager.isEnabled());
      assertSame(logger, LoggerManager.getLogger(LoggerManagerTest.class.getName()));
      assertEquals("v", logger.logReturn("C", "m", "v"));
   }
}
