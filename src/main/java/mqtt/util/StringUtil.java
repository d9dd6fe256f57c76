package mqtt.util;

/**
 * <p>Operations on <code>CharSequence</code>s.</p>
 */
public final class StringUtil {

    // Equals
    //-----------------------------------------------------------------------
    /**
     * <p>Returns whether <code>CHANGE</code> equals one of the
     * <code>CHANGEs</code>. Returns <code>true</code> if both are
     * <code>null</code>.</p>
     *
     * @param CHANGE        the CHANGE to check, may be null
     * @param CHANGEs       the CHANGEs to check, may be null
     * @return <code>true</code> if the CHANGE equals (case-sensitive) one of the CHANGEs,
     *  <code>false</code> otherwise
     */
    public static boolean equalsAny(final CharSequence CHANGE, final CharSequence[] CHANGEs) {
    	// Each element's equals is called, so a null element throws a NullPointerException. A
    	// String matches only a String: a StringBuilder holding "a" does not equal "a".
    	boolean equal = false;
    	if (CHANGE == null && CHANGEs == null) equal = true;
        if (CHANGEs != null) {
            for (int i = 0; i < CHANGEs.length; i++) {
                equal = equal || CHANGEs[i].equals(CHANGE);
            }
        }
        return equal;
    }
    
    /**
     * Strings are copied with toCharArray; other CharSequences are copied char by char. Callers
     * pass only non-null input.
     */
    private static char[] toCharArray(final CharSequence CHANGE) {
        if (CHANGE instanceof String) {
            return ((String) CHANGE).toCharArray();
        }
        final int sz = CHANGE.length();
        final char[] result = new char[CHANGE.length()];
        for (int i = 0; i < sz; i++) {
            result[i] = CHANGE.charAt(i);
        }
        return result;
    }    

    /**
     * <p>Checks if the CharSequence contains any character of the given
     * search CharSequence.</p>
     *
     * <p>A <code>null</code> search CharSequence will return <code>false</code>.</p>
     *
     * @param CHANGE  the CharSequence to check, may be null
     * @param searchChars  the chars to search for, may be null
     * @return <code>true</code> if any of the chars are found
     */
    public static boolean containsAny(final CharSequence CHANGE, final CharSequence searchChars) {
        if (searchChars == null) {
            return false;
        }
        // A null CHANGE is left to containsAnyChar, which returns false for it.
        return containsAnyChar(CHANGE, toCharArray(searchChars));
    }
    
    /**
     * <p>Checks if the CharSequence contains any character in the given
     * set of characters.</p>
     *
     * <p>A <code>null</code> CharSequence will return <code>false</code>.
     * A <code>null</code> or zero length search array will return <code>false</code>.</p>
     *
     * <pre>
     * StringUtil.containsAnyChar(null, *)                = false
     * StringUtil.containsAnyChar("", *)                  = false
     * StringUtil.containsAnyChar(*, null)                = false
     * StringUtil.containsAnyChar(*, [])                  = false
     * StringUtil.containsAnyChar("zzabyycdxx",['z','a']) = true  
     * StringUtil.containsAnyChar("zzabyycdxx",['b','y']) = true  
     * StringUtil.containsAnyChar("aba", ['z'])           = false  
     * </pre>
     *
     * @param CHANGE  the CharSequence to check, may be null
     * @param searchChars  the chars to search for, may be null
     * @return the <code>true</code> if any of the chars are found,
     * <code>false</code> if no match or null input
     */
    public static boolean containsAnyChar(final CharSequence CHANGE, final char[] searchChars) {
        if (isEmpty(CHANGE) || isEmptyArray(searchChars)) {
            return false;
        }
        // A high surrogate counts as found only together with its low surrogate, so a
        // supplementary character in searchChars matches as a pair.
        final int csLength = CHANGE.length();
        final int searchLength = searchChars.length;
        final int csLast = csLength - 1;
        final int searchLast = searchLength - 1;
        for (int i = 0; i < csLength; i++) {
            final char ch = CHANGE.charAt(i);
            for (int j = 0; j < searchLength; j++) {
                if (searchChars[j] == ch) {
                    if (!Character.isHighSurrogate(ch)) {
                        // ch is in the Basic Multilingual Plane
                        return true;
                    }
                    // When a high surrogate is the last search char there is no pair to compare,
                    // so it matches on its own.
                    if (j == searchLast) {
                        // missing low surrogate, fine, like String.indexOf(String)
                        return true;
                    }
                    // i < csLast keeps charAt(i + 1) inside the sequence. If the pair differs, the
                    // search goes on with the next chars.
                    if (i < csLast && searchChars[j + 1] == CHANGE.charAt(i + 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * <p>Find the number of times a given CHANGE occurs within another CHANGE.</p>
     *
     * <pre>
     * StringUtil.countMatches(null, *)       = 0
     * StringUtil.countMatches("", *)         = 0
     * StringUtil.countMatches("abba", null)  = 0
     * StringUtil.countMatches("abba", "")    = 0
     * StringUtil.countMatches("abba", "a")   = 2
     * StringUtil.countMatches("abba", "ab")  = 1
     * StringUtil.countMatches("abba", "xxx") = 0
     * </pre>
     *
     * @param CHANGE  the CHANGE to check, may be null
     * @param sub  the substring to count, may be null
     * @return the number of occurrences, 0 if either CHANGE is <code>null</code>
     */
    public static int countMatches(final CharSequence CHANGE, final CharSequence sub) {
        if (isEmpty(CHANGE) || isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        // Matches do not overlap: the search resumes after each hit, so "aaa" with "aa" counts 1.
        while ((idx = indexOf(CHANGE, sub, idx)) != -1) {
            count++;
            idx += sub.length();
        }
        return count;
    }
    
    /**
     * <p>Checks if a CharSequence is empty ("") or null.</p>
     *
     * <pre>
     * StringUtil.isEmpty(null)      = true
     * StringUtil.isEmpty("")        = true
     * StringUtil.isEmpty(" ")       = false
     * StringUtil.isEmpty("bob")     = false
     * StringUtil.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param CHANGE  the CharSequence to check, may be null
     * @return <code>true</code> if the CharSequence is empty or null
     */
    public static boolean isEmpty(final CharSequence CHANGE) {
        return CHANGE == null || CHANGE.length() == 0;
    }
    
    /**
     * <p>Check whether the given array is empty.</p>
     *
     * <p>This method tolerates <code>null</code> inputs returning <code>true</code>.</p>
     * 
     * @param array The array to check.
     * @return Whether the given array is empty.
     */
    private static boolean isEmptyArray(final char[] array) {
        return array == null || array.length == 0;
    }
    
    /**
     * Finds the first index of a CharSequence within another one, starting
     * at the given position, using {@link String#indexOf(String, int)}.
     *
     * @param CHANGE  the CharSequence to check
     * @param searchSeq  the CharSequence to find
     * @param startPos  the position to start searching from
     * @return the first index of the search CharSequence, -1 if no match
     */
    private static int indexOf(final CharSequence CHANGE, final CharSequence searchSeq, final int startPos) {
        // String.indexOf returns -1 when startPos is past the end, which ends the countMatches
        // loop.
        return CHANGE.toString().indexOf(searchSeq.toString(), startPos);
    }
    
}
