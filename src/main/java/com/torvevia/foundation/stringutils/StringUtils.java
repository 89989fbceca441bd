package com.torvevia.foundation.stringutils;

import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

/**
 * StringUtils - Contains common string manipulation methods.
 */
public class StringUtils {
    /**
     * Printed in place of a null element by CollectionToString and ArrayToString, so a null
     * element can be told apart from one whose toString() is empty.
     */
    public final static String nullstr = "<null>";
    /**
     * Decides what a placeholder with no value becomes. A map entry whose value is null, or a null
     * map, counts as undefined too.
     */
    public static enum ExpandType {
        RETURN_NULL,
        USE_EMPTY_STRING,
        KEEP_PLACEHOLDER_TOKEN
    }

    /**
     * Uses '%' as the delimiter and leaves undefined placeholders as written, e.g. "%foo%" stays
     * "%foo%" when foo is not in the map.
     */
    public static String ExpandPlaceholders(
        String origin_str,
        Map<String, String> placeholder_map)
    {
        return ExpandPlaceholders(origin_str, placeholder_map, '%', ExpandType.KEEP_PLACEHOLDER_TOKEN);
    }

    /**
     * ExpandPlaceholders - Expands placeholders with the corresponding values from a Map.
     *   Placeholders are non-null, non-empty strings.
     *   Placeholders are delimited by the placeholder token.
     *   A single token must be used to delimit the beginning and end of a placeholder.
     *   The placeholder token can be escaped by repeating it.
     *   Using '\0' as the placeholder token is illegal.
     *   Non-placeholder text is untouched.
     *   @param: origin_str - The string to expand.
     *   @param: placeholder_map - The map to resolve the placeholders.
     *   @param: metachar - The token used to delimit the placeholders.
     *   @param: expandType - Specifies what to do with undefined placeholders.
     *              RETURN_NULL             - returns null for undefined placeholders.
     *              USE_EMPTY_STRING        - uses empty strings for undefined placeholders.
     *              KEEP_PLACEHOLDER_TOKEN  - keep the original placeholder intact.
     *   @return:    Returns the expanded string on success;
     *               otherwise and on error, returns null.
     */
    public static String ExpandPlaceholders(
        String origin_str,
        Map<String, String> placeholder_map,
        char metachar,
        ExpandType expandType)
    {
        // This is checked before the null/empty test, so with '\0' even null and "" return null,
        // as the '\0' test cases expect.
        if (metachar == '\0') {
            return null;
        }
        // Null and empty input come back unchanged without consulting the map.
        if (origin_str == null || origin_str.length() == 0) {
            return origin_str;
        }
        StringBuilder strbuff = new StringBuilder();
        int curr_index = 0;
        while (true) {
            int index1 = origin_str.indexOf(metachar, curr_index);
            if (index1 == -1) {
                strbuff.append(origin_str.substring(curr_index));
                return strbuff.toString();
            }
            // An opening delimiter with no closing one makes the whole result null for every
            // ExpandType, e.g. "%hello" and "he%llo".
            int index2 = origin_str.indexOf(metachar, index1 + 1);
            if (index2 == -1) {
                return null;
            }
            // Two adjacent delimiters are an escape, not an empty placeholder, so a placeholder is
            // never empty. "%%" gives "%". Scanning resumes after the pair, so "%%%a%" gives "%"
            // followed by the expansion of "%a%".
            if (index2 == index1 + 1) {
                // The metachar was escaped.
                strbuff.append(origin_str.substring(curr_index, index1));
                strbuff.append(metachar);
                curr_index = index2 + 1;
                continue; // Next iteration...
            }
            // The name is used verbatim, keeping case and spaces: "% space %" looks up " space ".
            String placeholder = origin_str.substring(index1 + 1, index2);
            String value = null;
            // Look up the placeholder from the hash map = colloquially known as 'resolve'.
            if (placeholder_map != null) {
                // The map value is appended as is and never rescanned, so a value holding
                // delimiters (e.g. "%tricky%") cannot expand again.
                value = placeholder_map.get(placeholder);
            }
            if (value == null) {
                switch (expandType) {
                case USE_EMPTY_STRING:
                    value = "";
                    break;
                case KEEP_PLACEHOLDER_TOKEN:
                    // Rebuilds the original slice exactly, since the name is known to contain no
                    // delimiter.
                    value = metachar + placeholder + metachar;
                    break;
                // RETURN_NULL lands here: one undefined placeholder discards the whole result,
                // e.g. "%hello% %foo%" gives null. A null expandType throws NullPointerException
                // here, but only when some placeholder is undefined.
                default:
                    return null;
                }
            }
            strbuff.append(origin_str.substring(curr_index, index1));
            strbuff.append(value);
            // Each pass moves past at least two delimiters, so the loop always ends.
            curr_index = index2 + 1;
        }
    }

