/*
 * SQL FLOOR script function: getInfo describes it, and evaluate parses a single numeric argument
 * and returns its floor as a formatted string.
 */
package DalriNex;

public class FloorFunction extends FunctionBase implements Function
{
  public String getInfo()
  {
    return "<rsb:info title='FLOOR ( numeric_expression )' desc='Returns the largest integer less than or equal to the numeric expression.'>" +
            "<ns prefix=SqlMath " +
            "       name=http://www.vendor.example/formatters/string />" +
            "<input name='numeric_expression' desc='The expression of an indeterminate numeric data type except for the bit data type.' required='true' />" +
            "<output desc='The largest integer less than or equal to the specified number.' xs:type='int'/>" +
            "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws DataException
  {
    // Exactly one argument is accepted. tryParse fills value[0] through the one-element array and
    // reports success; e.g. "-2.5" floors to -3.0 before StringUtil.formatNumber renders it.
    if ( args.length != 1)
      throw ErrorFactory.create("FLOOR", "You must set one parameter.", new Object[0]);

    double[] value = new double[1];

    if(!MathHelper.tryParse(args[0], value))
      MathHelper.invalidArgument("FLOOR", args[0]);

    return "" + StringUtil.formatNumber(Math.floor(value[0]));
  }
}
