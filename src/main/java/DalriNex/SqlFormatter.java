package DalriNex;

/** How a parsed statement is written back as SQL: its identifier quotes (DEFAULT: [x]). */
class SqlFormatter
{
	static final SqlFormatter DEFAULT = new SqlFormatter("[", "]");
	private final String open;
	private final String close;
	boolean rewrite;

	public SqlFormatter(String open, String close)
	{
		this.open = open;
		this.close = close;
	}

	/** Set where the statement is written out by the provider rather than passed through as its text. */
	public void setOption(boolean rewrite)
	{
		this.rewrite = rewrite;
	}

	public String quote(String name)
	{
		if (name == null || name.equals("*")) return name;
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("\\."))
		{
			if (sb.length() > 0) sb.append('.');
			sb.append(part.equals("*") ? part : open + part + close);
		}
		return sb.toString();
	}
}