    /**
     * Test code for StringUtils.ExpandPlaceholders.
     */
    private static void testExpandPlaceholders() {
        HashMap placeholder_map = new HashMap();
        placeholder_map.put("hello", "goodbye");
        placeholder_map.put("HELLO", "au revoir");
        placeholder_map.put("abc", "def");
        placeholder_map.put("xyz", "123");
        placeholder_map.put("tricky", "%tricky%");
        placeholder_map.put("empty", "");
        placeholder_map.put(" space ", " spaced out ");

        // Test scenarios using '%' as the metachar.
        HashMap testcase_map = new HashMap();
        // HashMap accepts a null key, so null input can be tested alongside the others.
        testcase_map.put(null, null);
        testcase_map.put("", "");
        testcase_map.put("   ", "   ");
        testcase_map.put("%%", "%");
        testcase_map.put("%hello", null);
        testcase_map.put("hello%", null);
        testcase_map.put("he%llo", null);
        testcase_map.put("%hello%", "goodbye");
        testcase_map.put("%HELLO%", "au revoir");
        testcase_map.put("%abc%", "def");
        testcase_map.put("%xyz%", "123");
        testcase_map.put("%tricky%", "%tricky%"); // Avoid endless recursion. But it's allowed to process an expanded token if needed.
        testcase_map.put("%empty%", "");
        testcase_map.put("% space %", " spaced out ");
        testcase_map.put("%space%", null);
        testcase_map.put("%hello% %HELLO%", "goodbye au revoir");
        testcase_map.put("%abc%%xyz%", "def123");
        testcase_map.put("%foo%", null);
        testcase_map.put("%hello% %foo% %HELLO%", null);
        testcase_map.put("$foo$", "$foo$");
        testcase_map.put("%hello% %% $foo$", "goodbye % $foo$");
        testcase_map.put("hello %hello% %abc% def HELLO %HELLO% %xyz% 123 %tricky% %empty%",
                         "hello goodbye def def HELLO au revoir 123 123 %tricky% ");
        testExpandPlaceholders(testcase_map, placeholder_map, '%', ExpandType.RETURN_NULL);
        
        // Test scenarios with USE_EMPTY_STRING.
        HashMap testcase_map1 = new HashMap();
        testcase_map1.put(null, null);
        testcase_map1.put("", "");
        testcase_map1.put("%foo%", "");
        testcase_map1.put("%hello% %foo% $foo$", "goodbye  $foo$");
        testExpandPlaceholders(testcase_map1, placeholder_map, '%', ExpandType.USE_EMPTY_STRING);
        
        // Test scenarios with KEEP_PLACEHOLDER_TOKEN.
        HashMap testcase_map2 = new HashMap();
        testcase_map2.put(null, null);
        testcase_map2.put("", "");
        testcase_map2.put("%foo%", "%foo%");
        testcase_map2.put("%hello% %foo% $foo$", "goodbye %foo% $foo$");
        testExpandPlaceholders(testcase_map2, placeholder_map, '%', ExpandType.KEEP_PLACEHOLDER_TOKEN);
        
        // Test scenarios using '$' as the metachar.
        HashMap testcase_map3 = new HashMap();
        testcase_map3.put(null, null);
        testcase_map3.put("", "");
        // With '$' as the delimiter, '%' is plain text and "%%" is not unescaped.
        testcase_map3.put("$$ %%", "$ %%");
        testcase_map3.put("%hello% $hello$", "%hello% goodbye");
        testcase_map3.put("$hello$ %hello%", "goodbye %hello%");
        testcase_map3.put("%hello $hello$", "%hello goodbye");
        testcase_map3.put("hello% $hello$", "hello% goodbye");
        testcase_map3.put("he%llo $hello$", "he%llo goodbye");
        testcase_map3.put("$hello %hello%", null);
        testcase_map3.put("hello$ %hello%", null);
        testcase_map3.put("he$llo %hello%", null);
        testcase_map3.put("$foo$ %hello%", null); // Also tests lack of endless recursion with metachar as last char.
        testExpandPlaceholders(testcase_map3, placeholder_map, '$', ExpandType.RETURN_NULL);

        // Test scenarios with a null placeholder_map.
        HashMap testcase_map4 = new HashMap();
        testcase_map4.put(null, null);
        testcase_map4.put("", "");
        testcase_map4.put("hello", "hello");
        testcase_map4.put("%hello%", null);
        testcase_map4.put("hello %hello%", null);
        testExpandPlaceholders(testcase_map4, null, '%', ExpandType.RETURN_NULL);

        // Test USE_EMPTY_STRING with a null placeholder_map.
        HashMap testcase_map5 = new HashMap();
        testcase_map5.put(null, null);
        testcase_map5.put("", "");
        testcase_map5.put("hello", "hello");
        testcase_map5.put("%hello%", "");
        testcase_map5.put("hello %hello%", "hello ");
        testExpandPlaceholders(testcase_map5, null, '%', ExpandType.USE_EMPTY_STRING);

        // Test KEEP_PLACEHOLDER_TOKEN with a null placeholder_map.
        HashMap testcase_map6 = new HashMap();
        testcase_map6.put(null, null);
        testcase_map6.put("", "");
        testcase_map6.put("hello", "hello");
        testcase_map6.put("%hello%", "%hello%");
        testcase_map6.put("hello %hello%", "hello %hello%");
        testExpandPlaceholders(testcase_map6, null, '%', ExpandType.KEEP_PLACEHOLDER_TOKEN);

        // Test illegal scenario - using '\0' as the metachar.
        HashMap testcase_map7 = new HashMap();
        testcase_map7.put(null, null);
        // Even empty input is expected to give null when the delimiter is '\0'.
        testcase_map7.put("", null);
        testcase_map7.put("hello", null);
        testcase_map7.put("%hello%", null);
        testExpandPlaceholders(testcase_map7, placeholder_map, '\0', ExpandType.KEEP_PLACEHOLDER_TOKEN);
    }

