/*
 * Checks FileUtils reading, writing, copying, renaming, path normalizing and recursive listing
 * against files in a temporary folder. Methods that report by number return 0 on success and -1 on
 * failure, while copyFile throws IOException for a missing source.
 */
package com.torvevia.foundation.fileutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest
{
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   /**
    * Builds a path inside the rule's temporary folder, which is created fresh for each test.
    */
   private String path(String name)
   {
      return new File(m_folder.getRoot(), name).getPath();
   }

   @Test
   public void writeThenReadLines() throws Exception
   {
      // The list overload writes one line per entry; the umlaut checks that non-ASCII text
      // survives the write and read.
      assertEquals(0, FileUtils.writeFile(path("a.txt"), Arrays.asList("one", "zwei \u00fc")));
      // Lines come back joined with "\n" and with no trailing newline.
      assertEquals("one\nzwei \u00fc", FileUtils.readFile(path("a.txt")));
      List<String> lines = new ArrayList<String>();
      lines.add("kept");
      // The list overload appends to the list it is given, so the entry already there stays first.
      FileUtils.readFile(path("a.txt"), lines);
      assertEquals(Arrays.asList("kept", "one", "zwei \u00fc"), lines);
   }

   @Test
   public void copyIntoNewFolderAndRenameOntoExistingFile() throws Exception
   {
      FileUtils.writeFile(path("a.txt"), "content");
      FileUtils.writeFile(path("b.txt"), "old");
      // The target folders new/dir do not exist yet, so copyFile must create missing parents.
      assertEquals(0, FileUtils.copyFile(path("a.txt"), path("new/dir/c.txt")));
      assertEquals("content", FileUtils.readFile(path("new/dir/c.txt")));
      // Zero, 0xff and CR LF bytes make the copy fail if it decodes text or translates line
      // endings.
      byte[] binary = {0, (byte)0xff, '\r', '\n', 'x', '\n'};
      Files.write(Paths.get(path("bin")), binary);
      assertEquals(0, FileUtils.copyFile(path("bin"), path("new/dir/bin")));
      assertArrayEquals(binary, Files.readAllBytes(Paths.get(path("new/dir/bin"))));
      // Renaming onto the existing b.txt replaces its content and removes the source.
      assertEquals(0, FileUtils.renameFile(path("a.txt"), path("b.txt")));
      assertEquals("content", FileUtils.readFile(path("b.txt")));
      assertFalse(new File(path("a.txt")).exists());
   }

   @Test
   public void renameThatCannotMoveAcrossFileSystemsKeepsExistingTarget() throws Exception
   {
      Path other = Paths.get("/dev/shm");
      // /dev/shm serves as a directory on another file store; the test is skipped where it is
      // missing or shares the temp folder's store.
      assumeTrue(Files.isDirectory(other) && !Files.getFileStore(other).equals(Files.getFileStore(m_folder.getRoot().toPath())));
      Path source = Files.createTempFile(other, "rename", ".txt");
      try
      {
         FileUtils.writeFile(path("b.txt"), "old");
         // The move across stores fails with -1, and the existing target still holds its old
         // content.
         assertEquals(-1, FileUtils.renameFile(source.toString(), path("b.txt")));
         assertEquals("old", FileUtils.readFile(path("b.txt")));
      }
      finally
      {
         Files.delete(source);
      }
   }

   @Test
   public void missingSourceFails()
   {
      // A missing source makes renameFile return -1 but copyFile throw IOException.
      assertEquals(-1, FileUtils.renameFile(path("missing"), path("b.txt")));
      try
      {
         FileUtils.copyFile(path("missing"), path("b.txt"));
         fail();
      }
      catch (IOException expected)
      {
      }
   }

   @Test
   public void normalizedPathsAndSortedRecursiveFileList() throws Exception
   {
      FileUtils.writeFile(path("b.txt"), "");
      m_folder.newFolder("sub");
      FileUtils.writeFile(path("sub/a.txt"), "");
      String root = m_folder.getRoot().getCanonicalPath();
      // The result is the canonical path with the ".." step resolved and a trailing slash added
      // for a directory.
      assertEquals(root + "/sub/", FileUtils.getNormalizedPath(path("sub/../sub")));
      // A path that does not exist gives null instead of a normalized path.
      assertNull(FileUtils.getNormalizedPath(path("missing")));
      // Backslashes become slashes; the directory form ends with a slash and the file form does
      // not.
      assertEquals("C:/dir/sub/", FileUtils.getNormalizedDirSlashes("C:\\dir\\sub"));
      assertEquals("C:/dir/f", FileUtils.getNormalizedFileSlashes("C:\\dir\\f"));
      // Only files are listed, not the folder sub, and b.txt comes before sub/a.txt.
      assertArrayEquals(new String[] {path("b.txt"), path("sub/a.txt")}, FileUtils.getRecursiveFileList(m_folder.getRoot().getPath()));
   }
}
