package DalriNex;

/** A failed login: carries the error the server sends to the client. */
class AuthenticationException extends Exception
{
	private final ExceptionUtil error;

	public AuthenticationException(ExceptionUtil error)
	{
		super(error.getMessage());
		this.error = error;
	}

	public ExceptionUtil getError()
	{
		return error;
	}
}
