package com.torvevia.foundation.fileutils;

import com.torvevia.foundation.stringutils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static file helpers. Text is always read and written as UTF-8, and the int-returning methods
 * report success as 0 rather than through a status flag.
 */
public class FileUtils
{

    /**
     * Writes the passed in list of strings to a file, where each string is a separate line in the file.
     * 
     * @param filename [in] Name of the file to be written.
     * @param lines [in] The list of strings that contain the contents. Must not be null. All strings become one line in the resulting file.
     * @return 0 upon success.
     * @throws IOException Upon failure.
     */
    static public int writeFile(String filename, List<String> lines) throws IOException
    {

        // Each list element becomes one line, joined with "\n" whatever the platform line
        // separator is.
        return writeFile(filename, StringUtils.CollectionToString(lines, "\n"));

    }

    /**
     * Writes the passed in string to a file.
     * 
     * @param fileName [in] Name of the file to be written.
     * @param contents [in] The string that contains the contents.
     * @return 0 upon success.
     * @throws IOException Upon failure.
     */
    static public int writeFile(String fileName, String contents) throws IOException
    {

        return writeFile(fileName, contents, false);

    }

    /**
     * Writes the passed in string to a file.
     * 
     * @param fileName [in] Name of the file to be written.
     * @param contents [in] The string that contains the contents.
     * @param setReadOnly [in] make the file read only
     * @return 0 upon success.
     * @throws IOException Upon failure.
     */
    static public int writeFile(String fileName, String contents, boolean setReadOnly) throws IOException
    {

        BufferedWriter writer = null;

        try
        {
            File file = new File(fileName);
            // FileOutputStream truncates an existing file and creates a missing one, but never
            // creates parent folders. A missing folder or a read-only target fails here with a
            // FileNotFoundException, which is an IOException.
            FileOutputStream fos = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));

