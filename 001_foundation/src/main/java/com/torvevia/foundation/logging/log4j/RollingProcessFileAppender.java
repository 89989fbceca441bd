/*
 * Rewrites the configured log file name before log4j opens it, putting a yyyyMMdd_HHmmss timestamp
 * and, when the process system property is set, its value between the base name and the extension.
 * Opening the file is then left to RollingFileAppender; the other overrides only delegate to it.
 */
package com.torvevia.foundation.logging.log4j;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * A rolling file appender whose file name gets a timestamp and, if set, the process name appended.
 */
public class RollingProcessFileAppender extends RollingFileAppender {
	
	private static String PROCESS = "businessobjects.logging.process";
	
	public RollingProcessFileAppender() {
		
	}

	public void activateOptions() {
		if(fileName != null) {
			
			String fileNameNoExt ; 
			String ext;
            // The split is at the last dot: "app.log" gives base "app" and extension "log", and
            // "app." gives an empty extension, so the dot is kept.
            int pos = fileName.lastIndexOf('.');		
            if (pos != -1) {
            	fileNameNoExt = fileName.substring(0, pos);
    			if(fileName.length() > pos + 1) {
    				ext = fileName.substring(pos + 1);
    			} else {
    				ext = "";
    			}            	
            } else {
            	fileNameNoExt = fileName;
            	ext = null;
            }
			Date date = new Date(System.currentTimeMillis());
			DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
			String dateString = format.format(date);
			// No extension in the original name means none is appended
			String extSuffix = ext != null ? "." + ext : "";
			
			String process = System.getProperty(PROCESS);
			if(process != null) {
				// For example, "app.log" with process "web" becomes
				// "app_<yyyyMMdd_HHmmss>_web.log".
				fileName = fileNameNoExt + "_" + dateString + "_" + process + extSuffix ;
			} else {
				fileName = fileNameNoExt + "_" + dateString + extSuffix;
			}
		} else {
			LogLog.error("RollingPorcessFileAppender: Input filename name is null");
		}
		// This runs after the rename so that the parent opens the new name.
		super.activateOptions();
	}

	public RollingProcessFileAppender(Layout layout, String filename, boolean append) throws IOException {
		super(layout, filename, append);
	}

	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		super.setFile(fileName, append, bufferedIO, bufferSize);
	}
	
	public void rollOver() {
		super.rollOver();
	}
}
