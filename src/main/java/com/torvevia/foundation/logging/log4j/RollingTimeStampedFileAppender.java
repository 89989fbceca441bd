package com.torvevia.foundation.logging.log4j;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * Combining rolling and date pattern features of log4j.
 */
public class RollingTimeStampedFileAppender extends RollingFileAppender {

    /**
     * The date pattern used in backup file names. No timestamp is added
     * when it is not set.
     * */
    private String m_datePattern;

    /**
     * The date format of indexed rolling log file name.
     */
    private DateFormat m_sdf;

    /**
     * Pure name of the log file (excluding extension name).
     */
    private String m_pureName;

    /**
     * Extension of the backup log files.
     */
    private String m_suffix;

    /**
     * The Date is reused for every roll and is created only when a date pattern is set.
     */
    private Date m_now;

    /**
     * GMT keeps backup names independent of the host's time zone.
     */
    private static final TimeZone s_timeZone = TimeZone.getTimeZone("GMT");

    /**
     * The default constructor does nothing. */
    public RollingTimeStampedFileAppender() {
    }

    /**
     * Instantiate a {@link RollingFileAppender} object instance. The target
     * filename is part of the configuration of this appender and will be taken
     * from the input argument <code>filename</code>.
     * */
    public RollingTimeStampedFileAppender(final Layout layout, final String filename, final boolean append)
            throws IOException {
        super(layout, filename, append);
    }

    /**
     * Instantiate a {@link RollingFileAppender} object instance. The target
     * filename is part of the configuration of this appender and will be taken
     * from the input argument <code>filename</code>.
     * 
     * The output stream will be buffered. */
    public RollingTimeStampedFileAppender(final Layout layout, final String filename) throws IOException {
        super(layout, filename);
    }

    /*
     * Returns the value of the <b>DatePattern</b> option.
     */
    public String getDatePattern() {
        return m_datePattern;
    }

    /**
     * Set the date pattern. */
    public void setDatePattern(final String datePattern) {
        // This must be set before activateOptions, which builds the formatter from it.
        m_datePattern = datePattern;
    }

    public void activateOptions() {
        if (fileName != null) {
            File file = new File(fileName);
            File folder = file.getParentFile();
            // Missing parent folders are created so the file can be opened; if mkdirs fails, only
            // a warning is logged and activation still proceeds.
            if (folder != null && !folder.exists()) {
                boolean succ = folder.mkdirs();

                if (!succ) {
                    org.apache.log4j.helpers.LogLog.warn("Failed to create logs folder:" + folder.getPath());
                }
            }

            if (m_datePattern != null) {
                m_now = new Date(System.currentTimeMillis());
                m_sdf = new SimpleDateFormat(m_datePattern, Locale.ENGLISH);

                // File name timestamps use the English locale and the GMT time zone.
                m_sdf.setTimeZone(s_timeZone);
            }

            // Example: "logs/app.log" gives pure name "logs/app" and suffix ".log" (the dot is
            // kept); a name without a dot after the last separator gives an empty suffix.
            int delim = fileName.lastIndexOf('.');
            if (delim > fileName.lastIndexOf(File.separatorChar)) {
                m_pureName = fileName.substring(0, delim);
                m_suffix = fileName.substring(delim);
            } else {
                m_pureName = fileName;
                m_suffix = "";
            }
        } else {
            org.apache.log4j.helpers.LogLog.error("Filename option is not set for [" + name + "]");
        }
        super.activateOptions();
    }

    /**
     * Generate a series of rename file operations;shift those existing backups by
     * one, remove the oldest leaving only <code>maxBackupIndex</code> backups.
     */
    public void rollOver() {
        org.apache.log4j.helpers.LogLog.debug("maxBackupIndex=" + maxBackupIndex);
        int maximumBackupIndex = maxBackupIndex;
        // With maxBackupIndex 0 or less no backups are kept; the file is only truncated below.
        if (maximumBackupIndex > 0) {
            String timeStamp = "";
            if (m_datePattern != null) {
                // The time of this roll goes into every name below, so the shift only touches
                // backups whose names carry the same formatted time.
                m_now.setTime(System.currentTimeMillis());
                timeStamp = m_sdf.format(m_now);
            }

            // Delete the oldest file, to keep Windows happy.
            File file = new File(getIndexedFileName(maximumBackupIndex, timeStamp));
            if (file.exists()) {
                file.delete();
            }

            // Map {(maxBackupIndex - 1), ..., 2, 1} to {maxBackupIndex, ..., 3, 2}
            for (int i = maximumBackupIndex - 1; i >= 1; i--) {
                file = new File(getIndexedFileName(i, timeStamp));
                if (file.exists()) {
                    File target = new File(getIndexedFileName(i + 1, timeStamp));
                    org.apache.log4j.helpers.LogLog.debug("Renaming file " + file + " to " + target);
                    file.renameTo(target);
                }
            }

            // Rename fileName to the first backup
            File target = new File(getIndexedFileName(1, timeStamp));
            // The file is closed before the rename because Windows cannot rename an open file.
            this.closeFile(); // keep windows happy.

            file = new File(fileName);
            org.apache.log4j.helpers.LogLog.debug("Renaming file " + file + " to " + target);
            file.renameTo(target);
        }
        // append=false reopens an empty file under the same configured name.
        try {
            // This will also close the file. This is OK since multiple
            // close operations are safe.
            this.setFile(fileName, false, bufferedIO, bufferSize);
        } catch (IOException e) {
            org.apache.log4j.helpers.LogLog.error("setFile(" + fileName + ", false) call failed.", e);
        }
    }

    /**
     * Compute the backup file name based upon the file name pattern.
     *
     * @param index Log file rotation index.
     * return backup file name.
     */
    private String getIndexedFileName(final int index, final String timeStamp) {
        // No separator is added before the timestamp, so the date pattern must supply one, e.g.
        // "'_'yyyyMMdd".
        return m_pureName + timeStamp + '.' + index + m_suffix;
    }
}