    /**
     * Test code helper function.
     */
    private static void testExpandPlaceholders(
        HashMap testcase_map, HashMap placeholder_map, char metachar, ExpandType expandType)
    {
        // HashMap iteration order is unspecified, so cases may print in any order.
        for (Object oo : testcase_map.keySet()) {
            String key = (String)oo;
            String expected = (String)testcase_map.get(key);
            String actual = ExpandPlaceholders(key, placeholder_map, metachar, expandType);
            if (expected == null && actual == null) {
                echo("ExpandPlaceholders succeeded for: key = " + key + ", expected = " + expected + ", ch = " + metachar + ", expandType = " + expandType.toString());
                continue;
            }
            // True when exactly one side is null. This also keeps the compareTo below from
            // receiving a null.
            if (expected == null ^ actual == null) {
                err("ExpandPlaceholders failed for: key = " + key + ", expected = " + expected + ", actual = " + actual);
                continue;
            }
            if (expected.compareTo(actual) != 0) {
                err("ExpandPlaceholders failed for: key = " + key + ", expected = " + expected + ", actual = " + actual);
                continue;
            }
            echo("ExpandPlaceholders succeeded for: key = " + key + ", expected = " + expected + ", ch = " + metachar + ", expandType = " + expandType.toString());
        }
    }

    /**
     * Test code helper for writing to the standard error stream.
     */
    private static void err(String s) {
        System.err.println(s);
    }

    /**
     * Test code helper for writing to the standard output stream.
     */
    private static void echo(String s) {
        System.out.println(s);
    }

    /**
     * Test code.
     */
    public static void main(String[] args) {
        testExpandPlaceholders();
    }

    /**
     * format - formats the arguments with java.util.Formatter.
     *
     * @param pattern - format string
     * @param args - a list of objects that Formatter.format accepts
     * @return the formatted string
     */
    public static String format(String pattern, Object ... args) {
        StringBuilder buf = new StringBuilder();
        // With no Locale given, Formatter uses the JVM default format locale, so numbers and dates
        // follow it. A bad pattern throws IllegalFormatException.
        Formatter formatter = new Formatter(buf);
        formatter.format(pattern, args);
        return buf.toString();
    }

    /**
     * CollectionToString - Generic method that iterates over all elements
     * in the collection by calling toString() and adding space in between.
     * @param c collection
     * @return the string
     */
    public static String CollectionToString(Collection c) {
        return CollectionToString (c, null);
    }

