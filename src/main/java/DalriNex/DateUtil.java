package DalriNex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateUtil
{
	/**
	 * parseAnyFormat tries these in order and the first full match wins, so a looser pattern moved
	 * above a stricter one would hide it.
	 */
	public static final String[] DATE_FORMATS =
	{
		"EEE, d MMM yy HH:mm:ss z",				//RFC 822 & RFC 1036
		"EEE, d MMM yyyy HH:mm:ss z",			//RFC 2822		
		"d MMM yy HH:mm:ss z",
		"d MMM yyyy HH:mm:ss z",
		
		// special formats
		"M/d/yyyy hh:mm:ss a",
		"M/d/yyyy hh:mm a",
		
		"MM/dd/yyyy HH:mm:ss",					// our canonical format
		"EEEE, MMMM dd, yyyy h:mm:ss a",		// long format
		"yyyy'-'MM'-'dd'T'HH':'mm':'ss",		// ISO W3
		"yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'",		// ISO W3 in UTC
		
		"yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
		
		
		"EEEE, MMMM dd, yyyy h:mm:ss a",
		"EEEE, MMMM dd yyyy h:mm a",

		"yyMMddHHmmssZ", 
		"yyyyMMddHHmmssZ",
		"yyyyMMddHHmmss'Z'",
		"yyMMddHHmmss'Z'",
		"yyMMddHHmmsszzzz", 
		"yyyyMMddHHmmsszzzz",
		"yyyyMMddHHmmssSSSS",
		"dd-MMM-yyyy HH:mm:ss",
		"yyyy'-'MM'-'dd HH':'mm':'ss",			// SQL
		"yyyy'-'MM'-'dd HH':'mm':'ss'.'S",		// SQL timestamp, as JDBC prints it
		"yyyy'-'MM'-'dd",
	};
	
	/**
	 * A fixed US locale keeps month and day names in English for parsing and printing, whatever
	 * the default locale.
	 */
	private static Locale LOCALE = Locale.US;
		
	private Calendar calendar = null;
	
	/**
	 * Returns null and never throws when value does not match format. A literal 'Z' in the pattern
	 * carries no zone, so such values are read as UTC.
	 */
	static Date parseWithFormat(String format, String value)
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
			if (format.endsWith("'Z'")) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// the whole value must match: a format that reads only its start would give a wrong date
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			Date date = sdf.parse(value, position);
			return position.getIndex() == value.length() ? date : null;
		}
		catch (Exception e) { return null; }	
	}		
	
	public static String formatNow(String format)
	{
		return new DateUtil().format(format);
	}

	static Date parseDate(String dateString)
	{
		return parseAnyFormat(dateString, true);
	}
	
	/**
	 * When no format matches, code 202 is thrown.
	 */
	static Date parseAnyFormat(String dateString, boolean unknownIsError)
	{
		Date dt = null;
		
		try
		{					
			for (int f = 0; f < DATE_FORMATS.length; f++)
			{
				if ( (dt = parseWithFormat(DATE_FORMATS[f], dateString)) != null)
					return dt;
			}
								
		}
		catch (Exception x) { }
		
		throw new ExtensionException(202, "Date string is in an unknown format.");
	}	
	
	static String formatDate(Date date, String format)
	{
		return formatDate(date, format, TimeZone.getDefault());
	}

	/** The date in format, read in the time zone given. */
	static String formatDate(Date date, String format, TimeZone zone)
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
			sdf.setTimeZone(zone);
			return sdf.format(date);
		}
		catch (Exception e)
		{
			throw new ExtensionException(202, "Could not understand date format string.");
		}
	}
	
	static String normalizeDateString(String dateString) throws ExtensionException
	{	
		// Drops the first parenthesised part, such as a trailing "(UTC)" zone comment, before
		// parsing. Only the first pair is removed.
		int p1 = dateString.indexOf('(');
		int p2 = dateString.indexOf(')');	
		
		if (p1 > -1 && p2 > p1)
		{
			dateString = dateString.substring(0, p1) + dateString.substring(p2 + 1);
		}
		
		// The result is in the canonical format and the default time zone.
		return formatDate(parseDate(dateString), "MM/dd/yyyy HH:mm:ss");
	}
	
	public static String currentTimestamp()
	{
		return formatNow("EEE, d MMM yyyy HH:mm:ss z");
	}	
	
	public static DateUtil now() { return new DateUtil(); }
	
	public DateUtil() { this(new Date()); }
	/**
	 * The calendar takes the default time zone.
	 */
	public DateUtil(Date date)
	{
		calendar = Calendar.getInstance(); 
		calendar.setTime(date);
	}
	
	@Override
	public String toString()
	{
		return format("MM/dd/yyyy HH:mm:ss");
	}
	
	public String format(String format)
	{
		return formatDate(getTime(), format, calendar.getTimeZone());
	}

	/** The date of value in any known format (unknownIsError: an unknown one is an error); isZulu: a UTC time, so formatted. */
	public static DateUtil parse(String value, boolean isZulu, boolean unknownIsError)
	{
		DateUtil date = new DateUtil(parseAnyFormat(value, unknownIsError));
		// Only the zone used for formatting changes; the parsed instant stays the same.
		if (isZulu) date.calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		return date;
	}

	/** The date of value in format (a SimpleDateFormat pattern), or in any known format when format is empty. */
	public static DateUtil parse(String value, String format)
	{
		// With no format, every known format is tried and a miss throws. A given format must match
		// the whole value, else code 202 is thrown.
		Date date = format == null || format.length() == 0 ? parseDate(value) : parseWithFormat(format, value);
		if (date == null) throw new ExtensionException(202, "Date string is not in the format " + format + ".");
		return new DateUtil(date);
	}

	public DateUtil(int year, int month, int day, int hour, int minute, int second, int millis)
	{
		calendar = Calendar.getInstance();
		// clear() stops fields such as milliseconds keeping values from the current time. The
		// default time zone applies.
		calendar.clear();
		// month is 1-based here, while Calendar's is 0-based.
		calendar.set(year, month - 1, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millis);
	}

	/** This date less other, in days (0), hours (1), minutes (2), seconds (3) or milliseconds (4), truncated. */
	public long difference(DateUtil other, int interval)
	{
		// Truncates toward zero and is negative when this date is earlier; 36 hours apart with
		// interval 0 gives 1.
		long[] units = { 86400000L, 3600000L, 60000L, 1000L, 1L };
		if (interval < 0 || interval >= units.length) throw new ExtensionException(202, "Unknown date interval.");
		return (getTime().getTime() - other.getTime().getTime()) / units[interval];
	}

	/** The year of value, read in the first of formats, else in any known format. */
	public String extractYear(String value, String[] formats)
	{
		// The year comes from the calendar in the default zone. With no formats, every known
		// format is tried.
		return String.valueOf(parse(value, formats.length > 0 ? formats[0] : null).calendar.get(Calendar.YEAR));
	}

	public Date getTime()
	{
		return calendar.getTime();
	}

	/** The time in .NET ticks: 100 ns units since 1 Jan 0001. */
	public long getTicks()
	{
		// 621355968000000000 is the tick count at the Unix epoch, and ms * 10000 turns
		// milliseconds into 100 ns units; epoch 0 gives exactly that offset.
		return getTime().getTime() * 10000 + 621355968000000000L;
	}
	
	public String formatGmt(String format)
	{
		// Works on a clone so this object's zone is left unchanged.
		Calendar utc = (Calendar) calendar.clone();
		utc.setTime(getTime());
		utc.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(utc.getTime());
	}
	
	public int getDayOfMonth()
	{ 
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public DateUtil addMillis(long millis)
	{
		// Adds exact milliseconds and returns this for chaining; addSeconds instead goes through
		// Calendar.add.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);		
		return this;
	}
	
	public DateUtil addSeconds(int seconds)
	{
		calendar.add(Calendar.SECOND, seconds);
		return this;
	}
	
	public int compareWith(DateUtil other)
	{
		return getTime().compareTo(other.getTime());
	}
}
