package com.torvevia.foundation.platform;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * <p>
 * This hierarchy represents the possible platforms the code may be running on.
 * The abstract (architecture independant) platform for OSes in which the architecture does not matter are :  
 * <table cellspacing="0" cellpadding="2" border="1">
 *  <tr><td>windows</td><td>win32 + win64</td></tr>
 *  <tr><td>unix</td><td>aix + hpux + linux + solaris</td></tr>
 * </table>
 * The platform is identified by a short string in the following form: osName_archName.<br>
 * The currently supported platforms are :
 * </p>
 *
 * <table cellspacing="0" cellpadding="2" border="1">
 *  <tr><td>win32_x86</td><td>Windows 32 bits</td><td>OS</td><td>x86</td></tr>
 *  <tr><td>win64_x64</td><td>Windows 64 bits</td><td>OS</td><td>x64</td></tr>
 *  <tr><td>aix_rs6000</td><td>AIX 32 bits</td><td>OS</td><td>rs6000</td></tr>
 *  <tr><td>aix_rs6000_64</td><td>AIX 64 bits</td><td>OS</td><td>rs6000_64</td></tr>
 *  <tr><td>hpux_ia64</td><td>HP/UX 64 bits (Itanium)</td><td>OS</td><td>ia64</td></tr>
 *  <tr><td>hpux_pa-risc</td><td>HP/UX 32 bits (PA-RISC)</td><td>OS</td><td>pa-risc</td></tr>
 *  <tr><td>linux_x86</td><td>Linux 32 bits on x86 architecture</td><td>OS</td><td>x86</td></tr>
 *  <tr><td>linux_x64</td><td>Linux 64 bits</td><td>OS</td><td>x64</td></tr>
 *  <tr><td>solaris_sparc</td><td>Solaris 32 bits</td><td>OS</td><td>sparc</td></tr>
 *  <tr><td>solaris_sparcv9</td><td>Solaris 64 bits</td><td>OS</td><td>sparcv9</td></tr>  
 * </table>
 * 
 */
public abstract class Platform {

   /**
   * Platform identifier for win32 (x86 architecture).
   */
   public static final Platform WIN32_X86 = new WindowsPlatform("win32", "x86",
         "win", null, "32");
   /**
   *  Windows - 64 bits (x64)
   */
   public static final Platform WIN64_X64 = new WindowsPlatform("win64", "x64",
         "win", null, "64");
   /**
   *  AIX - 32 bits
   */
   public static final Platform AIX_RS6000 = new AIXPlatform("aix", "rs6000",
         "aix", null, "32");
   /**
   *  AIX - 64 bits
   */
   public static final Platform AIX_RS6000_64 = new AIXPlatform("aix",
         "rs6000_64", "aix", null, "64");
   /**
   *  HPUX - 32 bits (PA-RISC)
   */
   public static final Platform HPUX_PA_RISC = new HPUXPlatform("hpux",
         "pa-risc", "hp", "risc", "32");
   /**
   * HPUX - 64 bits - itanium
   */
   public static final Platform HPUX_IA64 = new HPUXPlatform("hpux", "ia64",
         "hp", "ia64", "64");
   /**
   *  Linux - 32 bits (x86)
   */
   public static final Platform LINUX_X86 = new LinuxPlatform("linux", "x86",
         "linux", null, "32");
   /**
   *  Linux - 64 bits (x64)
   */
   public static final Platform LINUX_X64 = new LinuxPlatform("linux", "x64",
         "linux", null, "64");
   /**
   *  Solaris - 32 bits (sparc)
   */
   public static final Platform SOLARIS_SPARC = new SolarisPlatform("solaris",
         "sparc", "sun", null, "32");
   /**
   *  Solaris - 64 bits (sparcv9)
   */
   public static final Platform SOLARIS_SPARCV9 = new SolarisPlatform(
         "solaris", "sparcv9", "sun", null, "64");
   /**
    *  List of all platforms
    */
   public static final Platform[] ALL_PLATFORMS = {AIX_RS6000_64, // aix_rs6000_64  
         AIX_RS6000, // aix_rs6000
         HPUX_IA64, // hpux_ia64 
         HPUX_PA_RISC, // hpux_pa-risc
         LINUX_X64, // linux_x64
         LINUX_X86, // linux_x86
         SOLARIS_SPARCV9, // solaris_sparcv9
         SOLARIS_SPARC, // solaris_sparc  
         WIN64_X64, // win64_x64
         WIN32_X86}; // win32_x86
   /**
    * the platform identifier
    */
   private String m_name;
   /**
    * the operating system
    */
   private String m_name_os;
   /**
    * the architecture
    */
   private String m_name_arch;
   /**
    * the system property for the operating system
    */
   private String m_sysprop_os;
   /**
    * the system property for the architecture
    */
   private String m_sysprop_arch;
   /**
    * the system property for the data model
    */
   private String m_sysprop_datamodel;

   /**
    * For any platform, we maintain a set of tokens matching this platform. 
    */
   protected Set<String> m_matchingPlatformNames = new HashSet<>();

