package DalriNex;

import java.util.Vector;

/**
 * A name/value pair that is parsed out of a set of delimited strings.
 */
class NameValuePair2 {

    /**
     * The parser is reading a name.
     */
    private static final int STATE_NAME = 0;

    /**
     * The parser is reading a value.
     */
    private static final int STATE_VALUE = 1;

    /**
     * The name/value pair's name.
     */
    private String name = "";

    /**
     * The name/value pair's value.
     */
    private String value = "";


    /**
     * Trims whitespace first, then strips at most one leading and one trailing double quote. For
     * example, ` "a b" ` becomes `a b` and `"abc` becomes `abc`; inner quotes stay.
     */
    private static String extractValue(char[] p, int start, int end, boolean trim, boolean quotes) {
        if (trim) {
            while (start < p.length && isSpace(p[start])) {
                start++;
            }

            // end never passes start, so an all-space range yields "".
            while (end > start && isSpace(p[end - 1])) {
                end--;
            }
        }

        if (quotes) {
            // The start < end checks make a lone `"` yield "" instead of a negative length.
            if (start < end && p[start] == '"') {
                start++;
            }

            if (start < end && p[end - 1] == '"') {
                end--;
            }
        }

        return new String(p, start, end - start);
    }

    private static boolean isSpace(char ch) {
        return Character.isWhitespace(ch);
    }

    /**
     * Parses a delimited string of name/value pairs (name=value).
     *
     * @param str       A delimited string of name=value pairs.
     * @param delimiter Delimiter separating the parts.
     */
    public static Vector parse(String str, char delimiter)
            throws ExtensionException {
        Vector v = new Vector();
        parseInto(v, str, delimiter);

        return v;
    }

    /**
     * Appends to v and returns the same vector. Names end at '=' or the delimiter, and values end
     * at a delimiter outside quotes. For example, "a=b=c;d" gives (a, "b=c") and (d, ""), and
     * "a=1;;b=2" adds an ("", "") pair between.
     */
    public static Vector parseInto(Vector v, String str, char delimiter)
            throws ExtensionException {
        int sm = STATE_NAME;
        int opentoke = 0, closetoke = 0;
        String name = "", value = "";
        boolean inquotes = false;

        // A null str throws NullPointerException here.
        char[] p = str.toCharArray();
        int i, x;

        x = i = 0;
        while (i < p.length) {
            char ch = p[i];

            switch (sm) {
                case 0: {
                    if (ch == '=') {
                        name = extractValue(p, x, i, true, false);
                        x = i + 1;
                        sm = STATE_VALUE;
                    } else if (ch == delimiter) {
                        // a name without a value
                        name = extractValue(p, x, i, true, false);
                        v.addElement(new NameValuePair2(name, ""));
                        x = i + 1;
                    }

                    break;
                }
                case 1: {
                    // Any quote in a value flips the state, so an unbalanced quote makes the rest
                    // of the string part of the value.
                    if (ch == '"') {
                        // flip state
                        inquotes = !inquotes;
                    } else if (ch == delimiter && !inquotes) {
                        value = extractValue(p, x, i, true, true);

                        v.addElement(new NameValuePair2(name, value));
                        x = i + 1;
                        sm = STATE_NAME;
                    }

                    break;
                }
            }

            i++;
        }

        // Handles text after the last delimiter. A trailing delimiter adds nothing, but trailing
        // whitespace adds a pair with an empty name.
        if (sm == STATE_VALUE) {
            value = extractValue(p, x, i, true, true);

            v.addElement(new NameValuePair2(name, value));
        } else if (i > x) {
            name = extractValue(p,
                    x, i, true, false);

            v.addElement(new NameValuePair2(name, ""));
        }

        return v;
    }

    /**
     * Joins a vector of name/value pairs into a delimited string of name=value pairs, separated by semicolons.
     *
     * @param v Vector of NameValuePair2 items
     */
    public static String join(Vector v) {
        return join(v,
                ";");
    }

    /**
     * Joins a vector of name/value pairs into a delimited string of name=value pairs, separated by delimeter.
     *
     * @param v         Vector of NameValuePair2 items
     * @param delimeter delimeter to separate each name=value pair in the resulting string
     */
    public static String join(Vector v, String delimeter) {
        // With the same delimiter, parseInto reads the output back, because the quotes added by
        // toString are stripped there. This holds only for values without double quotes.
        StringBuffer sb = new StringBuffer();

        // No delimiter follows the last pair; an empty vector gives "".
        for (int i = 0; i < v.size(); i++) {
            sb.append(((NameValuePair2) v.elementAt(i)).toString());
            if (i < v.size() - 1) {
                sb.append(delimeter);
            }
        }

        return sb.toString();
    }

    /**
     * Finds the first matching value for the given name in the vector and returns it.  If there is no match, "" is returned.
     *
     * @param v    Vector to search
     * @param name name to find
     */
    public static String findValue(Vector v, String name) {
        NameValuePair2 nvp;

        // Returns the first case-insensitive match. Because a missing name also gives "", it
        // cannot be told apart from an empty value.
        for (int i = 0; i < v.size(); i++) {
            nvp = (NameValuePair2) v.elementAt(i);

            if (nvp.matchesName(name)) {
                return nvp.getValue();
            }
        }

        return "";
    }

    /**
     * Constructs a name/value pair from a name and value.
     *
     * @param name  The name component of the name/value pair
     * @param value The value component of the name/value pair
     */
    public NameValuePair2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Sets the name of the name/value pair.
     *
     * @param name The new value of the name component of the name/value pair.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the name of the name/value pair.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name/value pair.
     *
     * @param value The new value of the value component of the name/value pair.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the name/value pair.
     */
    public String getValue() {
        return value;
    }

    /**
     * @param compareName name to use for case insensitive comparison
     */
    public boolean matchesName(String compareName) {
        // A pair whose name is null never matches; a null compareName throws.
        return compareName.equalsIgnoreCase(name);
    }

    /**
     * Returns a representation of this name/value pair in name="value" form.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(name);
        sb.append("=");
        sb.append('"').append(value).append('"');

        return sb.toString();
    }
}
