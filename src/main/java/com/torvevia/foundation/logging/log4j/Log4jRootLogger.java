package com.torvevia.foundation.logging.log4j;

import org.apache.log4j.Level;

/**
 * The root of a {@link SpecializedHierarchy}: a {@link Log4jLogger} named "root", so it is an
 * ILogger too.
 */
class Log4jRootLogger extends Log4jLogger
{
   Log4jRootLogger(Level level)
   {
      super("root");
      setLevel(level);
   }
}
