/*
 * Checks StringUtils placeholder expansion in each of its ExpandType modes, its built-in
 * self-check in main, and its small join, format, character, replace and escape helpers.
 */
package com.torvevia.foundation.stringutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvevia.foundation.stringutils.StringUtils.ExpandType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class StringUtilsTest
{
   private static final Map<String, String> MAP = Collections.singletonMap("a", "x");

   @Test
   public void expandPlaceholdersEachBranch()
   {
      // The two-argument form leaves unknown placeholders such as %b% as they are.
      assertEquals("x and %b%", StringUtils.ExpandPlaceholders("%a% and %b%", MAP));
      // A doubled delimiter yields one literal '%'.
      assertEquals("50% x", StringUtils.ExpandPlaceholders("50%% %a%", MAP, '%', ExpandType.RETURN_NULL));
      // RETURN_NULL gives null as soon as a key is missing from the map.
      assertNull(StringUtils.ExpandPlaceholders("%a% %b%", MAP, '%', ExpandType.RETURN_NULL));
      assertEquals("x ", StringUtils.ExpandPlaceholders("%a% %b%", MAP, '%', ExpandType.USE_EMPTY_STRING));
      assertEquals("x $b$", StringUtils.ExpandPlaceholders("$a$ $b$", MAP, '$', ExpandType.KEEP_PLACEHOLDER_TOKEN));
      // With no '$' present, the text comes back unchanged even with a null map.
      assertEquals(" %a", StringUtils.ExpandPlaceholders(" %a", null, '$', ExpandType.RETURN_NULL));
      // An unclosed "%a" gives null even in KEEP_PLACEHOLDER_TOKEN mode.
      assertNull(StringUtils.ExpandPlaceholders("x %a", MAP, '%', ExpandType.KEEP_PLACEHOLDER_TOKEN));
      assertNull(StringUtils.ExpandPlaceholders("a", MAP, '\0', ExpandType.KEEP_PLACEHOLDER_TOKEN));
   }

   @Test
   public void selfTestReportsNoFailure()
   {
      PrintStream out = System.out;
      PrintStream err = System.err;
      ByteArrayOutputStream captured = new ByteArrayOutputStream();
      ByteArrayOutputStream errors = new ByteArrayOutputStream();
      System.setOut(new PrintStream(captured, true));
      System.setErr(new PrintStream(errors, true));
      try
      {
         // main writes a report to System.out. Any output on System.err fails the test.
         StringUtils.main(new String[0]);
      }
      finally
      {
         System.setOut(out);
         System.setErr(err);
      }
      assertEquals("", errors.toString());
      assertTrue(captured.toString().contains("ExpandPlaceholders succeeded for: key = %hello%"));
   }

   /**
    * Fails if the helpers take more than ten seconds.
    */
   @Test(timeout = 10000)
   public void joinFormatTestAndReplaceHelpers()
   {
      // A null element is written as "<null>".
      assertEquals("a,<null>,b", StringUtils.CollectionToString(Arrays.asList("a", null, "b"), ","));
      assertEquals("a b", StringUtils.ArrayToString(new Object[] {"a", "b"}));
      assertEquals("", StringUtils.ArrayToString(null));
      assertEquals("007", StringUtils.format("%03d", Integer.valueOf(7)));
      assertTrue(StringUtils.isAllNumbers("0123"));
      assertFalse(StringUtils.isAllNumbers("-1"));
      assertFalse(StringUtils.isAllNumbers(""));
      assertTrue(StringUtils.isAToZaToz('q'));
      assertFalse(StringUtils.isAToZaToz('\u00e9'));
      // Matches are replaced left to right without overlap, so "aaa" gives "b" plus the leftover
      // "a".
      assertEquals("ba", StringUtils.Replace("aaa", "aa", "b"));
      assertNull(StringUtils.Replace("a", null, "b"));
      // An empty search string leaves the text unchanged.
      assertEquals("a", StringUtils.Replace("a", "", "b"));
      // A backslash is put before the space, the quote and the backslash.
      assertEquals("a\\ \\\"b\\\\", StringUtils.EscapeString("a \"b\\"));
   }
}
