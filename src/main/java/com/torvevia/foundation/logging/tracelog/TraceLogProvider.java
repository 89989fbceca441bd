package com.torvevia.foundation.logging.tracelog;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.StubNDC;
import com.torvevia.foundation.logging.spi.ILoggingProvider;
import com.torvevia.foundation.logging.spi.INDC;

/**
 * An implementation of the ILoggingProvider interface on top of
 * TraceLog.
 */
public class TraceLogProvider implements ILoggingProvider {

   /**
    * An empty NDC.
    */
   static StubNDC s_ndc = new StubNDC();

   /**
    * @see ILoggingProvider#dispose()
    */
   public void dispose() {
      // nothing
   }

   /**
    * @see ILoggingProvider#initializeConfiguration()
    */
   public void initializeConfiguration() {
      // nothing
   }

   /**
    * @see ILoggingProvider#getLogger(String)
    */
   public ILogger getLogger(String fqname) {
      // A new logger with freshly resolved event infos is built on every call. Nothing is cached
      // per name.
      return new TraceLogLogger(fqname);
   }

   /**
    * @see ILoggingProvider#reconfigure()
    */
   public void reconfigure() {
      // nothing
   }

   /**
    * @see ILoggingProvider#getNDCInterface()
    */
   public INDC getNDCInterface() {
      // Every caller receives the same shared StubNDC instance.
      return s_ndc;
   }
}
