package DalriNex;

/** The request an operation runs over: its input parameters, the row it writes and the calls it makes. */
interface RequestContext
{
	Connection3 getSession();
	Object getObject(String name) throws DataException;
	String getParam(String name) throws DataException;
	int countParam(String name) throws DataException;
	String getParamAt(String name, int index) throws DataException;
	String getValue(String name) throws DataException;
	SchemaRow newRow();
	void putValue(String name, String value) throws DataException;
	/** The output row as a row of the schema that the @isschema rows written describe. */
	SchemaRow getSchema();
	RsbItem getOutput();
	void nextRecord() throws DataException;
	/** Hands an item on to the writer as the next row: the item itself, not the output row. */
	default void addItem(RsbItem item) throws DataException
	{
		getSession().getWriter().execute(getSession(), item);
	}
	void runDefault(String alias, String fileName) throws DataException;
	void call(Context context, SchemaRow input, ProfileSource outputSource) throws DataException;

	// What LanguageServiceImpl reaches: the output, messages, formatters, saved feeds and the log of the session

	default java.io.OutputStream getOutputStream()
	{
		return getSession().getOutputStream();
	}

	default Evaluable getMessage(String text)
	{
		return new Evaluable(text);
	}

	/** The attribute formatter of this name, or null. */
	default Function getFunction(String name)
	{
		return FunctionRegistry.getFormatter(name);
	}

	/** The feed an rsb:call saved under this name (cache="name"): its meta item, then its items; or null. */
	default java.util.Vector getFeed(String name)
	{
		return (java.util.Vector)getSession().cache.get(name);
	}

	/** The log of the session: its trace, on standard error. */
	default TraceLogger getLogger()
	{
		return new TraceLogger(System.err, 0);
	}
}
