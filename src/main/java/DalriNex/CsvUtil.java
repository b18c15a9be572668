package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

/** Static helpers of CsvParser: numbers, comparison of cell values, column checks. */
final class CsvUtil
{
	private CsvUtil() {}

	static int toInt(Object value)
	{
		return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(value.toString().trim());
	}

	static boolean isBlank(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	static void checkColumn(String column, Vector headers) throws DataException
	{
		if (column == null || !headers.contains(column))
			throw new DataException("CsvParser", "Column not found: " + column);
	}

	// numbers compare as numbers, other values as text; a missing cell is ""
	static int compareValues(String a, String b, Hashtable numbers)
	{
		Double x = toNumber(a, numbers), y = toNumber(b, numbers);
		if (x != null && y != null)
			return x.compareTo(y);
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	// the number in a value, or null; kept in the table so that each value is parsed once
	private static Double toNumber(String value, Hashtable numbers)
	{
		if (value == null)
			return null;
		Object number = numbers.get(value);
		if (number == null)
		{
			try
			{
				number = Double.valueOf(value.trim());
			}
			catch (NumberFormatException ex)
			{
				number = "";
			}
			numbers.put(value, number);
		}
		return number instanceof Double ? (Double)number : null;
	}
}
