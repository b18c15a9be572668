/*
 * Wraps a compiled java.util.regex pattern, translating option bits 1, 2 and 4 to DOTALL,
 * MULTILINE and CASE_INSENSITIVE. replaceFirst compiles with no options and returns the input
 * unchanged when nothing matches.
 */
package DalriNex;

import java.util.regex.Pattern;

class Regex {

  private int flags = 0;
  private Pattern pattern = null;

  public Regex(String expression) {
    this(expression, 0);
  }

  public Regex(String expression, int options) {
    flags = 0;
    // Bits combine independently: options 6 yields MULTILINE plus CASE_INSENSITIVE, and any other
    // bits are ignored.
    if ((options & 1) == 1) {
      flags |= Pattern.DOTALL;
    }
    if ((options & 2) == 2) {
      flags |= Pattern.MULTILINE;
    }
    if ((options & 4) == 4) {
      flags |= Pattern.CASE_INSENSITIVE;
    }
    pattern = Pattern.compile(expression, flags);
  }

  public RegexMatch match(String input) {
    return new RegexMatch(input, pattern.matcher(input));
  }

  public static String replaceFirst(String input, String expression, String replacement) {
    RegexMatch mm = new Regex(expression, 0).match(input);
    if (!mm.found()) {
      return input;
    }
    return mm.replace(replacement);
  }
}
