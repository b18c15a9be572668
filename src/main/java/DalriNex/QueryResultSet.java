package DalriNex;

import java.util.List;

/** The rows of a query (one page where the script pages: nextPage, else null) and their columns. */
class QueryResultSet
{
	public List<SchemaRow> rows;
	public List<SchemaRow> columns;
	public NextPage nextPage;
	public int updateCount = -1;

	public QueryResultSet(List<SchemaRow> rows, List<SchemaRow> columns, NextPage nextPage)
	{
		this.rows = rows;
		this.columns = columns;
		this.nextPage = nextPage;
	}

	public void close()
	{
		rows = null;
		nextPage = null;
	}
}
