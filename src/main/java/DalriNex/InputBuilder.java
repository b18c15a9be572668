package DalriNex;

/** Builds the input item of a session (_input) from the HTTP request that runs the script. */
interface InputBuilder
{
	RsbItem buildInput(Connection3 ctx, HttpRequestInfo request) throws DataException;
}
