/*
 * Parses parameter text into int, long, boolean or normalized date values. When a number or
 * boolean cannot be read, it raises a DataException tagged rsb:StrFormat that carries the
 * offending text.
 */
package DalriNex;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ValueParser
{
  public static int parseInt(String s) throws DataException
  {
    try
    {
      // Null maps to 0 and surrounding whitespace is trimmed, so " 42 " parses as 42; parseLong
      // follows the same rule.
      return s == null ? 0 : Integer.parseInt(s.trim());
    }
    catch (Exception ex)
    {
      throw new DataException("rsb:StrFormat", "Error parsing integer value [" + s + "]");
    }
  }

  public static long parseLong(String s) throws DataException
  {
    try
    {
      return s == null ? 0 : Long.parseLong(s.trim());
    }
    catch (Exception ex)
    {
      throw new DataException("rsb:StrFormat", "Error parsing long value [" + s + "]");
    }
  }

  public static boolean parseBoolean(String s) throws DataException
  {
    if (s == null || s.length() == 0)
      return false;

    s = s.trim();

    // "1" and "0" must match exactly, while the words match in any case. Whitespace-only input
    // trims to empty and throws.
    if (s.equals("1") || s.toLowerCase().equals("yes") || s.toLowerCase().equals("true"))
      return true;

    if (s.equals("0") || s.toLowerCase().equals("no") || s.toLowerCase().equals("false"))
      return false;

    throw new DataException("rsb:StrFormat", "Error parsing boolean value [" + s + "]");
  }

  public static String normalizeDate(String d) throws DataException
  {
    if(d == null)
      d = "";

    try
    {            
      // The pattern has no year, so SimpleDateFormat's default of 1970 applies, and day and month
      // names follow the default locale. Text that fails to parse, including null turned into "",
      // is returned unchanged.
      DateFormat edf = new SimpleDateFormat("EEE, dd MMM HH:mm:ss z");
      return edf.parse(d).toString();
    }
    catch(IllegalArgumentException ex)
    {
      return d; 
    }
    catch(ParseException ex)
    {
      return d; 
    }
  }  
}
