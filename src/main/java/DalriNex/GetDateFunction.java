package DalriNex;

/**
 * Describes the GETDATE() SQL function, equal to CURRENT_TIMESTAMP.
 */

public class GetDateFunction extends FunctionBase implements Function {

  @Override
  public String getInfo() {
    return "<rsb:info title='GETDATE()' desc='Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.'>" +
      "<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />" +
    "<output desc='Returns current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] params) throws DataException {
    if (params.length != 0) {
      throw ErrorFactory.create(FunctionRegistry.nameOf(this), "No parameters are accepted.");
    }
    return DateUtil.formatNow("yyyy-MM-dd HH:mm:ss");
  }
}
