package DalriNex;

/**
 * A token of a SQL text: a word (name or keyword, with its dots and quotes), a quoted string (text without its
 * quotes), a number, a parameter or a sign; text is null at the end of the SQL.
 */
class Term
{
	static final String NULL_TEXT = "NULL";

	public String text;
	public TokenType tokenType = TokenType.UnquotedStr;
	public boolean quoted = false;
	/** The arguments of a procedure call (CALL name(...)): their values. */
	public java.util.Vector arguments;

	public Term(String text)
	{
		this.text = text;
		if (text == null) tokenType = TokenType.End;
	}

	public Term(String text, TokenType tokenType)
	{
		this.text = text;
		this.tokenType = tokenType;
		this.quoted = tokenType == TokenType.QuotedStr;
	}

	public Term(String text, boolean quoted, TokenType tokenType)
	{
		this.text = text;
		this.quoted = quoted;
		this.tokenType = tokenType;
	}

	public String getName()
	{
		return text;
	}

	public java.util.Vector getArguments()
	{
		return arguments;
	}

	public boolean isEnd()
	{
		return text == null;
	}

	public boolean isNull()
	{
		return tokenType == TokenType.Null;
	}

	/** Whether the token is the given word or sign, case apart. */
	public boolean equals(String other)
	{
		return text != null && !quoted && text.equalsIgnoreCase(other);
	}
}
