package DalriNex;

/**
 * A function of the engine: a SQL function run on its arguments (evaluate or execute), or an attribute formatter
 * run on the attribute value and its arguments (apply, format, evaluate or computeHash).
 * Each class implements the one method it has under its own name; each other name leads on to it, so callers
 * call a SQL function with evaluate(args) and a formatter with apply(value, args).
 */
interface Function extends FunctionDescriptor
{
	/** The help text: an rsb:info block with the title, inputs and output. */
	String getInfo();

	default String evaluate(String[] args) throws DataException
	{
		return execute(args);
	}

	default String execute(String[] args) throws DataException
	{
		throw new DataException(FunctionRegistry.nameOf(this), "This is not a SQL function.");
	}

	default String apply(String value, String[] args) throws DataException
	{
		return format(value, args);
	}

	default String format(String value, String[] args) throws DataException
	{
		return evaluate(value, args);
	}

	default String evaluate(String value, String[] args) throws DataException
	{
		return computeHash(value, args);
	}

	default String computeHash(String value, String[] args) throws DataException
	{
		throw new DataException(FunctionRegistry.nameOf(this), "This is not an attribute formatter.");
	}

	/** A formatter run on an entry (FunctionDescriptor): on its first value. */
	default String format(SchemaRow entry, String[] args) throws DataException
	{
		String[] names = entry.getNames();
		return apply(names.length == 0 ? null : entry.get(names[0]), args);
	}
}
