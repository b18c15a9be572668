/*
 * GETUTCDATE script function that inherits its evaluation from SysUtcDateFunction and only
 * replaces the XML description returned by getInfo.
 */
package DalriNex;

public class GetUtcDateFunction extends SysUtcDateFunction implements Function
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='GETUTCDATE()' desc='Returns the current time stamp of the database system formatted as a UTC datetime value. This value is equal to SYSUTCDATETIME.'>" +
            "<ns prefix=SqlDate" +
            "         name=http://www.vendor.example/formatters/string />" +
            "<output desc='The current time stamp of the database system formatted as a UTC datetime value.' xs:type='datetime'/>" +
            "</rsb:info>";
  }
}
