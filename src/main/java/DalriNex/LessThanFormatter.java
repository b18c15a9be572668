/*
 * Compares the numeric attribute value against the first argument and returns one of two strings,
 * which default to "true" and "false".
 */
package DalriNex;

public class LessThanFormatter extends FunctionBase implements Function {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | "
				+ FunctionRegistry.nameOf(this)
				+ "(value[, ifless][, ifnotless])]' desc='Returns true (or ifless) if the attribute value is less than the parameter value, false (or ifnotless) otherwise.'>"
				+ "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />"
				+ "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />"
				+ "<input name='ifless'    desc='The optional value returned if the attribute value is less than the parameter value.' default='true'  />"
				+ "<input name='ifnotless' desc='The optional value returned if the attribute value is not less than the parameter value.' default='false' />"
				+ "<output desc='The string true/false or ifless/ifnotless as described.'/>"
				+ "</rsb:info>";
	}

	@Override
	public String format(String attrValue, String[] args) throws DataException {

		if (args.length < 1) {
			throw new DataException(FunctionRegistry.nameOf(this), "You must set one parameter.");
		}

		// Values that do not parse count as 0; for example, "abc" compared with "5" returns the
		// ifless result.
		double number = StringUtil.toDouble(attrValue, 0.0);
		double n = StringUtil.toDouble(args[0], 0.0);
		
		String ifless = ((args != null && args.length > 1) ? args[1] : "true");
		String ifnotless = ((args != null && args.length > 2) ? args[2] : "false");


		// For example, attribute "3" with arguments "5", "yes" and "no" returns "yes", while
		// attribute "3" with only "2" returns "false".
		return (number < n) ? ifless : ifnotless;
	}
}