   /**
    * Current platform calculated from system property.
    */
   private static Platform s_currentPlatform = null;
   // This code below may "find" the current platform from system properties
   static {
      // Static initializers run in textual order, so this block runs after ALL_PLATFORMS is built
      // and after s_currentPlatform's null initializer. Above either one, it would scan an unset
      // array or have its result reset to null.
      String sysprop_os = System.getProperty("os.name");
      String sysprop_arch = System.getProperty("os.arch");
      String sysprop_datamodel = System.getProperty("sun.arch.data.model");
      // If os.name or os.arch is missing, no platform is detected and s_currentPlatform stays
      // null.
      if (sysprop_os != null && sysprop_arch != null) {
         // Locale.ENGLISH keeps the lowercasing independent of the default locale, for instance
         // the Turkish dotted and dotless i.
         sysprop_os = sysprop_os.toLowerCase(Locale.ENGLISH);
         sysprop_arch = sysprop_arch.toLowerCase(Locale.ENGLISH);
         Platform platform = null;
         // The first match wins, so the order of ALL_PLATFORMS matters: each OS's 64-bit entry is
         // tried before its 32-bit one.
         for (int i = 0; i < ALL_PLATFORMS.length; i++) {
            platform = ALL_PLATFORMS[i];
            // This is a substring match on the lowercased OS name. For example, "windows server"
            // contains "win", "sunos" contains "sun" and "hp-ux" contains "hp".
            if (sysprop_os.indexOf(platform.m_sysprop_os) != -1) {
               boolean bMatchingArch = true;
               boolean bMatchingDataModel = true;
               // A null m_sysprop_arch accepts any architecture. Only the HP-UX entries set one
               // ("risc" or "ia64").
               if (platform.m_sysprop_arch != null) {
                  bMatchingArch = sysprop_arch.indexOf(platform.m_sysprop_arch) != -1;
               }
               // Without sun.arch.data.model any data model is accepted. For an OS whose entries
               // accept any architecture, the 64-bit entry is then chosen because it comes first.
               if (sysprop_datamodel != null) {
                  // The property is compared, ignoring case, with the entry's "32" or "64".
                  bMatchingDataModel = sysprop_datamodel
                        .compareToIgnoreCase(platform.m_sysprop_datamodel) == 0;
               }
               if (bMatchingArch && bMatchingDataModel) {
                  s_currentPlatform = platform;
                  break;
               }
            }
         }
      }
   }

   /**
    * Constructor 
    * @param name_os - the operating system.
    * @param name_arch - the architecture.
    * @param sysprop_os - the value searched in the "os.name" system property
    * @param sysprop_arch - the value searched in the "os.arch" system property, or null for any
    * @param sysprop_datamodel - the expected "sun.arch.data.model" system property
    */
   private Platform(String name_os, String name_arch, String sysprop_os,
         String sysprop_arch, String sysprop_datamodel) {
      // For example, ("linux", "x64", ...) gives the identifier "linux_x64", which getPlatform
      // looks up.
      m_name = name_os + "_" + name_arch;
      m_name_os = name_os;
      m_name_arch = name_arch;
      m_sysprop_os = sysprop_os;
      m_sysprop_arch = sysprop_arch;
      m_sysprop_datamodel = sysprop_datamodel;
      // The field initializer runs before this constructor body, so m_matchingPlatformNames
      // already exists here. LINUX_X64 ends up with "linux_x64", "linux", "64bits" and, from
      // UnixPlatform, "unix". matches() tests against this set.
      m_matchingPlatformNames.add(m_name);
      m_matchingPlatformNames.add(m_name_os);
      // sysprop_datamodel doubles as the bit-width token, so "32" yields "32bits".
      m_matchingPlatformNames.add(sysprop_datamodel + "bits");
   }

   /**
    * Gets the 32 bits platform associated with a 32 or 64 bits one.
    *
    * @return the 32 bits platform
    */
   public abstract Platform getPlatform32();

   /**
    * Gets the 64 bits platform associated with a 32 or 64 bits one.
    *
    * @return the 64 bits platform.
    */
   public abstract Platform getPlatform64();

   /**
    *Specialized implementation for Windows 
    */
   public static class WindowsPlatform extends Platform {
      private WindowsPlatform(String name_os, String name_arch,
            String sysprop_os, String sysprop_arch, String sysprop_datamodel) {
         super(name_os, name_arch, sysprop_os, sysprop_arch, sysprop_datamodel);
         // This is added after super() returns, so Windows entries also match "windows".
         // WIN32_X86, for example, holds "win32_x86", "win32", "32bits" and "windows".
         m_matchingPlatformNames.add("windows");
      }

      /**
       * @see Platform#getPlatform32()
       */
      public Platform getPlatform32() {
         return WIN32_X86;
      }

      /**
       * @see Platform#getPlatform64()
       */
      public Platform getPlatform64() {
         return WIN64_X64;
      }
   }

   /**
    * Specialized implementation for UNIX  
    */
   public static abstract class UnixPlatform extends Platform {
      private UnixPlatform(String name_os, String name_arch, String sysprop_os,
            String sysprop_arch, String sysprop_datamodel) {
         super(name_os, name_arch, sysprop_os, sysprop_arch, sysprop_datamodel);
         // Every Unix subclass gets the "unix" token from here.
         m_matchingPlatformNames.add("unix");
      }
   }

