package DalriNex;

public class ProcedureMetaData extends ResultHandlerBase implements ProfileSource, Context  {
	private boolean hasProcedureName = false;

	public String getDescription() {
		return "";
	}

	/**
	 * Without an "sp" parameter, the call lists stored procedures. With one, the call fetches that
	 * procedure's parameters, and hasProcedureName switches onOkPacket to reading parameter
	 * columns.
	 */
	public void execute(RequestContext statementContext) throws DataException {
		attach(statementContext);
		checkConnectionId();
		// Get the SP name
		String procedureName = statementContext.getParam("sp");
		if (StringUtil.isEmpty(procedureName)) {
			// Standard function
			ListStoredProcedures params = new ListStoredProcedures(true);
			statementContext.call(params, response, this);
		}
		else {
			// Non-standard user-defined SP
			response.setParameter("sp", procedureName);
			hasProcedureName = true;
			// Send a specific SP query
			StoredProcedureParamsCommand params = new StoredProcedureParamsCommand(true);
			statementContext.call(params, response, this);
		}
	}


	// We receive the procedures and process them one by one
	@Override
	protected void onOkPacket(SchemaRow row) throws DataException {
		if (hasProcedureName) {
			// We know the procedure name - we're getting parameter info
			statementContext.putAttr("ParameterName", row.getString("spname"));
			String funcDirection = row.getString("spdirection");
			// OUT maps to OUTPUT and INOUT maps to INPUTOUTPUT, ignoring case. Anything else,
			// including a null direction, counts as INPUT.
			String direction = "INPUT";
			if (funcDirection != null && funcDirection.equalsIgnoreCase("OUT")) {
				direction = "OUTPUT";
			} else if ("INOUT".equalsIgnoreCase(funcDirection)) {
				direction = "INPUTOUTPUT";
			}
			statementContext.putAttr("Direction", direction);
			statementContext.putAttr("SystemDataType", mapTypeName(StringUtil.parseInt(row.getString("sptype"), 15)));
		}
		else {
			// Collecting procedure names
			statementContext.putAttr("ProcedureName", row.getString("name"));
		}
		super.onOkPacket(row);
	}

	// Maps a numeric column type code to a type name.
	static String mapTypeName(int numericType) {
		switch (numericType) {
			case 0:
			case 246:
				return "decimal";
			case 1:
				return "int";
			case 2:
			case 3:
			case 9:
				return "int";
			case 4:
			case 5:
				return "double";
			case 7:
			case 10:
			case 12:
			case 14:
			case 17:
			case 18:
				return "datetime";
			case 8:
			case 16:
				return "long";
			case 11:
			case 19:
				return "time";
			case 13:
				return "int";
			case 15:
			case 247:
			case 248:
			case 253:
			case 254:
				return "string";
			case 249:
			case 250:
			case 251:
			case 252:
			case 255:
				return "object";
		}
		return "string";
	}
}
