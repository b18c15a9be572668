package DalriNex;

import java.sql.ResultSet;

/** How a statement's results are read: the JDBC result set type and concurrency. */
class StatementOptions
{
	public int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	public int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
}
