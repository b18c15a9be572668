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
	RsbItem getOutput();
	void nextRecord() throws DataException;
	void runDefault(String alias, String fileName) throws DataException;
	void call(Context context, SchemaRow input, ProfileSource outputSource) throws DataException;
}
