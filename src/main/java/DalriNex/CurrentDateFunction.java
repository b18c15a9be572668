/*
 * Ignores the attribute value and all parameters, and returns the current date and time from
 * DateUtil.now() as text.
 */
package DalriNex;

public class CurrentDateFunction extends FunctionBase implements Function {

  public String getInfo() {
    // The function name is lower-cased in the title.
    return "<rsb:info title='[rss:attr | " + FunctionRegistry.nameOf(this).toLowerCase() + "()]' " +
      "desc='Returns the date and time for the current system file time.'>" +
      "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
      "<output desc='Current system file time expressed as a date and time.'/>" +
      "</rsb:info>";
  }

  public String apply(String attrValue, String[] param) throws DataException {
    return DateUtil.now().toString();
  }
}
