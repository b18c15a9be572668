package DalriNex;

/** How identifiers are quoted: [x] by default, `x` for MySQL. */
enum QuoteStyle
{
	DEFAULT, BACKTICK
}
