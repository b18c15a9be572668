package DalriNex;

/** An exception that changes the course of a script rather than reporting an error (as rsb:continue). */
class ControlException extends DataException
{
	public ControlException(String code, String message)
	{
		super(code, message);
	}
}
