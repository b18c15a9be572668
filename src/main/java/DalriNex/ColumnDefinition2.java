package DalriNex;

/** A column of a CREATE TABLE statement or of a result: name, type (SQL and script type), size, key and null rules. */
class ColumnDefinition2
{
	public String name;
	public String dataType = "VARCHAR";
	public int size = 0;
	public boolean isKey = false;
	public boolean nullable = true;
	public boolean autoIncrement = false;
	public String defaultValue;

	public ColumnDefinition2(String name)
	{
		this.name = name;
	}

	/** A result column of a java.sql.Types type. */
	public ColumnDefinition2(String name, int size, int sqlType)
	{
		this(name);
		this.size = size;
		this.dataType = java.sql.JDBCType.valueOf(sqlType).getName();
	}

	/** The script type (xs:type) of the SQL type. */
	public String getRsbType()
	{
		String t = dataType.toUpperCase();
		if (t.contains("INT")) return t.startsWith("BIG") ? "long" : "int";
		if (t.contains("CHAR") || t.contains("TEXT") || t.contains("CLOB")) return "string";
		if (t.contains("BOOL") || t.equals("BIT")) return "bool";
		if (t.contains("DATE") || t.contains("TIME")) return "datetime";
		if (t.contains("DEC") || t.contains("NUM")) return "decimal";
		if (t.contains("DOUBLE") || t.contains("FLOAT") || t.contains("REAL")) return "double";
		if (t.contains("BLOB") || t.contains("BINARY")) return "binary";
		return "string";
	}
}
