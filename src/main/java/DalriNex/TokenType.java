package DalriNex;

/** The kind of a SQL token (Term). */
enum TokenType
{
	UnquotedStr, QuotedStr, Number, Bool, Null, Symbol, Parameter, End
}
