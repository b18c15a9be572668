/*
 * Supplies XML fragments that describe the named inputs and outputs of data operations: input or
 * output elements with a name, a desc and optional required, default or values attributes. Single
 * fragments are public string constants. Grouped constants repeat the exact text of several single
 * ones, joined with no separator. Two static methods splice caller-supplied attribute text into a
 * database or connection id input. The class holds no state; everything here is a constant or a
 * pure string builder, including the host and port fallbacks.
 */
package DalriNex;

class XmlDescriptors
{
    /**
     * A numeric loopback address, while HOST_INPUT advertises localhost as its default; the two
     * are separate strings, so changing one leaves the other as it is.
     */
    public static final String DEFAULT_HOST = "127.0.0.1";
    /**
     * Matches the default='3306' text in PORT_INPUT, which is a separate literal.
     */
    public static final int DEFAULT_PORT = 3306;
    public static final String DYNAMIC_FIELD_DESC = "This field is dynamic and maps to the table column with the same name";
    /**
     * The values lists in NEWTYPE_INPUT, PARAMTYPE_INPUT and RECTYPE_INPUT spell out this same
     * text as literals instead of referring to it, so editing the list here alone leaves those
     * fragments unchanged.
     */
    private static final String TYPE_LIST = "String,Int,Double,Blob,Datetime";
    /**
     * The default='String' text in those three fragments is likewise a separate literal.
     */
    private static final String DEFAULT_TYPE = "String";
    /**
     * Only the host and port inputs carry defaults; user and password are required and have none.
     */
    public static final String HOST_INPUT = "<input name='host' desc='The mysql server host' required='true' default='localhost'/>";
    public static final String PORT_INPUT = "<input name='port' desc='The mysql server port' required='true' default='3306'/>";
    public static final String USER_INPUT = "<input name='user' desc='The database username' required='true'/>";
    public static final String PASSWORD_INPUT = "<input name='password' desc='The database password' required='true'/>";
    /**
     * Exact concatenation of HOST_INPUT, PORT_INPUT, USER_INPUT and PASSWORD_INPUT in that order,
     * so an edit to any of those must be copied here by hand.
     */
    public static final String CONNECTION_INPUTS = "<input name='host' desc='The mysql server host' required='true' default='localhost'/><input name='port' desc='The mysql server port' required='true' default='3306'/><input name='user' desc='The database username' required='true'/><input name='password' desc='The database password' required='true'/>";
    public static final String TABLE_INPUT = "<input name='table' desc='Table (or view) name.' required=true/>";
    /**
     * The default * stands for all columns; several column names can be given, separated by
     * commas.
     */
    public static final String COLS_INPUT = "<input name='cols' desc='The columns that will constitute the result. These can be comma separated. Default (*) includes all columns.' default='*' required=true/>";
    public static final String MAP_INPUT = "<input name='map:*' desc='Optional column mappings. You must use this attribute if column names in the table are different from the ones that you provided.' default=''/>";
    public static final String REC_INPUT = "<input name='rec:*' desc='The record attributes that will be used for searching.' default=''/>";
    /**
     * The values attribute lists the permitted operators as one comma-separated string, with = as
     * the default.
     */
    public static final String OP_INPUT = "<input name='op:*' desc='The operator used to filter rows as per criteria specified using rec:*.' values='=, <>, >, <, >=, <=, LIKE' default='='/>";
    public static final String SORT_INPUT = "<input name='sort' desc='The columns used to sort the result preceded with +/- for ascending or descending. These can be comma separated.'/>";
    public static final String NEW_INPUT = "<input name='new:*' desc='The record attributes that will be used for the update.' required=true/>";
    public static final String NEWTYPE_INPUT = "<input name='newtype:*' desc='The data type of a specified attribute of the record.' values='String,Int,Double,Blob,Datetime' default='String' />";
    public static final String PARAMNAMES_INPUT = "<input name='paramnames' desc='Parameters name in the SQL statement.' required='false' />";
    public static final String PARAMVALUES_INPUT = "<input name='paramvalues' desc='Parameters value in the SQL statement.' required='false' />";
    public static final String PARAMTYPES_INPUT = "<input name='paramtypes' desc='Parameters value in the SQL statement.' required='false' />";
    public static final String SP_INPUT = "<input name='sp' desc='The name of the stored procedure.' required=true/>";
    public static final String INPARAM_INPUT = "<input name='inparam:*' desc='Stored procedure input parameters with a value other than null.' />";
    public static final String PARAMTYPE_INPUT = "<input name='paramtype:*' desc='The data type of a specified input or output parameter.' values='String,Int,Double,Blob,Datetime' default='String' />";
    public static final String OUTPARAMS_INPUT = "<input name='outparams' desc='Enter stored procedure output parameters, separated by commas.' />";
    public static final String NULLPARAMS_INPUT = "<input name='nullparams' desc='Enter stored procedure parameters with a null value, separated by commas .' />";
    public static final String PUSHRETURN_INPUT = "<input name='pushreturn' desc='Stored procedures can have output paramters and return values which are pushed at the end. You can choose not to see this item.' values='TRUE,FALSE' default='TRUE'/>";
    public static final String HASRETURNVALUE_INPUT = "<input name='hasreturnvalue' desc='Does this stored procedures return value?' values='FALSE,TRUE' default='FALSE' />";
    /**
     * Literal copy of SP_INPUT, INPARAM_INPUT, PARAMTYPE_INPUT, OUTPARAMS_INPUT, NULLPARAMS_INPUT,
     * PUSHRETURN_INPUT and HASRETURNVALUE_INPUT, joined in that order.
     */
    public static final String SP_PROCEDURE_INPUTS = "<input name='sp' desc='The name of the stored procedure.' required=true/><input name='inparam:*' desc='Stored procedure input parameters with a value other than null.' /><input name='paramtype:*' desc='The data type of a specified input or output parameter.' values='String,Int,Double,Blob,Datetime' default='String' /><input name='outparams' desc='Enter stored procedure output parameters, separated by commas.' /><input name='nullparams' desc='Enter stored procedure parameters with a null value, separated by commas .' /><input name='pushreturn' desc='Stored procedures can have output paramters and return values which are pushed at the end. You can choose not to see this item.' values='TRUE,FALSE' default='TRUE'/><input name='hasreturnvalue' desc='Does this stored procedures return value?' values='FALSE,TRUE' default='FALSE' />";
    public static final String QUERY_INPUT = "<input name=query desc='The SQL query string.' required=true/>";
    public static final String NEXT_ROWS_INPUT = "<input name='rows@next' desc='A marker for the next set of rows for the query.' />";
    /**
     * Uses the same rec:* name as REC_INPUT but is required and describes the inserted record, so
     * the fragment must be chosen to match the operation.
     */
    public static final String REC_INSERT_INPUT = "<input name='rec:*' desc='Attributes of the record that will be inserted. Values are the names of the source feed atttibutes.' required=true/>";
    public static final String RECTYPE_INPUT = "<input name='rectype:*' desc='The data type of a specified attribute of the record.' values='String,Int,Double,Blob,Datetime' default='String' />";
    /**
     * fromrow counts skipped rows, so the default 0 starts at the first row.
     */
    public static final String FROMROW_INPUT = "<input name='fromrow' desc='Number of rows to skip from start.' required='false' default='0' />";
    /**
     * Per its description, -1 means no row limit, so together with fromrow 0 the defaults return
     * every row.
     */
    public static final String MAXROWS_INPUT = "<input name='maxrows' desc='Maximum number of rows to return from the database. Set to -1 to get all results.' required='false' default='-1' />";
    /**
     * Literal copy of FROMROW_INPUT followed by MAXROWS_INPUT.
     */
    public static final String PAGING_INPUTS = "<input name='fromrow' desc='Number of rows to skip from start.' required='false' default='0' /><input name='maxrows' desc='Maximum number of rows to return from the database. Set to -1 to get all results.' required='false' default='-1' />";
    /**
     * A three-way switch: AUTO by default, or else YES or NO.
     */
    public static final String RETURNROWS_INPUT = "<input name='returnrows' desc='Indicates whether this SQL statement return rows. For instance, select queries or a stored proecedure can return rows, but an update will not. This attribute defaults to AUTO.' values='AUTO,YES,NO' default='AUTO' />";
    public static final String BLOBOUTPATH_INPUT = "<input name='bloboutpath' desc='The directory to output BLOB data files.' />";
    /**
     * Ends with a trailing space, which is carried into any text this constant is joined into.
     */
    public static final String FEED_INPUT = "<input name=feed desc='The URL to the source feed.' required=true/> ";
    /**
     * The wildcard name '*' is paired with a description saying the outputs depend on the query.
     */
    public static final String ALL_OUTPUT = "<output name='*' desc='Output varies based upon the query.' />";
    public static final String ISSCHEMA_OUTPUT = "<output name='@isschema' desc='Indicates whether it is a schema item.' />";
    public static final String ISNONQUERY_OUTPUT = "<output name='@isnonquery' desc='Indicates whether it is a schema item.' />";
    public static final String NEXT_ROWS_OUTPUT = "<output name='rows@next' desc='A marker for the next set of rows for the query.' />";
    public static final String MYSQLBLOB_OUTPUT = "<output name='mysqlblob:*' desc='The path of blob data file.' />";
    public static final String SP_OUTPUT = "<output name='*' desc='Output varies based upon the stored procedure.' />";
    public static final String ISRESULTITEM_OUTPUT = "<output name='isresultitem' desc='Output was the result of a return value from the procedure or function.' />";
    public static final String ROWSDELETED_OUTPUT = "<output name='rowsdeleted' desc='The number of rows deleted.' />";
    /**
     * Several outputs share a name such as table, name, schema or catalog and differ only in desc,
     * so anything that reads the name alone cannot tell them apart.
     */
    public static final String DELETE_TABLE_OUTPUT = "<output name='table' desc='The table affected by the delete.' />";
    public static final String ROWSINSERTED_OUTPUT = "<output name='rowsinserted' desc='The number of rows inserted.' />";
    public static final String INSERT_TABLE_OUTPUT = "<output name='table' desc='The table affected by the insert.' />";
    public static final String AFFECTEDROWS_OUTPUT = "<output name='affectedrows' desc='The number of rows updated.' />";
    public static final String UPDATE_TABLE_OUTPUT = "<output name='table' desc='The table affected by the update.' />";
    public static final String CATALOG_OUTPUT = "<output name='catalog' desc='The catalog to which the table belongs.' />";
    public static final String SCHEMA_OUTPUT = "<output name='schema' desc='The schema to which the table belongs.' />";
    public static final String NAME_OUTPUT = "<output name='name' desc='The name of the table.' />";
    public static final String COLUMNNAME_OUTPUT = "<output name='columnname' desc='The name of the column.' />";
    public static final String ISKEY_OUTPUT = "<output name='iskey' desc='Indicates if the columns ia primary key.' />";
    public static final String DATATYPE_OUTPUT = "<output name='datatype' desc='The data type of the column.' />";
    public static final String NULLABLE_OUTPUT = "<output name='nullable' desc='Indicates if the column can contain a null value.' />";
    public static final String COLUMNSIZE_OUTPUT = "<output name='columnsize' desc='The size of the column.' />";
    public static final String SCALE_OUTPUT = "<output name='scale' desc='The scale of the column.' />";
    public static final String PRECISION_OUTPUT = "<output name='precision' desc='The precision of the column.' />";
    public static final String VIEWNAME_OUTPUT = "<output name='name' desc='The name of the view.' />";
    public static final String VIEW_SCHEMA_OUTPUT = "<output name='schema' desc='The schema to which the view belongs.' />";
    public static final String VIEW_CATALOG_OUTPUT = "<output name='catalog' desc='The catalog to which the view belongs.' />";
    public static final String UPDATEABLE_OUTPUT = "<output name='updateable' desc='The name of the view.' />";
    public static final String DEFINITION_OUTPUT = "<output name='definition' desc='The definition of the view.' />";
    public static final String SP_CATALOG_OUTPUT = "<output name='catalog' desc='The catalog of the stored procedure.' />";
    public static final String SP_SCHEMA_OUTPUT = "<output name='schema' desc='The schema of the stored procedure.' />";
    public static final String SP_NAME_OUTPUT = "<output name='name' desc='The name of the stored procedure.' />";
    public static final String SPNAME_OUTPUT = "<output name='spname' desc='The name of the stored procedure parameter.' />";
    public static final String SPTYPE_OUTPUT = "<output name='sptype' desc='The type of the stored procedure parameter.' />";
    public static final String SPDIRECTION_OUTPUT = "<output name='spdirection' desc='The direction of the stored procedure parameter.' />";
    /**
     * The name uses camel case, connectionId, while connectionIdInput names its input connectionid
     * in lower case.
     */
    public static final String CONNECTIONID_OUTPUT = "<output name='connectionId' desc='The ID of mysql connection.' />";
    
    /**
     * values is inserted raw between the desc attribute and the closing />, so it must already be
     * attribute text. For example "required='true'" gives <input name='database' desc='The
     * database name' required='true' />. Nothing is escaped, and a null argument is inserted as
     * the text null.
     */
    public static String databaseInput(final String values) {
        return "<input name='database' desc='The database name' " + values + " />";
    }
    
    /**
     * Works like databaseInput: the argument is raw attribute text, while the description itself
     * stays fixed as The connection id.
     */
    public static String connectionIdInput(final String desc) {
        return "<input name='connectionid' desc='The connection id' " + desc + " />";
    }
}
