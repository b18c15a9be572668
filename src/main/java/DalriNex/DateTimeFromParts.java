/*
 * Implements a seven-argument function that builds a datetime from year, month, day, hour, minute,
 * second and millisecond, and returns it as text. Each argument must parse as an integer. The
 * first one that fails raises an error naming that part, and all errors are tagged with the
 * function's registered name.
 */
package DalriNex;

public class DateTimeFromParts extends FunctionBase implements Function {
  /**
   * Returns a fixed descriptor listing the seven required integer inputs and the datetime output;
   * evaluate never reads it.
   */
  public String getInfo()
  {
    return "<rsb:info title='DATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_milliseconds)' desc='Returns the datetime value for the specified date parts.'><ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string /><input name='year' desc='The integer expression specifying the year.' req=true/><input name='month' desc='The integer expression specifying the month.' req=true/><input name='day' desc='The integer expression specifying the day.' req=true/><input name='hour' desc='The integer expression specifying the hour.' req=true/><input name='minute' desc='The integer expression specifying the minute.' req=true/><input name='seconds' desc='The integer expression specifying the seconds.' req=true/><input name='milliseconds' desc='The integer expression specifying the milliseconds.' req=true/><output desc='The datetime value for the specified date and time.' xs:type='datetime'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] parameters) throws DataException {
    // The arguments are positional, from year down to milliseconds, and any count other than seven
    // is rejected before parsing.
    if ( parameters.length != 7) throw ErrorFactory.create(FunctionRegistry.nameOf(this), "You must set seven parameters.", new Object[0]);
    int year;
    try
    {
      // Each part is parsed in its own try block so that the error message names that part.
      // Integer.parseInt rejects decimals, surrounding spaces and values outside the int range.
      year = Integer.parseInt(parameters[0]);
    } catch(Exception e)
    {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Year is not a valid value.", new Object[0]);
    }
    int month;
    try
    {
      month = Integer.parseInt(parameters[1]);
    } catch(Exception e)
    {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Month is not a valid value.", new Object[0]);
    }
    int day;
    try
    {
      day = Integer.parseInt(parameters[2]);
    } catch(Exception e)
    {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Day is not a valid value.", new Object[0]);
    }
    int hours;
    try
    {
      hours = Integer.parseInt(parameters[3]);
    } catch(Exception e)
    {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Hour is not a valid value.", new Object[0]);
    }
    int minutes;
    try
    {
      minutes = Integer.parseInt(parameters[4]);
    } catch(Exception e)
    {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Minutes is not a valid value.", new Object[0]);
    }
    int seconds;
    try
    {
      seconds = Integer.parseInt(parameters[5]);
    } catch(Exception e)
    {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Seconds is not a valid value.", new Object[0]);
    }
    int milliseconds;
    try
    {
      milliseconds = Integer.parseInt(parameters[6]);
    } catch(Exception e)
    {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "Milliseconds are not a valid value.", new Object[0]);
    }
    DateUtil result = new DateUtil(year, month, day, hours, minutes, seconds, milliseconds);
    // The zero-padded pattern turns month 3 into "03" and 45 milliseconds into "045".
    return result.format("yyyy-MM-dd HH:mm:ss.SSS");
  }
}
