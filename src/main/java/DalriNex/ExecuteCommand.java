/*
 * Implements the EXECUTE command. getDescription returns an rsb:info markup block that declares
 * the command's inputs and outputs. execute reads only the connection string from the request
 * context, then passes this command, the context and that string to ProviderStatementExecutor,
 * which is left to do the rest of the work.
 */
package DalriNex;

/**
 * The class implements the EXECUTE command.
 */
public class ExecuteCommand extends NullHandler implements Context {
    /**
     * Writes the description of EXECUTE.
     */
    public String getDescription() {
        // Only connection and query are marked req='true'. Statement parameters can be given
        // either as param:* inputs or as indexed paramname#/paramvalue#/paramtype# triples.
        return "<rsb:info desc='Execute a statement - INSERT, UPDATE or DELETE.'>" +
                "<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
                "<input name='query' desc='The statement to be executed.' req='true'/>" +
                "<input name='param:*' desc='The parameters for the Query. It is not recommended to use this style of input for Java editions.'/> \r\n" +
                "<input name='paramname#'  desc='The name of the parameter.'/> \r\n" +
                "<input name='paramvalue#' desc='The value of the parameter.'/> \r\n" +
                "<input name='paramtype#'  desc='The type of the parameter.'/>" +
                "<output name='rows' desc='The number of rows affected by the statement.'/>" +
                "<output name='*' desc='The other values returned by the statement. E.g. the Id in case of an insert.'/>" +
                "</rsb:info>";
    }

    /**
     * Executes the given query.
     */
    public void execute(RequestContext ctx) throws DataException {
        // Only the connection string is read here; the query and its parameters remain in the
        // context for the executor.
        String connStr = ctx.getValue("connection");
        ProviderStatementExecutor.execute(this, ctx, connStr);
    }
}
