/*
 * Implements the SQL COT function: it parses one numeric argument and returns cos(x)/sin(x) as a
 * string, and getInfo describes its signature.
 */
package DalriNex;

public class CotFunction
  extends FunctionBase
  implements Function
{
  public String getInfo()
  {
    return "<rsb:info title='COT ( float_expression )' desc='Returns the trigonometric cotangent of the angle in radians specified by float_expression.'><ns prefix=SqlMath        name=http://www.formatters.example/formatters/string /><input name='float_expression' desc='The float expression of the angle in radians.' required='true' /><output desc='Returns the trigonometric cotangent of the angle in radians.' xs:type='double'/></rsb:info>";
  }
  
  @Override
  public String evaluate(String[] parameters)
    throws DataException
  {
    if (parameters.length < 1) {
      throw ErrorFactory.create("COT", "You must set one parameter.", new Object[0]);
    }
    double[] floatValue = new double[1];
    if (!MathHelper.tryParse(parameters[0], floatValue)) {
      MathHelper.invalidArgument("COT", parameters[0]);
    }
    // Double division is used, so x = 0 gives 1 / 0.0, which is returned as the string Infinity
    // instead of throwing.
    return "" + Math.cos(floatValue[0]) / Math.sin(floatValue[0]);
  }
}
