package DalriNex;

/**
 * A command which lists the parameters of a stored procedure.
 */
public class StoredProcedureParamsCommand
	extends ConnectionManager
	implements Context
{
	// Documentation constants.
	/** The description element for list stored procedure parameters command. */
	public static final String DESCRIPTION_START = "<rsb:info desc='Lists the parameters for specified stored procedure in the database.'>";
	/** The description element for list stored procedure parameters command. */
	public static final String DESCRIPTION_END   = "</rsb:info>";
	/** The name of this command. */
	public static final String COMMAND_NAME      = "ListSPParameters";
	/** Direction code of an input parameter. */
	public static final int DIRECTION_IN    = 1;
	/** Direction code of an output parameter. */
	public static final int DIRECTION_OUT   = 2;
	/** Direction code of an input/output parameter. */
	public static final int DIRECTION_INOUT = 3;
	/** Direction code of other parameters. */
	public static final int DIRECTION_OTHER = 6;
	
	
	/**
	 * Creates a new command instance.
	 */
	public StoredProcedureParamsCommand(boolean readonly)
	{
		super(readonly);
	}

	/**
	 * Creates a new command instance.
	 */
	public StoredProcedureParamsCommand()
	{
		this(false);
	}

	/**
	 * Returns the schema documentation for the handled command.
	 */
	public String getDescription()
	{
		// A read-only instance returns an empty description.
		if (readOnly) return "";
		return DESCRIPTION_START +

			XmlDescriptors.connectionIdInput("required='true'") +
			XmlDescriptors.databaseInput("required='false'") +
			
			"<input name='sp' desc='The name of the stored procedure.' required=true/>" +

			// Outputs
			"<output name='spname' desc='The name of the stored procedure parameter.' />" +
			"<output name='sptype' desc='The type of the stored procedure parameter.' />" +
			"<output name='spdirection' desc='The direction of the stored procedure parameter.' />" +
			DESCRIPTION_END;
	}

	//
	// Commands
	//

	/**
	 * Lists the parameters of the given stored procedure.
	 */
	public void execute(RequestContext request) throws DataException
	{
		// An explicit database parameter wins. Only null falls back to the connection's database,
		// and an empty string fails the check below.
		String dbName = request.getParam("database"); // dbName might not be specified
		ConnectionSettings dbItem = getConnection(request);
		if (dbName == null)
		{
			dbName = dbItem.getDatabase(); // If not, use the one from the current connection
		}
		if (StringUtil.isEmpty(dbName)) throw new DataException(COMMAND_NAME, "No database selected");
		
		String spName = ConnectionBuilder.extractProcedureName(request.getParam("sp"));

		for (ParameterInfo param : dbItem.getProcedureParams(qualifyName(dbName, spName), "PROCEDURE"))
		{
			// These values are repeated on every row, because each parameter is emitted as its own
			// record.
			request.putValue("catalog",  "def");
			request.putValue("schema",   dbName); // Database is schema in MySQL
			request.putValue("database", dbName);
			request.putValue("name"    , spName);
			
			request.putValue("spname"  , param.getName());
			request.putValue("sptype"  , param.getType()+"");
			// Negative size, precision or scale values are left out of the record.
			if (param.getColumnSize() > -1) request.putValue("columnsize", param.getColumnSize()+"");
			if (param.getPrecision()  > -1) request.putValue("precision",  param.getPrecision()+"");
			if (param.getScale()      > -1) request.putValue("scale",      param.getScale()+"");
			
			// DIRECTION_OTHER and any unlisted code leave spdirection unset for that row.
			switch (param.getDirection())
			{
				case DIRECTION_IN:
					request.putValue("spdirection", "IN");
					break;
				case DIRECTION_OUT:
					request.putValue("spdirection", "OUT");
					break;
				case DIRECTION_INOUT:
					request.putValue("spdirection", "INOUT");
					break;
			}
			// Ends the current output row, so each parameter yields one row.
			request.nextRecord();
		}
	}
}
