/*
 * Evaluates JSON_MAX by selecting values from the JSON argument with JsonPathSelector and
 * returning the largest number among the non-empty ones, formatted as text.
 */
package DalriNex;

import java.util.Vector;

public class JsonMaxFormatter extends FunctionBase implements Function {
	public String getInfo() {
		return "<rsb:info title='JSON_MAX(json, jsonpath)' desc='Gets the maximum value in a JSON array within a JSON object. The path to the array is specified in the jsonpath argument. Return value is numeric or null.'>"
				+ "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />"
				+ "<input name='json' desc='The JSON document to compute.' required='true'/>"
				+ "<input name='jsonpath' desc='The JSONPath used to select the nodes. [x], [2..], [..8] or [1..12] are accepted. [x] selects all nodes.'/>"
				+ "<output desc='Gets the maximum value in a JSON array within a JSON object. The path to the array is specified in the jsonpath argument. Return value is numeric or null.' xsi:type='string'/>"
				+ "</rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws DataException {
		if (args.length < 1) {
			throw ErrorFactory.create("JSON_MAX", "You must set at least one parameter.", new Object[0]);
		}
		
		// A null document yields null before any selection is done.
		if(args[0] == null)
			return null;

		Vector vec = JsonPathSelector.select(args);
		double maxNum = Double.NEGATIVE_INFINITY;
		for (Object val : vec) {
			String num = (String) val;

			if(!StringUtil.isEmpty(num))
			{
				try
				{
					// Any exception from this conversion is rethrown as a ConnectionException that
					// names the offending value.
					double aNumber = StringUtil.toDouble(num, 0.0);
					if(aNumber > maxNum)
						maxNum = aNumber;
				}
				catch(Exception e)
				{
					throw new ConnectionException("The value "+ val +" is not a numeric.");
				}
			}
		}

		// Starting from negative infinity lets the first number win; if it was never raised no
		// numeric value was found, so the result is null.
		return maxNum == Double.NEGATIVE_INFINITY ? null : StringUtil.formatNumber(maxNum);
	}
}
