/*
 * Stored procedure that describes its inputs as rsb:info markup and, when executed, reads the
 * "connection" parameter and hands itself, the request context and that value to
 * ProviderStatementExecutor.execute.
 */
package DalriNex;

public class DeletedRowsProcedure extends NullHandler implements Context {
	public String getDescription() {
		// Only the connection input is marked required; the param:* input and the numbered
		// paramname, paramvalue and paramtype inputs are optional.
		return "<rsb:info desc='Gets deleted rows for a table.'><input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/><input name='param:*' desc='The parameters for the Query. It is not recommended to use this style of input for Java editions.'/> \r\n<input name='paramname#'  desc='The name of the parameter.'/> \r\n<input name='paramvalue#' desc='The value of the parameter.'/> \r\n<input name='paramtype#'  desc='The type of the parameter.'/><output name='*' desc='The results returned by the stored procedure.'/></rsb:info>";
	}

	public void execute(RequestContext ctx) throws DataException {
		String connection = ctx.getParam("connection");

		ProviderStatementExecutor.execute(this, ctx, connection);
	}
}
