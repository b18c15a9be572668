/*
 * Function that takes no arguments and returns the current system time formatted in UTC.
 */
package DalriNex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SysUtcDateFunction extends FunctionBase implements Function {

    /**
     * Describes this function.
     */
    public String getInfo() {
        return "<rsb:info title='SYSUTCDATETIME()' desc='Returns the current system date and time as a UTC datetime value. It is equal to GETUTCDATE.'>" +
                "<ns prefix=SqlDate         name=http://www.acme.example/formatters/string />" +
                "<output desc='The current system date formatted as specified.' xs:type='datetime'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws DataException {
        // Any argument at all is rejected.
        if (params.length != 0) {
            throw ErrorFactory.create(FunctionRegistry.nameOf(this), "No parameters are accepted.", new Object[0]);
        }

        // Get the date
        Date systemDate = Calendar.getInstance().getTime();

        // A new formatter is built for each call because SimpleDateFormat is not thread-safe. With
        // the zone set to UTC, the Z field always prints +0000.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(systemDate);
    }


}
