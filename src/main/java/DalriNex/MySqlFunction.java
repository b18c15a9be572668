package DalriNex;

/**
 * The MySQL functions MySQL clients send in their metadata queries (Connector/J's getTables and getColumns), each
 * registered under its name: IF (CASE is read as IF), UPPER and UCASE, CONCAT, SUBSTRING, LOCATE, LEAST, CAST and
 * CONVERT to an integer type, and the signs + and -. A NULL argument gives NULL (IF: the condition's NULL is false).
 */
class MySqlFunction extends FunctionBase implements Function
{
	private final String name;

	MySqlFunction(String name)
	{
		this.name = name;
	}

	public String getInfo()
	{
		return "<rsb:info title='" + name + "' desc='The MySQL function " + name + ".'>"
			+ "<ns prefix=SqlString name=http://www.vendor.example/formatters/string />"
			+ "<output desc='The value of the function.'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws DataException
	{
		if (name.equals("IF")) return args.length == 3 ? "true".equals(args[0]) ? args[1] : args[2] : count(3);
		for (String a : args)
			if (a == null) return null;
		switch (name)
		{
			case "UPPER": case "UCASE": return args.length == 1 ? args[0].toUpperCase() : count(1);
			case "CONCAT": return String.join("", args);
			case "SUBSTRING":
			{
				// from position (1: the first; below 0: from the end), of the length or to the end
				int from = (int)number(args, 1), length = args.length > 2 ? (int)number(args, 2) : Integer.MAX_VALUE;
				from = from < 0 ? args[0].length() + from : from - 1;
				return from < 0 || from >= args[0].length() || length <= 0 ? "" : args[0].substring(from, (int)Math.min(args[0].length(), (long)from + length));
			}
			case "LOCATE": return "" + (args[1].toLowerCase().indexOf(args[0].toLowerCase(), args.length > 2 ? (int)number(args, 2) - 1 : 0) + 1);
			case "LEAST":
			{
				String least = args[0];
				for (String a : args)
					if (StringUtil.toDouble(a, 0) < StringUtil.toDouble(least, 0)) least = a;
				return least;
			}
			case "CAST": case "CONVERT": return args[1].toUpperCase().matches(".*(INT|SIGNED).*") ? "" + Math.round(number(args, 0)) : args[0];
			case "+": return StringUtil.formatNumber(number(args, 0) + number(args, 1));
			case "-": return StringUtil.formatNumber(number(args, 0) - number(args, 1));
		}
		return count(0);
	}

	/** The argument at index as a number; an error where it is none. */
	private double number(String[] args, int index) throws DataException
	{
		double[] value = new double[1];
		if (index >= args.length) count(index + 1);
		if (!MathHelper.tryParse(args[index], value)) MathHelper.invalidArgument(name, args[index]);
		return value[0];
	}

	private String count(int arguments) throws DataException
	{
		throw ErrorFactory.create(name, "You must set {0} parameters.", "" + arguments);
	}
}
