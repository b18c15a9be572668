/*
 * Plain mutable record of parse fields; index starts at -1 and each String field at null.
 */
package DalriNex;

class ParseState {
    int index = -1;
    String name = null;
    String text = null;
    boolean hasText = false;
    String prefix = null;
    String namespace = null;
    boolean selfClosing = false;
    boolean done = false;
}
