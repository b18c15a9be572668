/*
 * Script function that returns the difference between a date and a second date, which defaults to
 * now, in a chosen unit. getInfo supplies its XML description. evaluate reads the optional
 * interval, comparison date and format arguments, maps the interval name to a numeric code and
 * hands the arithmetic to DateUtil.difference.
 */
package DalriNex;

public class DateDiffFunction extends FunctionBase implements Function
{
  public String getInfo()
  {
    return
      "<rsb:info " +
      "title='[rss:attr | " + FunctionRegistry.nameOf(this) + "([interval][, value][, inputformat])]' " +
      "desc='Returns the difference (in units specified by the first parameter) between now and the date specified by the second parameter.'>" +
      "<ns prefix='Date'" +
      "           name=http://www.vendor.example/formatters/date />" +
      "<input name='interval' desc='The optional interval you want the result in. Specify day, hour, minute, second, or millisecond.' default='Minute' values='Day,Hour,Minute,Second,Millisecond'/>" +
      "<input name='value' desc='The optional string representation of the date to compare with attribute value. Default is now.'/>" +
      "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
      "<output desc='The difference between the two dates.'/>" +
      "</rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] args) throws DataException
  {
    try
    {
      String quantity = "Minute";
      DateUtil date1 = DateUtil.now();
      String format = null;
      DateUtil date2 = date1;
      int interval = -1;

      if (args != null)
      {
        if (args.length > 0)
          quantity = StringUtil.orDefault(args[0], "Minute");
        // The format is read before args[1] is parsed, so the comparison date uses it too; with
        // only two arguments both parses get a null format.
        if (args.length > 2)
          format = args[2];
        if (args.length > 1)
          date2 = DateUtil.parse(args[1], format);
      }

      // Matching is case-insensitive, e.g. "Hour" becomes "hour" and maps to 1. An unrecognized
      // name leaves interval at -1, which is passed to difference unchanged.
      quantity = quantity.toLowerCase();
      interval = (quantity.equals("day") ? 0 : interval);
      interval = (quantity.equals("hour") ? 1 : interval);
      interval = (quantity.equals("minute") ? 2 : interval);
      interval = (quantity.equals("second") ? 3 : interval);
      interval = (quantity.equals("millisecond") ? 4 : interval);

      // The earlier now in date1 only served as date2's default. date1 is replaced here by value
      // parsed with the same format, with a fresh now as parseDate's second argument.
      date1 = StringUtil.parseDate(value, DateUtil.now(), format);

      return String.valueOf(date1.difference(date2, interval));
    }
    catch (Exception ex)
    {
      throw new DataException(FunctionRegistry.nameOf(this), ExtensionException.describe(ex));
    }
  }
}
