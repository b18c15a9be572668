package DalriNex;

public class Datetime2FromPartsFunction extends FunctionBase implements Function {

    public String getInfo() {
        return "" +
                "<rsb:info title='DATETIME2FROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' desc='Returns the datetime value for the specified date parts.'>" +
                "<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />" +
                "<input name='year' desc='The integer expression specifying the year.' req=true/>" +
                "<input name='month' desc='The integer expression specifying the month.' req=true/>" +
                "<input name='day' desc='The integer expression specifying the day.' req=true/>" +
                "<input name='hour' desc='The integer expression specifying the hour.' req=true/>" +
                "<input name='minute' desc='The integer expression specifying the minute.' req=true/>" +
                "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>" +
                "<input name='fractions' desc='The integer expression specifying the fractions of the second.' req=true/>" +
                "<input name='precision' desc='The integer expression specifying the precision of the fraction.' req=true/>" +
                "<output desc='The datetime value for the specified date and time and with the specified precision.' xs:type='datetime'/>" +
                "</rsb:info>";
    }

    /**
     * Needs exactly eight parameters. Each one must parse as an int, and any parse failure,
     * including a null entry, reports which part was bad.
     */
    @Override
    public String evaluate(String[] params) throws DataException {
        if (params.length == 8) {
            int year = 0;
            try {
                year = Integer.parseInt(params[0]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Year is not a valid value.");
            }
            int month = 0;
            try {
                month = Integer.parseInt(params[1]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Month is not a valid value.");
            }
            int day = 0;
            try {
                day = Integer.parseInt(params[2]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Day is not a valid value.");
            }
            int hour = 0;
            try {
                hour = Integer.parseInt(params[3]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Hour is not a valid value.");
            }
            int min = 0;
            try {
                min = Integer.parseInt(params[4]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Minutes is not a valid value.");
            }
            int sec = 0;
            try {
                sec = Integer.parseInt(params[5]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Seconds is not a valid value.");
            }
            int fraction = 0;
            try {
                fraction = Integer.parseInt(params[6]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Fraction is not valid.");
            }
            int precision = 0;
            try {
                precision = Integer.parseInt(params[7]);
            } catch (Exception e) {
                throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Precision parameter is not valid.");
            }
            // Milliseconds are passed as 0. The fraction is added afterwards as text, so its
            // digits never reach DateUtil.
            DateUtil t = new DateUtil(year, month, day, hour, min, sec, 0);
            // The pattern yields 19 characters, for example "HH:mm:ss" ends at index 18, before
            // any fraction is appended.
            String result = t.format("yyyy-MM-dd HH:mm:ss");
            String fractionStr = "" + fraction;
            // Left-pads with zeros up to the precision. For example, fraction 5 with precision 3
            // becomes "005", giving ".005".
            if (precision > fractionStr.length()) {
                for (int i = precision - fractionStr.length(); i > 0; i--) {
                    fractionStr = "0" + fractionStr;
                }
            }
            else if (precision <=0) {
                fractionStr = "";
            }
            else {
                // When the fraction has at least as many digits as the precision, only its leading
                // digits are kept. For example, 12345 with precision 3 gives "123".
                fractionStr = fractionStr.substring(0, precision);
            }
            // The dot is added only when some fraction digits remain.
            if (fractionStr.length() > 0) {
                result = result + "." + fractionStr;
            }
            return result;
        }
        else
            throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Eight parameters are required.");
    }

}
