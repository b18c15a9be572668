/*
 * Implements a one-argument YEAR function that passes the date string to a single DateUtil helper
 * shared by all instances.
 */
package DalriNex;

public class YearFunction extends FunctionBase implements Function {
  private static final DateUtil helper = new DateUtil();

	public String getInfo()
{
        return "<rsb:info title='YEAR(date)' desc='Returns the integer that specifies the year of the specified date.'><ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string /><input name='date' desc='The datetime string.' req=true/><output desc='The integer that specifies the year of the specified date.' xs:type='int'/></rsb:info>";
    }


    @Override
    public String evaluate(String[] parameters) throws DataException {
    // Any argument count other than one raises an error tagged with the literal name YEAR;
    // extractYear receives an empty options array.
    if ( parameters.length != 1) throw ErrorFactory.create("YEAR", "You must set one parameter.", new Object[0]);

    return helper.extractYear(parameters[0], new String[0]);
  }
}
