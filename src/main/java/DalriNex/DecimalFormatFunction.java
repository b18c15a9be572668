/*
 * Formats a numeric string as a US-style decimal with a chosen number of fraction digits, which is
 * two unless the first argument says otherwise.
 */
package DalriNex;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatFunction extends FunctionBase implements Function {
    public String getInfo() {
        return "<rsb:info title='[rss:attr | decimal([integer_count])]' desc='Returns the numeric value formatted as a decimal number.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='count' desc='The optional number that indicates how many places to the right of the decimal are displayed. Default is 2.' default='2'/><output desc='The original value formated as decimal.'/></rsb:info>";
    }

    @Override
    public String format(String value, String[] args) throws DataException {
        int count = 2;
        if(args != null && args.length > 0) {
            count = StringUtil.parseInt(args[0], 2);
        }

        double dval = StringUtil.toDouble(value, 0.0D);
        NumberFormat f = NumberFormat.getInstance(Locale.US);
        // A negative count skips both the fixed digits and the rounding, leaving NumberFormat's
        // own defaults.
        if(count >= 0) {
            f.setMaximumFractionDigits(count);
            f.setMinimumFractionDigits(count);
            // Rounding the decimal text of the double half-up turns 2.675 at two places into 2.68,
            // whereas the binary double alone lies just below 2.675.
            BigDecimal rounded = new BigDecimal(Double.toString(dval));
            rounded = rounded.setScale(count, 4);
            dval = rounded.doubleValue();
        }

        return f.format(dval);
    }
}
