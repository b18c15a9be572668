/*
 * Subtracts the argument, 1 by default, from the numeric attribute value and returns the formatted
 * difference.
 */
package DalriNex;

public class SubtractFormatter extends FunctionBase implements Function {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | "
				+ FunctionRegistry.nameOf(this)
				+ "([value])]' desc='Returns the difference between the numeric attribute value and the value specified by the parameter.'>"
				+ "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />"
				+ "<input name='value' desc='The optional numeric value to subtract the attribute value by.' default='1' />"
				+ "<output desc='Result of subtracting the specified parameter value from the attribute value .'/>"
				+ "</rsb:info>";
	}

	@Override
	public String format(String attrValue, String[] args) throws DataException {
		// A non-numeric attribute counts as 0 and a non-numeric argument as 1: "10" with "3" gives
		// 7, and "10" with "x" gives 9.
		double number = StringUtil.toDouble(attrValue, 0.0);
		double subValue = 1.0;
		if(args != null && args.length > 0)
		{
			subValue = StringUtil.toDouble(args[0], 1.0);	
		}
		number -= subValue;
		return StringUtil.formatNumber(number);
	}
}
