package DalriNex;

import java.util.Hashtable;

public class ExprFunction extends FunctionBase implements Function {

  private Hashtable<String, ArithmeticExpression> functionCache = new Hashtable<String, ArithmeticExpression>();

  public String getInfo() {
    return "<rsb:info title='EXPR ( expression )' desc='Evaluates the expression.'>" +
      "<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />" +
      "<input name='expression' desc='The expression. Operators allowed are +, -, *, /, ==, !=, >, <, >=, and <=.' required='true' />" +
      "<output desc='The value of the expression.' xs:type='string'/></rsb:info>";
  }


  @Override
  public String execute(String[] arguments) throws DataException {

    if (arguments.length < 1) {
      throw ErrorFactory.create("EXPR", "You must set one parameter.", new Object[0]);
    }

    String expression = arguments[0];

    ArithmeticExpression expr = null;

    if (functionCache.containsKey(expression))
      expr = functionCache.get(expression);
    else {

      try {
        expr = ArithmeticExpression.parse(expression);
        functionCache.put(expression, expr);
      } catch (Exception pe) {
        throw new DataException("EXPR", ExtensionException.describe(pe));
      }

    }

    String[] args = new String[arguments.length - 1];
    System.arraycopy(arguments, 1, args, 0, arguments.length - 1);

    try {
      return expr.evaluate(args);
    } catch (ExtensionException ee) {
      throw new DataException("EXPR", ExtensionException.describe(ee));
    }
  }
}