    /**
     * CollectionToString - Generic method that iterates over all elements
     * in the collection by calling toString() and adding the specified separator in between.
     * Empty separator "" is also supported. If separator == null, a space is used.
     *
     * @param c collection
     * @return the string
     */
    public static String CollectionToString(Collection c, String separator) {
        // Handle null or empty collection
        if (c == null || c.size() == 0) {
            // Null and empty both give "", so the caller cannot tell them apart.
            return "";
        }
		// set to default space, if separator not passed
		if (separator == null) {
			separator = " ";
		}

		StringBuilder result = new StringBuilder();
		// The separator goes only between elements. For [a, b, c] with "," the result is "a,b,c",
		// with no leading or trailing separator.
		String d = ""; // we don't need the first delimeter
		for (Object obj : c) {
			result.append(d);
			d = separator;
			if (obj == null) {
				result.append(nullstr);
			} else {
				result.append(obj.toString());
			}
		}
		return result.toString();
	}

	/**
	 * ArrayToString - Generic method that iterates over all elements
	 * in the array by calling toString() and adding space in between.
	 *
	 * @param a array
	 * @return the string
	 */
	public static String ArrayToString(Object[] a) {
		return ArrayToString(a, null);
	}

    /**
     * ArrayToString - Generic method that iterates over all elements
     * in the array by calling toString() and adding the specified separator in between.
     * Empty separator "" is also supported. If separator == null, a space is used.
     *
     * @param a array
     * @return the string
     */
    public static String ArrayToString(Object[] a, String separator) {
        // Handle null or empty array
        if (a == null || a.length == 0) {
            // Null and empty arrays both give "".
            return "";
        }
        // set to default space, if separator not passed
        if (separator == null) {
            separator = " ";
        }

        StringBuilder result = new StringBuilder();
        for (int i=0; i<a.length; i++) {
            if (i > 0) {
                result.append(separator);
            }
            if (a[i] == null) {
                result.append(nullstr);
            } else {
                result.append(a[i].toString());
            }
        }
        return result.toString();
    }

    /**
     * isAllNumbers - Returns true if the input string consists of only numerical characters.
     *
     * @param s - string to inspect.
     * @return Returns true if all characters in the input string are numerical characters;
     * Otherwise returns false.
     */
    public static boolean isAllNumbers(String s) {
        // An empty string is not "all numbers".
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9. Signs and
            // decimal points return false.
            if (!Character.isDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * isAToZaToz - returns true if the input character is between A and Z or a and z.
     * 
     * @param ch - character to inspect.
     * @return - Returns true if the input character is between A and Z or a and z; 
     * Otherwise returns false.
     */
    public static boolean isAToZaToz(char ch) {
        // ASCII letters only; accented and other non-ASCII letters return false.
        return((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'));
    }

    /**
     * Replace - creates a new string replacing occurrences of the old pattern with the new pattern and returns the new string.
     * 
     * @param s - The string to search.
     * @param oldpattern - The pattern to search for.
     * @param newpattern - The pattern that will replace occurrences of the old pattern.
     * @return The new string with the replaced occurrences.
     */
    public static String Replace(String s, String oldpattern, String newpattern) {
        // Any null argument gives null rather than an exception.
        if (s == null || oldpattern == null || newpattern == null) {
            return null;
        }
        // An empty pattern has no occurrence to replace.
        if (oldpattern.length() == 0) {
            return s;
        }
        int oldpatternlength = oldpattern.length();
        StringBuilder newstr = new StringBuilder();
        int prev = 0;
        while (true) {
            int next = s.indexOf(oldpattern, prev);
            if (next == -1) {
                newstr.append(s.substring(prev));
                break;
            }
            newstr.append(s.substring(prev, next));
            newstr.append(newpattern);
            // Matches do not overlap, and searching resumes in s after the match, so newpattern is
            // never rescanned: Replace("aaa", "aa", "b") gives "ba".
            prev = next + oldpatternlength;
        }
        return newstr.toString();
    }

    /**
     * Escapes quotes, backslashes, spaces and control whitespace characters with a reverse-slash (i.e. '\').
     * 
     * @param s - string to escape.
     * @return the escaped string.
     */
    public static String EscapeString(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        StringBuilder strbuff = new StringBuilder();
        int l = s.length();
        for (int i = 0; i < l; i++) {
            char ch = s.charAt(i);
            // Listed characters get a backslash in front while the character itself is kept. A tab
            // therefore becomes a backslash plus a real tab, not "\t", and "a b" becomes "a\ b".
            switch (ch) {
            case '"':
            case '\\':
            case ' ':
            case '\b':
            case '\t':
            case '\n':
            case '\f':
            case '\r':
                strbuff.append('\\');
                break;
            }
            strbuff.append(ch);
        }
        return strbuff.toString();
    }
}
