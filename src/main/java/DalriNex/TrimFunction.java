/*
 * Implements a one-argument TRIM function. getInfo describes its signature, and evaluate returns
 * the argument with String.trim applied.
 */
package DalriNex;

public class TrimFunction extends FunctionBase implements Function {

  public String getInfo() {
    return "<rsb:info title='TRIM(character_expression)' desc='Returns the character expression with leading and trailing blanks removed.'>"
        + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
        + "<input name='character_expression' desc='The character expression.' req='true'/>"
        + "<output desc='The character expression with leading and trailing blanks removed.'/>"
        + "</rsb:info>";
  }

  @Override
  public String evaluate(String args[]) throws DataException {
    // Any argument count other than one, including zero, fails with the error from ErrorFactory.
    // trim strips leading and trailing characters at or below space, so " a b " becomes "a b".
    if (args.length != 1) {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "You must set one parameter.");
    }
    return args[0].trim();
  }

}
