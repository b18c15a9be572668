package DalriNex;

public class SqlQueryOperation extends ConnectionManager implements Context {

    public static final String INFO_START = "<rsb:info desc='Executes a query against the database.'>";

    public static final String INFO_END = "</rsb:info>";

    public static final String QUERY_NAME = "Query";

    public static final int TYPE_BOOLEAN = 16;

    public static final int TYPE_STRING = 254;


    public SqlQueryOperation(boolean readOnly) {
        super(readOnly);
    }

    public SqlQueryOperation() {
        this(false);
    }


    public String getDescription() {
        // Read-only instances give an empty description.
        if (this.readOnly)
            return "";

        return INFO_START
                + XmlDescriptors.connectionIdInput("required='true'")
                + XmlDescriptors.databaseInput("")
                + "<input name=query desc='The SQL query string.' required=true/>"
                + "<input name='paramnames' desc='Parameters name in the SQL statement.' required='false' />"
                + "<input name='paramvalues' desc='Parameters value in the SQL statement.' required='false' />"
                + "<input name='paramtypes' desc='Parameters value in the SQL statement.' required='false' />"
                + "<output name='*' desc='Output varies based upon the query.' />"
                + "<output name='@isschema' desc='Indicates whether it is a schema item.' />"
                + "<output name='@isnonquery' desc='Indicates whether it is a schema item.' />"
                + INFO_END;
    }


    public void execute(RequestContext context) throws DataException {
        String qry = context.getParam("query");
        boolean schemaOnly = StringUtil.parseBool(context.getParam("schemaonly"), false);

        String[] paramNames = ConnectionBuilder.getParamNames(context);
        String[] paramValues = ConnectionBuilder.getParamValues(context);

        // Names are optional, but when given there must be one per value. Without names, values go
        // by position with a null name.
        if (paramNames.length > 0 && paramNames.length != paramValues.length) {
            throw new DataException(QUERY_NAME, "The number of parameter names and values are not match.");
        }

        String[] paramTypes = ConnectionBuilder.getParamTypes(context);
        String[] nulls = ConnectionBuilder.getParamNulls(context);


        ConnectionSettings connection = this.getConnection(context);
        StatementRunner query = new StatementRunner(qry, 1, connection);


        for (int p = 0; p < paramValues.length; p++) {
            String pn = null;
            if (paramNames.length > 0)
                pn = paramNames[p];


            int valueType = TYPE_STRING;

            String pv = paramValues[p];


            // Types are optional and may be shorter than the values; a missing one leaves the
            // value as a string.
            if (paramTypes != null && paramTypes.length > p) {

                String paramType = paramTypes[p];

                if (paramType.equalsIgnoreCase("datetime")) {
                    // A datetime value is read in any known format and resent as yyyy-MM-dd
                    // HH:mm:ss in the default zone. An unreadable one throws code 202, outside the
                    // try below.
                    DateUtil d = DateUtil.parse(pv, null);
                    pv = d.format("yyyy-MM-dd HH:mm:ss");
                } else if (paramType.equalsIgnoreCase("NULL")) {
                    pv = null;
                } else if (paramType.equalsIgnoreCase("BOOLEAN")) {
                    valueType = TYPE_BOOLEAN;
                }
            }

            // A "null" at the same index in the nulls list sends null; this runs after the type
            // handling.
            if (pv != null && nulls != null && nulls.length > p && nulls[p].equalsIgnoreCase("null"))
                pv = null;

            query.sendTyped(pn, valueType, pv);
        }

        try {

            // Only execution errors are wrapped here, with the message from getErrorMessage.
            QueryResult2 c = query.executeWith(schemaOnly);
            writeResult(context, c);
        } catch (Exception ex) {
            throw new DataException(QUERY_NAME, ConnectionBuilder.getErrorMessage(ex));
        }
    }
}
