package DalriNex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Functions by name. An instance holds the SQL functions of a provider connection (registerEnhancedFunctions adds
 * COT, EXP, ... JSON_MAX); the static formatter lookup gives the attribute formatters of the scripts
 * (`[value | name(args)]`). Each function is registered under the name its help text gives.
 */
class FunctionRegistry
{
	private static final Map<String, Function> SQL_FUNCTIONS = new HashMap<>();
	private static final Map<String, Function> FORMATTERS = new HashMap<>();

	static
	{
		SQL_FUNCTIONS.put("COT", new CotFunction());
		SQL_FUNCTIONS.put("EXP", new ExpFunction());
		SQL_FUNCTIONS.put("EXPR", new ExprFunction());
		SQL_FUNCTIONS.put("FLOOR", new FloorFunction());
		SQL_FUNCTIONS.put("RAND", new RandFunction());
		SQL_FUNCTIONS.put("TRIM", new TrimFunction());
		SQL_FUNCTIONS.put("YEAR", new YearFunction());
		SQL_FUNCTIONS.put("GETDATE", new GetDateFunction());
		SQL_FUNCTIONS.put("GETUTCDATE", new GetUtcDateFunction());
		SQL_FUNCTIONS.put("SYSUTCDATETIME", new SysUtcDateFunction());
		SQL_FUNCTIONS.put("DATETIMEFROMPARTS", new DateTimeFromParts());
		SQL_FUNCTIONS.put("DATETIME2FROMPARTS", new Datetime2FromPartsFunction());
		SQL_FUNCTIONS.put("JSON_MAX", new JsonMaxFormatter());
		for (String name : new String[] { "IF", "UPPER", "UCASE", "CONCAT", "SUBSTRING", "LOCATE", "LEAST", "CAST", "CONVERT", "+", "-" })
			SQL_FUNCTIONS.put(name, new MySqlFunction(name));

		FORMATTERS.put("compare", new CompareFunction());
		FORMATTERS.put("currentdate", new CurrentDateFunction());
		FORMATTERS.put("datediff", new DateDiffFunction());
		FORMATTERS.put("dayofmonth", new DayOfMonthFunction());
		FORMATTERS.put("decimal", new DecimalFormatFunction());
		FORMATTERS.put("divide", new DivideFunction());
		FORMATTERS.put("filesize", new FileSizeFunction());
		FORMATTERS.put("htmldecode", new HtmlDecodeFunction());
		FORMATTERS.put("insert", new InsertFormatter());
		FORMATTERS.put("lessthan", new LessThanFormatter());
		FORMATTERS.put("pathdirectory", new PathDirectoryFunction());
		FORMATTERS.put("rfind", new StringRfindFunction());
		FORMATTERS.put("sha1hash", new Sha1HashFormatter());
		FORMATTERS.put("subtract", new SubtractFormatter());
		FORMATTERS.put("trim", new TrimFunction2());
	}

	private final Map<String, Function> functions = new HashMap<>();

	/** The SQL functions of a provider connection (none of the functions here reads it). */
	FunctionRegistry(Connection2 connection)
	{
	}

	public void register(String name, Function function)
	{
		functions.put(name.toUpperCase(), function);
	}

	public void registerEnhancedFunctions()
	{
		functions.putAll(SQL_FUNCTIONS);
	}

	/** The SQL function of this name (any case), or null. */
	public Function lookup(String name)
	{
		return functions.get(name.toUpperCase());
	}

	/** Runs the SQL function of this name on its arguments. */
	public String call(String name, String[] args) throws DataException
	{
		Function function = lookup(name);
		if (function == null) throw ErrorFactory.create(name, "The function {0} is not supported.", name);
		return function.evaluate(args);
	}

	/** The attribute formatter of this name (any case), or null; run it with apply(value, args). */
	public static Function getFormatter(String name)
	{
		return FORMATTERS.get(name.toLowerCase());
	}

	/** The name a function class is registered under, else its class name. */
	static String nameOf(Object function)
	{
		for (Map<String, Function> table : List.of(SQL_FUNCTIONS, FORMATTERS))
		{
			for (Map.Entry<String, Function> e : table.entrySet())
			{
				if (e.getValue().getClass() == function.getClass()) return e.getKey();
			}
		}
		return function.getClass().getSimpleName();
	}
}
