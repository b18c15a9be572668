/*
 * Two string helpers. The first builds an id from hash codes and the clock, fitted to a length by
 * Encoding.fitToLength. The second appends the sender's domain to a recipient that has none.
 */
package DalriNex;

class IdentityUtil {

    public static String generateUniqueId(Object context, int length) {
        long now = System.currentTimeMillis();
        long d = context.hashCode() + now + new Object().hashCode();
        String v = "" + context.hashCode() + d;

        return Encoding.fitToLength(length, v);
    }


    public static String normalizeAddress(String to, String from) {

        // from is cut to the text between angle brackets, or to the rest after '<' when no '>'
        // follows.
        if (from.indexOf("<") >= 0) {
            int p = from.indexOf("<") + 1;
            if (p > 0) {
                int p2 = from.indexOf(">", p);
                if (p2 > p) {
                    from = from.substring(p, p2);
                } else
                    from = from.substring(p);
            }


        }

        if (to.indexOf("@") < 0) {
            String postfix;
            int p = from.indexOf("@");

            // When from has no '@', its whole text after '@' is used as the domain.
            if (p > 0)
                postfix = from.substring(p);
            else
                postfix = "@" + from;


            if (to.indexOf(postfix) < 0)
                to = to + postfix;

        }
        return to;
    }
}