   /**
    * Specialized implementation for AIX
    */
   public static class AIXPlatform extends UnixPlatform {
      private AIXPlatform(String name_os, String name_arch, String sysprop_os,
            String sysprop_arch, String sysprop_datamodel) {
         super(name_os, name_arch, sysprop_os, sysprop_arch, sysprop_datamodel);
      }

      /**
       * @see Platform#getPlatform32()
       */
      public Platform getPlatform32() {
         return AIX_RS6000;
      }

      /**
       * @see Platform#getPlatform64()
       */
      public Platform getPlatform64() {
         return AIX_RS6000_64;
      }
   }

   /**
    * Specialized implementation for HP-UX
    */
   public static class HPUXPlatform extends UnixPlatform {
      private HPUXPlatform(String name_os, String name_arch, String sysprop_os,
            String sysprop_arch, String sysprop_datamodel) {
         super(name_os, name_arch, sysprop_os, sysprop_arch, sysprop_datamodel);
      }

      /**
       * @see Platform#getPlatform32()
       */
      public Platform getPlatform32() {
         return HPUX_PA_RISC;
      }

      /**
       * @see Platform#getPlatform64()
       */
      public Platform getPlatform64() {
         return HPUX_IA64;
      }
   }

   /**
    * Specialized implementation for Linux
    */
   public static class LinuxPlatform extends UnixPlatform {
      private LinuxPlatform(String name_os, String name_arch,
            String sysprop_os, String sysprop_arch, String sysprop_datamodel) {
         super(name_os, name_arch, sysprop_os, sysprop_arch, sysprop_datamodel);
      }

      /**
       * @see Platform#getPlatform32()
       */
      public Platform getPlatform32() {
         return LINUX_X86;
      }

      /**
       * @see Platform#getPlatform64()
       */
      public Platform getPlatform64() {
         return LINUX_X64;
      }
   }

   /**
    * Specialized implementation for Solaris
    */
   public static class SolarisPlatform extends UnixPlatform {
      private SolarisPlatform(String name_os, String name_arch,
            String sysprop_os, String sysprop_arch, String sysprop_datamodel) {
         super(name_os, name_arch, sysprop_os, sysprop_arch, sysprop_datamodel);
      }

      /**
       * @see Platform#getPlatform32()
       */
      public Platform getPlatform32() {
         return SOLARIS_SPARC;
      }

      /**
       * @see Platform#getPlatform64()
       */
      public Platform getPlatform64() {
         return SOLARIS_SPARCV9;
      }
   }

   /**
    * Gets the current platform or an arbitrary one among the supported platforms.
    * 
    * @param platformName
    *           the name of the platform. If this parameter is
    *           <code>null</code> or an empty string, the return value is the current platform.
    * @return the platform matching the platformName parameter, or the detected
    *         current platform, or <code>null</code> if platformName is not
    *         <code>null</code> and not equal to any supported platforms.
    */
   public static Platform getPlatform(String platformName) {
      // get the platform returned by the system:
      if (platformName == null || platformName.length() == 0) {
         // This may be null when detection found no platform, so callers must handle null here
         // too.
         return s_currentPlatform;
      }
      for (int i = 0; i < ALL_PLATFORMS.length; i++) {
         Platform platform = ALL_PLATFORMS[i];
         // The comparison ignores case, so "LINUX_X64" and "linux_x64" both find LINUX_X64. An
         // OS-only name such as "linux" returns null.
         if (platform.getName().compareToIgnoreCase(platformName) == 0) {
            return platform;
         }
      }
      // not found, return null
      return null;
   }

   /**
    * Gets the current platform const
    *
    * @return the current platform
    */
   public static Platform getCurrentPlatform() {
      return s_currentPlatform;
   }

   //***************************************************************
   //* Getters
   //***************************************************************
   /**
    * Gets the platform identifier
    *
    * @return the platform identifier
    */
   public String getName() {
      return m_name;
   }

   /**
    * Gets the OS identifier
    *
    * @return the OS identifier
    */
   public String getOS() {
      return m_name_os;
   }

   /**
    * Gets the architecture identifier
    *
    * @return the architecture identifier
    */
   public String getArch() {
      return m_name_arch;
   }

   //***************************************************************
   //* Methods
   //***************************************************************

   /**
    * Does this platform matches a given platform name ?
    * @param platform
    *           - the platform name to test.
    * @return <TT>true</TT> if this platform matches the passed platform name, <TT>false</TT> when not.
    */
   public boolean matches(String platform) {

      // A null or empty name matches every platform.
      if (platform == null || platform.length() == 0) {
         return true;
      }

      // All tokens are lowercase, so lowercasing the argument makes the test case-insensitive.
      // LINUX_X64.matches("UNIX") and matches("64bits") are true, while matches("linux_x86") is
      // false.
      return m_matchingPlatformNames.contains(platform
            .toLowerCase(Locale.ENGLISH));
   }
}
