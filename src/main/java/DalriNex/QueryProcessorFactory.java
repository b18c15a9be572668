package DalriNex;

import java.util.Hashtable;

/** Makes the query processor that DriverConfig names (QueryProcessor), over the connection's cache. */
class QueryProcessorFactory
{
	private static final QueryProcessorFactory instance = new QueryProcessorFactory();

	static QueryProcessorFactory getInstance()
	{
		return instance;
	}

	public AbstractQueryProcessor create(Hashtable<String, String> properties) throws Exception
	{
		String name = DriverConfig.PROPERTIES.getValue("QueryProcessor");
		Class<?> type = Class.forName(name.indexOf('.') < 0 ? "DalriNex." + name : name);
		return (AbstractQueryProcessor)type.getConstructor(String.class, String.class).newInstance(properties.get("cachedriver"), properties.get("cacheconnection"));
	}
}
