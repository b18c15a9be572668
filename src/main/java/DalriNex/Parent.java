package DalriNex;

/** Reads a SQL text token by token. */
class Parent
{
	private final String sql;
	private int pos = 0;

	public Parent(String sql)
	{
		this.sql = sql;
	}

	/** The next token; its text is null at the end of the SQL. */
	public Term nextToken() throws ExtensionException
	{
		while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos))) pos++;
		if (pos >= sql.length()) return new Term(null);
		int start = pos;
		char c = sql.charAt(pos);
		if (c == '\'' || c == '"')
		{
			for (pos++; pos < sql.length() && (sql.charAt(pos) != c || pos + 1 < sql.length() && sql.charAt(pos + 1) == c); pos++)
				if (sql.charAt(pos) == '\\' || sql.charAt(pos) == c) pos++;
			if (pos >= sql.length()) throw new ExtensionException("Unterminated string at " + start + ": " + sql);
			pos++;
			return new Term(sql.substring(start + 1, pos - 1).replace(String.valueOf(c) + c, String.valueOf(c)), TokenType.QuotedStr);
		}
		while (pos < sql.length())
		{
			c = sql.charAt(pos);
			if (c == '`' || c == '[')
			{
				int end = sql.indexOf(c == '`' ? '`' : ']', pos + 1);
				if (end < 0) throw new ExtensionException("Unterminated name at " + pos + ": " + sql);
				pos = end + 1;
			}
			else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '@' || c == '.') pos++;
			else break;
		}
		if (pos == start)
		{
			pos++;
			if (pos < sql.length() && "<>!".indexOf(c) >= 0 && "=>".indexOf(sql.charAt(pos)) >= 0) pos++;
			return new Term(sql.substring(start, pos), c == '?' ? TokenType.Parameter : TokenType.Symbol);
		}
		String text = sql.substring(start, pos);
		c = sql.charAt(start);
		if (Character.isDigit(c)) return new Term(text, TokenType.Number);
		if (c == '@' || text.equals("?")) return new Term(text, TokenType.Parameter);
		if (text.equalsIgnoreCase("NULL")) return new Term(text, TokenType.Null);
		if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) return new Term(text, TokenType.Bool);
		return new Term(text);
	}

	/** The next token, left unread. */
	public Term peek() throws ExtensionException
	{
		int start = pos;
		Term t = nextToken();
		pos = start;
		return t;
	}

	/** An error at the place the reading got to. */
	public ExtensionException error(String message)
	{
		return new ExtensionException(message + " (at " + pos + " of: " + sql + ")");
	}

	/** Reads the given word or sign, or fails. */
	public void expect(String word) throws ExtensionException
	{
		Term t = nextToken();
		if (!t.equals(word))
			throw new ExtensionException("Expected " + word + " but found " + (t.text == null ? "the end of the statement" : t.text) + ".");
	}
}
