package com.torvevia.foundation.logging.log4j;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Lines whose pattern output already contains STR_PIPE_NOT_USED are passed through unchanged. All
 * others are wrapped in a pipe-delimited header: time|importance|severity||pid|thread|scope, then
 * the pipe run, then the message.
 */
public class BOLayout extends PatternLayout
{
   private static final TimeZone gmt = new SimpleTimeZone(0, "UTC");
   private static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
   /**
    * Marks an already complete line. The same run also separates the header from the message in
    * lines built here.
    */
   private static final String STR_PIPE_NOT_USED = "|||||||||||||||";
   
   /**
    * @see org.apache.log4j.Layout#format
    */
   public String format(LoggingEvent event)
   {
      //If we already have the full line (i.e. with |'s in it) 
      //just use that.
      //
      String msg = super.format(event);
      String strFormatted;
      if (msg.indexOf(STR_PIPE_NOT_USED) == -1)
      {
         //1) Format Importance
         //2) Format Severity
         //3) Format ThreadLabel and Context
         //4) Format the message
         //
         String imp = event.getLevel().toString();
         String severity = "";
         // Levels other than these five keep the level's own name as the importance and an empty
         // severity.
         switch (event.getLevel().toInt())
         {
            case Priority.DEBUG_INT:
               imp = "<<";
               break;
            case Priority.INFO_INT:
               imp = "<=";
               break;
            case Priority.WARN_INT:
               imp = "==";
               severity = "W";
               break;
            case Priority.ERROR_INT:
               imp = ">=";
               severity = "E";
               break;
            case Priority.FATAL_INT:
               imp = ">>";
               severity = "E";
               break;
         } 
         
         strFormatted = format(imp, severity, msg, " ");
      }
      else
         strFormatted = msg;
      
      return strFormatted;
   }
   
   /**
    * Gets the current time (in UTC) formatted based on
    * logDateFormat (static)
    * @return the formatted current time
    */
   private String getLogDateFormatted()
   {
      // The time is taken when the line is formatted, in UTC. It is not the event's own timestamp.
      GregorianCalendar gc = new GregorianCalendar(gmt);
      Date d1 = gc.getTime();
      // Every layout shares the format, which may be used by one thread at a time.
      synchronized (logDateFormat)
      {
         logDateFormat.setCalendar(gc);
         return logDateFormat.format(d1);
      }
   }

   /**
    * Manually formats a line to write to the FoundationLog
    * 
    * @return the formatted line
    */
   private String format(String imp, String severity, String msg, String strScope)
   {
      StringBuffer line = new StringBuffer();
      
      //1. Time
      StringBuffer bufferDate = new StringBuffer();
      bufferDate.append(getLogDateFormatted());

      //2. Importance
      StringBuffer bufferImp  = new StringBuffer();
      bufferImp.append(imp);

      //3. Severity
      StringBuffer bufferSeverity  = new StringBuffer();
      bufferSeverity.append(severity);

      //4. Message
      StringBuffer bufferMsg = new StringBuffer();
      bufferMsg.append(msg);

      //append the 4
      line.append (bufferDate.toString());
      line.append ("|");
      line.append (bufferImp .toString());
      line.append ("|");
      line.append (bufferSeverity.toString());
      // The doubled pipe leaves an empty field between severity and process id.
      line.append ("||");
      // Defaults to "0" when the property is not set.
      line.append (System.getProperty("BO_ASF_TRACE_PID", "0"));
      line.append ("|");
      String thid = Thread.currentThread().getName();
      // Keeps the text after the first '-', so "Thread-7" becomes "7". With no '-', indexOf
      // returns -1 and the whole name is kept.
      thid = thid.substring(1+thid.indexOf("-"));
      line.append (thid);
      line.append ("|");
      line.append (strScope);
      line.append (STR_PIPE_NOT_USED);
      line.append (bufferMsg.toString());

      return line.toString();
   }
}
