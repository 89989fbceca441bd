package com.torvevia.foundation.logging.log4j;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * This class extends <strong> org.apache.log4j.RollingFileAppender </strong> and adds a timestamp and the process ID
 * to the file name.
 * 
 * Example: The configured log file is "<strong> MyLog.log </strong>" and this Appender is pointing to this file.
 * With the System property "<strong> businessobjects.logging.process </strong>" set,
 * this class will create a file like "<strong> MyLog_timestamp_processID.log </strong>"; when the
 * configured file size is reached, "<strong> MyLog_timestamp_processID.bak1.log </strong>" is created and
 * "<strong> MyLog_timestamp_processID.log </strong>" is reinitialized.
 * 
 * If this property does not exist, we do not add the process ID to the filenames.
 *
 */
public class RollingProcessFileAppender extends RollingFileAppender {
	
	private static String PROCESS = "businessobjects.logging.process";
	
	private String m_ext = null;
	private String m_pureName = null;
	private String m_processID = null;
	private String m_timeStamp = null;

	/**
	 * Default constructor.
	 */
	public RollingProcessFileAppender() {
		m_processID = null;
		// The process ID is read once, here; the three-argument constructor skips this, so those
		// instances never add it to file names.
		m_processID = System.getProperty(PROCESS);
	}
	
    /**
     * Instantiate a {@link RollingFileAppender} object instance. The target
     * filename is part of the configuration of this appender and will be taken
     * from the input argument <code>filename</code>.
     * */
    public RollingProcessFileAppender(Layout layout, String filename, boolean append) throws IOException {
        super(layout, filename, append);
    }
    
    /**
     * Sets the value of option <b>File</b> to the specified
     * <code>String</code>, and sets <code>append</code> and <code>bufferedIO</code> to the
     * supplied values.
     */
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {           
        super.setFile(fileName,append, bufferedIO, bufferSize);
    }

    /**
     * Shifts the existing backups by one, moves the current log file to the first
     * backup and reopens the log file.
     */
    public void rollOver() {
      // Built by the three-argument constructor and never activated, the appender writes to the
      // given name, which has no timestamp: it rolls over as a plain RollingFileAppender.
      if (m_timeStamp == null) {
        super.rollOver();
        return;
      }
      LogLog.debug("maxBackupIndex=" + maxBackupIndex);
      int maximumBackupIndex = maxBackupIndex;
      
      // With maxBackupIndex 0 or less no backups are kept; the setFile call below just truncates
      // the live file.
      if (maximumBackupIndex > 0) {
	// Delete the oldest file, to keep Windows happy.
       File file = new File(getIndexedFileName(maximumBackupIndex, m_timeStamp));
       if (file.exists()) {
            file.delete();
       }
       // Map {(maxBackupIndex - 1), ..., 2, 1} to {maxBackupIndex, ..., 3, 2} 
	     for (int i = maximumBackupIndex - 1; i >= 1; i--) {
          file = new File(getIndexedFileName(i, m_timeStamp));
          if (file.exists()) {
            File target = new File(getIndexedFileName(i + 1, m_timeStamp));
            LogLog.debug("Renaming file " + file + " to " + target);
            file.renameTo(target);
          }
	     }
       // Rename fileName to fileName.bak1
      File target = new File(getIndexedFileName(1, m_timeStamp));
      // The file is closed before renaming because an open file cannot be renamed on Windows.
      this.closeFile(); // keep windows happy.
      
      file = new File(fileName);
      LogLog.debug("Renaming file " + file + " to " + target);
      file.renameTo(target);
      }
      
      try {
          // This will also close the file. This is OK since multiple
          // close operations are safe.
          this.setFile(fileName, false, bufferedIO, bufferSize);
      } 
      catch (IOException e) {
          LogLog.error("setFile("+fileName+", false) call failed.", e);
      }
    }
    
    /**
     * Called by the framework; builds the actual log file name from the configured one.
     *
     */
    public void activateOptions() {
      
      if (fileName != null) {
        // Example: "logs/MyLog.log" gives pure name "logs/MyLog" and extension ".log"; "MyLog."
        // gives "."; a name without a dot after the last separator gives an empty extension, and no
        // extension comes out.
        int pos = fileName.lastIndexOf('.');
        if (pos > fileName.lastIndexOf(File.separatorChar)) {
          m_pureName = fileName.substring(0, pos);
          m_ext = fileName.substring(pos);
        } else {
          m_pureName = fileName;
          m_ext = "";
        }
  
        // The timestamp is taken once per activateOptions, so the live file keeps the same name
        // across every roll.
        Date date = new Date(System.currentTimeMillis());
        
        // The timestamp is always formatted with the English locale.
        DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.ENGLISH);
        // The time is formatted in the JVM default time zone.
        m_timeStamp = format.format(date);
        
        if (m_processID != null) { // add the process ID if it exists
          // Example: "MyLog.log" with process "42" becomes "MyLog_<ts>_42.log"; fileName is
          // replaced before super.activateOptions opens it.
          fileName = m_pureName + "_" + m_timeStamp + "_" + m_processID + m_ext;
        }
        else {
          fileName = m_pureName + "_" + m_timeStamp + m_ext;
        }
          
      } else {      
        LogLog.error("RollingPorcessFileAppender: Input filename name is null");
      }
      super.activateOptions();
    }
    
    /**
     * Compute the backup file name based upon the file name pattern.
     *
     * @param index log file rotation index.
     * return backup file name.
     */
    private String getIndexedFileName(int index, String timeStamp) {
      if (m_processID != null) {
      return m_pureName + "_" + timeStamp +"_"+ m_processID + ".bak" + index + m_ext;
      }
      else {
        return m_pureName + "_" + timeStamp + ".bak" + index + m_ext;
      }
    }

}
