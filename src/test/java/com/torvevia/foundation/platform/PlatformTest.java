/*
 * Checks Platform's lookup by full name, its detection of the running system, its matching of
 * name, OS, bit-width and family tokens, and the links between 32-bit and 64-bit twins.
 */
package com.torvevia.foundation.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

public class PlatformTest
{
   @Test
   public void currentPlatformIsDetectedFromSystemProperties()
   {
      // Skipped unless the JVM reports Linux with a 64-bit data model.
      assumeTrue(System.getProperty("os.name").equalsIgnoreCase("linux") && "64".equals(System.getProperty("sun.arch.data.model")));
      assertSame(Platform.LINUX_X64, Platform.getCurrentPlatform());
      // An empty name gives the current platform.
      assertSame(Platform.LINUX_X64, Platform.getPlatform(""));
   }

   @Test
   public void lookupIgnoresCaseAndNeedsFullName()
   {
      assertSame(Platform.SOLARIS_SPARCV9, Platform.getPlatform("SOLARIS_sparcv9"));
      assertSame(Platform.HPUX_PA_RISC, Platform.getPlatform("hpux_pa-risc"));
      // "linux" is only part of a name, so no platform is found.
      assertNull(Platform.getPlatform("linux"));
      assertNull(Platform.getPlatform("beos_x86"));
   }

   @Test
   public void matchesNameOsBitsAndFamilyTokens()
   {
      assertTrue(Platform.LINUX_X64.matches("UNIX"));
      assertTrue(Platform.LINUX_X64.matches("64bits"));
      assertTrue(Platform.LINUX_X64.matches("linux"));
      assertFalse(Platform.LINUX_X64.matches("linux_x86"));
      assertTrue(Platform.WIN32_X86.matches("windows"));
      assertFalse(Platform.WIN32_X86.matches("unix"));
      // A null token matches.
      assertTrue(Platform.WIN32_X86.matches(null));
   }

   @Test
   public void twinsOfEachBitWidth()
   {
      // Each platform links to its counterpart of the other bit width. For example, LINUX_X64
      // gives LINUX_X86 as its 32-bit twin.
      assertSame(Platform.LINUX_X86, Platform.LINUX_X64.getPlatform32());
      assertSame(Platform.WIN64_X64, Platform.WIN32_X86.getPlatform64());
      assertSame(Platform.AIX_RS6000, Platform.AIX_RS6000_64.getPlatform32());
      assertSame(Platform.SOLARIS_SPARCV9, Platform.SOLARIS_SPARC.getPlatform64());
      assertSame(Platform.HPUX_PA_RISC, Platform.HPUX_IA64.getPlatform32());
      assertEquals("x64", Platform.LINUX_X64.getArch());
   }
}
