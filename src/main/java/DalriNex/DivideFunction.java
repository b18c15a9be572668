/*
 * Formatter function that divides a numeric attribute value by an optional parameter, which
 * defaults to 2.
 */
package DalriNex;

public class DivideFunction extends FunctionBase implements Function {
	public String getInfo() {
		return "<rsb:info title='[rss:attr | "
				+ FunctionRegistry.nameOf(this)
				+ "([value])]' desc='Returns the result of dividing the numeric attribute value by the specified value of the parameter.'><ns prefix=Math             name=http://www.vendor.example/formatters/math /><input name='value' desc='The optional numeric value to divide the numeric attribute value by. Default is 2.' default='2'/><output desc='The results of dividing the numeric attribute value with the specified parameter value.'/></rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] params) throws DataException {
		// An unparsable value counts as 0 and a missing or unparsable divisor as 2: "9" with no
		// parameters gives 4.5, and with "3" gives 3.0 before formatting.
		double number1 = StringUtil.toDouble(value, 0.0D);
		double number2 = 2.0D;

		if ((params != null) && (params.length > 0))
			number2 = StringUtil.toDouble(params[0], 2.0D);

		// Floating-point division, so a divisor of 0 yields infinity or NaN instead of an
		// exception.
		double result = number1 / number2;

		return StringUtil.formatNumber(result);
	}
}
