/*
 * Formatter that inserts its second argument into the attribute value at the position given by its
 * first argument.
 */
package DalriNex;

public class InsertFormatter extends FunctionBase implements Function {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | insert(integer_index, string)]' desc='Inserts the specified string at the specified index.'>"
				+ "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
				+ "<input name='index' desc='The zero-based index of the position in the original value where the new string should be inserted.' required='true' />"
				+ "<input name='string' desc='The string to insert into the original value.' required='true' />"
				+ "<output desc='The updated string.'/>" + "</rsb:info>";
	}

	@Override
	public String format(String attrValue, String[] args) throws DataException {

		if (args.length < 2) {
			throw new DataException(FunctionRegistry.nameOf(this), "Not enough arguments.");
		}

		// The index, parsed with 0 as default, is clamped to the value's bounds: inserting "X"
		// into "abc" at 10 gives "abcX", and at -3 gives "Xabc".
		int index = Math.min(Math.max(StringUtil.parseInt(args[0], 0), 0), attrValue.length());
		String value = args[1];
		return (attrValue.substring(0, index) + value + attrValue.substring(index));
	}
}
