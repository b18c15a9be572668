/*
 * Adds computed attributes (ParameterNulls, ParameterValues, Query and isInsert) that read a
 * FilterContext's parameters, options and statement. Any other name goes to the superclass.
 * getAttributeNames adds only ParameterNulls to the superclass list. escapeQuotes prepares each
 * parameter value for the quoted list that ParameterValues returns.
 */
package DalriNex;

import java.util.List;

public class ParameterFunctions extends AttributeProvider
{
   private static String PARAMETER_NULLS = "ParameterNulls";
   private static String PARAMETER_VALUES = "ParameterValues";
   
   @Override
   public List<String> getAttributeNames()
   {
      List arrayList = super.getAttributeNames();
      arrayList.add(PARAMETER_NULLS);
      return arrayList;
   }
   
   @Override
   public String getAttribute(String attrName, FilterContext iec)
      throws DataException
   {
      // Matching is case-insensitive for the first three names but case-sensitive for isInsert.
      // Each parameter gets one comma-separated slot that is "null" or empty, so values (1, null,
      // "x") give ",null,".
      if (attrName != null && attrName.equalsIgnoreCase(PARAMETER_NULLS))
      {
         String output = "";
         if (iec.parameters == null)
         {
            return output;
         }
         for (int n = 0; n < iec.parameters.size(); n++)
         {
            if (n > 0)
            {
               output = output + ",";
            }
            ParameterValue currentParam = iec.parameters.get(n);

            String isNull = "";
            if (currentParam.value == null)
            {
               isNull = "null";
            }
            output = output + isNull;
         }
         return output;
      }
      if (attrName != null && attrName.equalsIgnoreCase(PARAMETER_VALUES))
      {
         String output = "";
         if (iec.parameters == null)
         {
            return output;
         }
         String[] list = new String[iec.parameters.size()];
         for (int n = 0; n < list.length; n++)
         {
            ParameterValue currentParam = iec.parameters.get(n);
            // Concatenating with "" turns a null value into the text null. Values a'b and null
            // give 'a\'b','null', and no parameters give "".
            list[n] = ParameterFunctions.escapeQuotes("" + currentParam.value);
         }
         return list.length == 0 ? "" : "'" + String.join("','", list) + "'";
      }
      if (attrName != null && attrName.equalsIgnoreCase("Query"))
      {
         String ret;
         // QueryPassthrough defaults to true. When it is false, the statement is re-rendered with
         // bracket quoting and the formatter option set. When it is true, a parsed statement is
         // re-rendered with the default formatter and an unparsed one returns its original text.
         if (!iec.options.getBoolean("QueryPassthrough", true))
         {
            SqlFormatter format = new SqlFormatter("[", "]");
            format.setOption(true);
            ret = iec.statement.toSql(format);
         }
         else if (iec.statement.parsed != null)
            ret = iec.statement.toSql(SqlFormatter.DEFAULT);
         else
         {
            ret = iec.statement.getText();
         }

         return ret;
      }
      else if (attrName != null && attrName.equals("isInsert"))
      {
         return iec.statement.getStatementType() == ColumnIndex.StatementType.INSERT ? "true" : "false";
      }
      return super.getAttribute(attrName, iec);
   }

   // Escapes single quotes with a backslash unless already escaped
   public static String escapeQuotes(String input)
   {
      // An empty input is returned unchanged.
      if (input.equals(""))
         return input;
      StringBuilder ret = new StringBuilder();
      // Toggled by each backslash, so it is true only after an odd run of backslashes. a'b becomes
      // a\'b, \' stays as it is, and \\' becomes \\\'.
      boolean escaped = false;
      for (int n = 0; n < input.length(); n++)
      {
         char next = input.charAt(n);
         if (next == '\'' && !escaped)
         {
            ret.append('\\');
         }
         ret.append(next);
         if (next == '\\')
            escaped = !escaped;
         else
            escaped = false;
      }
      return ret.toString();
   }
}
