/*
 * Matches text against a pattern where * is any run, ? is one character, and <...> is a set of
 * characters or ranges such as <a-z>. Other characters must match exactly, and the whole input
 * must be consumed. matchesIgnoreCase lowercases both sides first.
 */
package DalriNex;

public class WildcardMatcher {
    
    static char escapeChar = '^';
    static char rangeStart = '<';
    static char rangeEnd = '>';
    
    public static boolean matchesIgnoreCase(String input, String pattern) {
        return matchesPattern(input.toLowerCase(), pattern.toLowerCase());
    }

    public static boolean matchesPattern(String input, String pattern) {
        int i1 = 0;
        int i2 = 0;
        boolean match = false;
        while (pattern.length() != i1) {
            // Any pattern token other than * needs at least one input character left.
            if((input.length() == i2) && pattern.charAt(i1) != '*'){
                return false;
            }
            // For "abc" against "a*c", the star first tries "bc" against "c", fails, then tries
            // "c" against "c" and succeeds.
            if (pattern.charAt(i1) == '*') {
                i1++;
                if (pattern.length() == i1) {
                    return true;
                }
                // try the rest of the pattern at every remaining input position
                while (!matchesPattern(input.substring(i2), pattern.substring(i1))) {
                    // Positions are tried up to and including the end of the input, so a trailing
                    // pattern such as "*" can still match the empty remainder.
                    if (input.length() == i2) {
                        return false;
                    }
                    i2++;
                }
                return true;
            } else if (pattern.charAt(i1) == '?') {
                i1++;
                i2++;
                continue;
            } else if (pattern.charAt(i1) == rangeStart) {
                i1++;
                // character set such as <abc> or <a-z>
                while(pattern.length() != i1 && pattern.charAt(i1) != rangeEnd){
                    if(pattern.charAt(i1) != input.charAt(i2)){
                        // A character not followed by '-' is a single set member; skip it when it
                        // differs.
                        if(pattern.length() == i1 + 1 || pattern.charAt(i1 + 1) != '-'){
                            i1++;
                            continue;
                        }
                        if(pattern.length() <= (i1 + 2)){
                            return false;
                        }
                        char rangeTo = pattern.charAt(i1 + 2);
                        // Skips the a-z triple only when the character lies outside it in both
                        // directions, so reversed ranges such as <z-a> work too. For '5' with
                        // <a-c> the triple is skipped; for 'b' it matches.
                        if(((pattern.charAt(i1) > input.charAt(i2)) || (rangeTo < input.charAt(i2))) && ((pattern.charAt(i1) < input.charAt(i2)) || (rangeTo > input.charAt(i2)))){
                            i1 += 3;
                            continue;
                        }
                    }
                    // On a match, moves to the closing '>'. If it is missing, stops at the pattern
                    // end so the increment below lands exactly on the end.
                    while(pattern.length() == i1 || pattern.charAt(i1) != rangeEnd){
                        if(pattern.length() == i1){
                            i1--;
                            break;
                        }
                        i1++;
                    }
                    i1++;
                    i2++;
                    match = true;
                    break;
                }
                if(!match){
                    return false;
                }
                match=false;
                continue;
            } else if (pattern.charAt(i1) != input.charAt(i2)) {
                return false;
            }
            i1++;
            i2++;
        }
        // Example: "abc" against "ab" ends here with input left over and returns false.
        return input.length() == i2;
    }
    
}
