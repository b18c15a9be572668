/*
 * Compares the attribute value with the first parameter and returns one of two strings: "true" or
 * "false" by default, or the caller's second and third parameters when they are given.
 */
package DalriNex;

public class CompareFunction extends FunctionBase implements Function {

  public String getInfo() {
    return "<rsb:info title='[rss:attr | " + FunctionRegistry.nameOf(this) + "(value[, ifequals][, ifnotequals])]' " +
      "desc='Compares the attribute value with the first parameter value and returns true (or ifequals) if they are equal and false (or ifnotequals) if they are not.'>" +
      "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
      "<input name='value' desc='The string to compare with the attribute value.' required='true' />" +
      "<input name='ifequals' desc='The optional value returned if the attribute value equals the value represented by the first parameter.' default= 'true' />" +
      "<input name='ifnotequals' desc='The optional value returned if the attribute value does not equal the value represented by the first parameter.' default= 'false' />" +
      "<output desc='The string true/false or equals/notequals as described.'/>" +
      "</rsb:info>";
  }

  public String apply(String attrValue, String[] param) throws DataException {
    String eq = "true";
    String neq = "false";

    // At least the value to compare with is required; any parameters past the third are ignored.
    if (param.length < 1) {
      throw new DataException(FunctionRegistry.nameOf(this), "You must set at least one parameter.");
    }
    if (param.length > 1) {
      eq = param[1];
    }
    if (param.length > 2) {
      neq = param[2];
    }

    // The comparison is exact and case-sensitive, so "Abc" against "abc" returns neq. A null
    // attrValue would throw a NullPointerException here.
    return attrValue.equals(param[0]) ? eq : neq;
  }
}
