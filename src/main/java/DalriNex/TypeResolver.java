package DalriNex;

import java.util.Hashtable;

/** Connection strings, numbers and flags from text, and the Java class of a script type. */
class TypeResolver
{
	/** name=value;name="value with ; and "" in it";... to a table of names and values. */
	static Hashtable parseConnectionString(String text)
	{
		Hashtable table = new Hashtable();
		if (text == null) return table;
		int i = 0;
		while (i < text.length())
		{
			int eq = text.indexOf('=', i);
			if (eq < 0) break;
			String name = text.substring(i, eq).trim();
			StringBuilder value = new StringBuilder();
			i = eq + 1;
			while (i < text.length() && text.charAt(i) == ' ') i++;
			if (i < text.length() && (text.charAt(i) == '"' || text.charAt(i) == '\''))
			{
				char q = text.charAt(i++);
				while (i < text.length())
				{
					char c = text.charAt(i++);
					if (c == q && i < text.length() && text.charAt(i) == q) value.append(text.charAt(i++));
					else if (c == q) break;
					else value.append(c);
				}
				while (i < text.length() && text.charAt(i) != ';') i++;
			}
			else
			{
				int end = text.indexOf(';', i);
				if (end < 0) end = text.length();
				value.append(text.substring(i, end).trim());
				i = end;
			}
			i++;
			if (name.length() > 0) table.put(name, value.toString());
		}
		return table;
	}

	static int toInt(String text) throws DataException
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (Exception ex)
		{
			throw new DataException("InvalidValue", "The value [" + text + "] is not an integer.");
		}
	}

	static boolean isTrue(String text)
	{
		return StringUtil.parseBool(text, false);
	}

	/** The table an alias (or table name) of the statement stands for. */
	static String resolveTableKey(ServerInfo statement, String name)
	{
		String table = statement.aliases.get(ColumnIndex.strip(name));
		return table != null ? table : ColumnIndex.strip(name);
	}

	static Class<?> resolveClass(String type)
	{
		type = type == null ? "string" : type.toLowerCase();
		if (type.equals("int") || type.equals("integer")) return Integer.class;
		if (type.equals("long")) return Long.class;
		if (type.equals("double") || type.equals("float")) return Double.class;
		if (type.equals("decimal")) return java.math.BigDecimal.class;
		if (type.equals("bool") || type.equals("boolean")) return Boolean.class;
		if (type.equals("datetime") || type.equals("date")) return java.sql.Timestamp.class;
		if (type.equals("binary")) return byte[].class;
		return String.class;
	}
}
