/*
 * Computes e raised to its single numeric argument and returns the result as Java's default double
 * text.
 */
package DalriNex;

public class ExpFunction extends FunctionBase implements Function {
    public String getInfo() {
        return "<rsb:info title='EXP ( float_expression )' desc='Returns the exponential value of the specified float expression. For example, EXP(LOG(20)) is 20.'><ns prefix=SqlMath        name=http://www.formatters.example/formatters/string /><input name='float_expression' desc='The float expression.' req=true /><output desc='The exponent of the float expression.' xs:type='float''/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws DataException {
        double[] x = new double[1];
        int argLen = args.length;
        if(argLen != 1) {
            throw ErrorFactory.create("EXP", "You must set one parameter.", new Object[0]);
        } else {
            // tryParse writes the parsed number into the one-element array x.
            if(!MathHelper.tryParse(args[0], x)) {
                MathHelper.invalidArgument("EXP", args[0]);
            }

            // Math.pow(Math.E, 1) returns Math.E, so the argument "1" yields "2.718281828459045".
            return Math.pow(Math.E, x[0]) + "";
        }
    }
}