            writer.write(contents);
            // The writer is closed before the read-only flag is set, so the buffered content is
            // flushed while the file is still writable. The boolean from setReadOnly is not
            // checked, so the method still returns 0 if the flag could not be set.
            writer.close();
            if (setReadOnly)
            {
                file.setReadOnly();
            }
        } catch (IOException ex)
        {
            // If the Writer cannot be closed then ignore it. We have already experienced an IOException
            // and it makes more sense to let that one be reported to the user.
            if (writer != null)
            {
                try
                {
                    // This close is reached only when write or the first close threw, because
                    // nothing after that close throws IOException.
                    writer.close();
                } catch (IOException ex1)
                {
                    // Ignore
                }
            }
            // The original exception is rethrown, not any error from the cleanup close.
            throw ex;
        }

        // Success always returns 0; every failure arrives as an exception.
        return 0;

    }

    /**
     * Renames a file.
     * 
     * @param originalFilename [in] Name of the original file.
     * @param newFilename [in] The new name for the file.
     * @return 0 upon success, <0 upon failure.
     */
    static public int renameFile(String originalFilename, String newFilename)
    {

        File originalFile = new File(originalFilename);
        // Only a regular file can be renamed. A directory or a missing path gives -1.
        if (!originalFile.isFile()) return -1;

        // An existing target file is replaced, and only by a successful rename
        File newFile = new File(newFilename);

        // A rename may fail, for example across file systems. That case is reported as -1 and
        // leaves both files as they were.
        try
        {
            Files.move(originalFile.toPath(), newFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex)
        {
            return -1;
        }

        return 0;

    }

    /**
     * Copies a file. An existing target file is overwritten.
     * 
     * @param sourceFileName [in] Name of the file to be copied.
     * @param targetFileName [in] The name for the new copy of the file.
     * @return 0 upon success.
     * @throws IOException Upon failure.
     */
    static public int copyFile(String sourceFileName, String targetFileName) throws IOException
    {

        // The whole source is held in memory, byte for byte.
        byte[] sourceFile = Files.readAllBytes(new File(sourceFileName).toPath());

        File targetFile = new File(targetFileName);
        // If the target file exists, delete it.
        if (targetFile.isFile()) targetFile.delete();

        // Make sure the destination path exists.
        File parentFile = targetFile.getParentFile();
        // A bare file name has no parent, so it resolves against the working directory. The result
        // of mkdirs is not checked.
        if (parentFile != null) parentFile.mkdirs();

        Files.write(targetFile.toPath(), sourceFile);

        return 0;

    }

    /**
     * Reads the contents of the passed in file. Each line in the file is placed in a separate string in the list.
     * 
     * @param filename [in] - Name of the file to be read.
     * @param o_contents [out] - The contents of the file. Must not be null. The file is appended to the list.
     * @throws IOException Upon failure.
     */
    static public void readFile(String filename, List<String> o_contents) throws IOException
    {

        // Lines are appended to the caller's list without clearing it. If reading fails partway,
        // the lines already added stay in the list.
        BufferedReader reader = null;

        try
        {
            FileInputStream fis = new FileInputStream(filename);
            reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null)
            {
                o_contents.add(line);
            }

            reader.close();

        } catch (IOException ex)
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException ex1)
                {
                    // ignore
                }
            }

            throw ex;
        }

    }

    /**
     * Reads the contents of the passed in file. All lines in the file are placed in a single string.
     * 
     * @param filename [in] - Name of the file to be read.
     * @return The contents of of the file.
     * @throws IOException Upon failure.
     */
    static public String readFile(String filename) throws IOException
    {

        List<String> contents = new ArrayList<String>();

        readFile(filename, contents);

        // An empty file gives an empty list, and that is what gets joined here.
        return StringUtils.CollectionToString(contents, "\n");
    }
    
    /**
     * A relative path resolves against the working directory. The canonical form removes "." and
     * ".." and resolves symbolic links. The method returns null only when getCanonicalPath throws.
     */
    static public String getAbsolutePath(String relativePath)
    {
    	String result = null;
    	try
    	{
    		File f = new File(relativePath);
			result = f.getCanonicalPath();
    	}
    	catch (IOException e)
    	{
    	}
    	return result;
    }

    /**
     * Example: "C:\dir\sub" becomes "C:/dir/sub/", and "a/b/" is returned unchanged. A null
     * argument throws NullPointerException.
     */
    static public String getNormalizedDirSlashes(String dir)
    {

        // Make uniformly Unix style
        dir = dir.replace('\\', '/');

        // Add trailing slash
        if (!dir.endsWith("/")) dir = dir + "/";

        return dir;
    }

    /**
     * Unlike getNormalizedDirSlashes, this adds no trailing slash and does not check that the path
     * exists.
     */
    static public String getNormalizedFileSlashes(String path)
    {

        // Make uniformly Unix style
        return path.replace('\\', '/');
    }

    /**
     * Returns null for a null or empty path, for a path that does not exist, and when
     * canonicalisation fails. Example: an existing folder "C:\data\.\x" gives "C:/data/x/".
     */
    static public String getNormalizedPath(String path)
    {
        if ((path == null) || (path.length() == 0)) return null;

        try
        {
            File f = new File(path);

            // If the file doesn't exist, then return null
            if (!f.exists()) return null;

            path = f.getCanonicalPath();

            // Make uniformly Unix style
            path = path.replace('\\', '/');

            // If this is a path to a folder than add a trailing slash
            if (f.isDirectory())
            {
                if (!path.endsWith("/")) path = path + "/";
            }

            return path;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Recursively get the list of files under a directory.
     * 
     * @param dir [in] The directory to get the files under.
     * @param o_fileList [out] The list of files that are under <code>dir</code>. The files are appended to <code>o_fileList</code>.
     */
    public static void getRecursiveFileList(File dir, List<String> o_fileList)
    {
        // A null, non-directory or unreadable dir, or a null list, returns silently with the list
        // unchanged.
        if ((dir == null) || (!dir.isDirectory()) || (!dir.canRead()) || (o_fileList == null)) return;

        File[] fileNames = dir.listFiles();

        // listFiles returns null if the directory contents cannot be listed
        if (fileNames == null) return;

        for (File fileName : fileNames)
        {

            // Only files are added. Subdirectories are descended into but not listed. Each entry
            // starts with dir's own path, so a relative dir yields relative entries.
            if (fileName.isDirectory()) getRecursiveFileList(fileName, o_fileList);
            else o_fileList.add(fileName.toString());
        }
    }

    /**
     * Recursively get the list of files under a directory.
     * 
     * @param dir [in] The root directory to get the files under.
     * @return The list of files sorted by name.
     */
    public static String[] getRecursiveFileList(File dir)
    {
        if ((dir == null) || (!dir.isDirectory()) || (!dir.canRead())) return new String[0];

        List<String> o_fileList = new ArrayList<String>();

        getRecursiveFileList(dir, o_fileList);

        // Return the list in order
        String[] sortedFileList = new String[0];
        sortedFileList = o_fileList.toArray(sortedFileList);
        // Natural String order compares UTF-16 code units, so it is case-sensitive: "B.txt" sorts
        // before "a.txt".
        Arrays.sort(sortedFileList);

        return sortedFileList;
    }

    /**
     * Recursively get the list of files under a directory.
     * 
     * @param dir [in] The path of the root directory to get the files under.
     * @return The list of files sorted by name.
     */
    public static String[] getRecursiveFileList(String dir)
    {
        // A null argument makes the File constructor throw NullPointerException before any check
        // runs.
        return getRecursiveFileList(new File(dir));
    }
}
