/*
 * Formatter that returns, as a string, the last index of a substring in the input, searching
 * backwards from an optional start index. It returns -1 when the substring is absent.
 */
package DalriNex;

public class StringRfindFunction extends FunctionBase implements Function {

    public String getInfo() {
        return "<rsb:info " + 
        "title='[rss:attr | rfind(substring[, integer_startindex]) ]' " + 
        "desc='Returns the highest zero-based index at which the " + 
        "substring is found in the attribute value.'>" + 
        "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
        "<input name='substring' desc='The string to search for in the original value.' required='true' />" + 
        "<input name='startindex' desc='The optional index at which to start the search.' />" + 
        "<output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/>" + 
        "</rsb:info>";
    }

    @Override
    public String evaluate(String input, String[] args) throws DataException {
        if (args.length < 1) {
            throw new DataException(FunctionRegistry.nameOf(this),
                    "You must set at least one parameter.");
        }
        // The start is clamped to [0, length - 1], and an unparsable value falls back to length -
        // 1. For "abcabc", rfind("bc", 10) clamps to 5 and returns "4"; rfind("bc", 3) returns
        // "1". An empty input gives a start of 0.
        int max = Math.max(Math.min(((args.length > 1) ? StringUtil.parseInt(args[1], input.length() - 1) : (input.length() - 1)), input.length() - 1), 0);
        return String.valueOf(input.lastIndexOf(args[0], max));
    }
    
}
