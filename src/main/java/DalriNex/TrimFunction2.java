package DalriNex;

/**
 * Implementation for the Trim Function
 */
public class TrimFunction2 extends FunctionBase implements Function {
    /**
     * Describes this function.
     */
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + FunctionRegistry.nameOf(this) + "()]' desc='Trims trailing white space from an attribute.'>" +
                "<ns prefix=String         name=http://www.acme.example/formatters/string />" +
                "<output desc='The trimmed string.'/></rsb:info>";
    }

    /**
     * Trims trailing white space from an attribute.
     */
    @Override
    public String apply(String input, String[] userValues) throws DataException {
        // Only trailing whitespace is removed, so "  a  " becomes "  a". A null input throws.
        return input.stripTrailing();
    }
}
