package DalriNex;

import java.util.Hashtable;
import java.util.List;

/**
 * The query a script runs for (Connection2.activeQuery): the parsed statement, the inputs of the call, the columns
 * of the tables it reads, and its mode (2: schema only). Scripts read it as the item _query (table, columns, where,
 * limit, offset, and the attributes of the source provider: Query, isInsert, ParameterValues, ParameterNulls).
 */
class QueryContext implements ScriptHandler
{
	public Hashtable<String, List<SchemaRow>> columns = new Hashtable<String, List<SchemaRow>>();
	/** The values of the statement's parameters (null: none). */
	public List<ParameterValue> parameters;
	private final ColumnIndex query;
	private Hashtable inputs;
	private int mode = 0;

	public QueryContext(ColumnIndex query)
	{
		this.query = query;
	}

	public ColumnIndex getQuery()
	{
		return query;
	}

	public void setInputs(Hashtable inputs)
	{
		this.inputs = inputs;
	}

	public Hashtable getInputs()
	{
		return inputs;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	/** Table: the table the statement reads or writes. */
	public String getProperty(String name)
	{
		if (name.equalsIgnoreCase("Table") && query != null && query.statement != null) return query.statement.tableName;
		return null;
	}

	public void attach(Connection3 session) throws DataException
	{
		RsbItem item = session.getItem("_query");
		if (query == null || query.statement == null) return;
		ServerInfo s = query.statement;
		item.putAttr("sql", query.getSql());
		if (s.tableName != null) item.putAttr("table", s.tableName);
		for (ColumnInfo c : s.columns) item.setAttrChecked("columns#", c.table);
		if (s.where != null) item.putAttr("where", s.where.toString());
		SelectStatement select = query.getSelect();
		if (select != null)
		{
			item.putAttr("limit", "" + select.limit);
			item.putAttr("offset", "" + select.offset);
		}
		// the attributes the source provider renders for the statement: Query, isInsert, ParameterValues, ParameterNulls
		FilterContext filter = new FilterContext();
		filter.statement = s;
		filter.parameters = parameters;
		try
		{
			FilterBuilder source = ProviderRegistry.getProvider().getSource();
			for (String name : source.getColumns()) item.putAttr(name, source.render(name, filter));
		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DataException("rsb:query", ExtensionException.describe(ex));
		}
	}
}
