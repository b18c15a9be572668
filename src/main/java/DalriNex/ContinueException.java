package DalriNex;

/** Thrown by rsb:continue: the item being processed ends here, and the next item (if any) is processed. */
class ContinueException extends ControlException
{
	public ContinueException(ParsedTokens tag)
	{
		super("rsb:continue", "rsb:continue" + SourceLocationException.describeLocation(tag));
	}
}
