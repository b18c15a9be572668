/*
 * Central store of user-facing error text. Fixed messages sit in public static String fields that
 * the static initializer fills, and parameterized messages come from static methods that splice a
 * value into a template. Most builders replace a null argument with an empty string;
 * privilegeExistsMessage and dataTypeNameNotSupportedMessage do not, so string concatenation puts
 * the text "null" there. The class keeps no other state, but its fields are not final, so code in
 * the same package can reassign them.
 */
package DalriNex;

class ErrorMessages2
{
    /**
     * Each field below stays null until the static block at the end of the class runs; reading any
     * of them triggers class initialization first, so readers always see the assigned text.
     */
    public static String VariableNameEmpty;
    public static String UnknownCommand;
    public static String ConnectionNotOpen;
    public static String DatabaseNameEmpty;
    public static String ConnectionStringEmpty;
    public static String ProviderPrefixEmpty;
    public static String ConnectionNull;
    public static String PropertyBagNull;
    public static String SqlTextNull;
    public static String ProcedureNameNull;
    public static String FunctionNameNull;
    public static String ParametersNull;
    public static String SchemaDatabaseNull;
    public static String NoDatabaseSelected;
    public static String DatabaseChanged;
    public static String NoPreparedStatement;
    public static String ProcedureParamsNotNamed;
    public static String ParamTypeInvalid;
    public static String ParamCountInvalid;
    public static String HandshakeRequired;
    public static String ColumnIndexNonQuery;
    public static String StatementNotPrepared;
    public static String NoCurrentRow;
    public static String InvalidRowPacket;
    public static String InvalidColumnCount;
    public static String InvalidPacketHeader;
    public static String InvalidPacketSize;
    public static String InvalidHandshakeAuthPacket;
    public static String ProtocolVersionTooLow;
    public static String UnsupportedProtocolVersion;
    public static String InvalidAuthSwitchPacket;
    public static String ExpectEofPacket;
    public static String InvalidServerResponse;
    public static String NoExpectedResponse;
    public static String HandshakeInitError;
    public static String EofPacketError;
    public static String FieldPacketError;
    public static String DataPacketError;
    public static String ResultSetHeaderError;
    public static String CannotListFields;
    public static String OperationTimeout;
    public static String EmptyStatement;
    public static String SyntaxError;
    public static String PrimaryKeyCriteria;
    public static String LikeOrWhereMissing;
    public static String FromClauseMissing;
    public static String InputParamCountMismatch;
    public static String NoProcedureOrFunction;
    public static String DataPacketNull;
    public static String CannotReadStream;
    public static String CannotWriteStream;
    public static String NoParserOrStatement;
    public static String StreamModeExpected;
    
    public static String databaseExistsMessage(final String database) {
        // Example: "shop" gives The database 'shop' already exists., and null gives empty quotes.
        return "The database '" + ((database == null) ? "" : database) + "' already exists.";
    }
    
    public static String privilegeExistsMessage(final String database) {
        return "A privilege for the database '" + database + "' already exists.";
    }
    
    /**
     * Example: null gives Unknown database '' with no trailing period, unlike
     * databaseExistsMessage.
     */
    public static String unknownDatabaseMessage(final String database) {
        return "Unknown database '" + ((database == null) ? "" : database) + "'";
    }
    
    public static String unknownProcedureMessage(final String procedure) {
        return "Unknown store procedure '" + ((procedure == null) ? "" : procedure) + "'";
    }
    
    public static String packetNotSupportedMessage(final String packetName) {
        return "The packet '" + ((packetName == null) ? "" : packetName) + "' is not supported.";
    }
    
    /**
     * The int is printed in decimal, so 3 gives The command '3' is not supported.
     */
    public static String commandNotSupportedMessage(final int command) {
        return "The command '" + command + "' is not supported.";
    }
    
    public static String functionNotSupportedMessage(final String functionName) {
        return "The function '" + ((functionName == null) ? "" : functionName) + "' is not supported.";
    }
    
    /**
     * The SQL is embedded verbatim, including any quotes it contains, with no escaping or
     * truncation.
     */
    public static String sqlNotSupportedMessage(final String sql) {
        return "The SQL statement '" + ((sql == null) ? "" : sql) + "' is not supported.";
    }
    
    public static String dataTypeNotSupportedMessage(final int dataType) {
        return "The data type '" + dataType + "' is not supported.";
    }
    
    public static String dataTypeNameNotSupportedMessage(final String dataTypeName) {
        return "The data type '" + dataTypeName + "' is not supported.";
    }
    
    /**
     * The keyword is quoted exactly as given; its case is not changed.
     */
    public static String unrecognizedKeywordMessage(final String keyword) {
        return "Unrecognized keyword: '" + ((keyword == null) ? "" : keyword) + "'.";
    }
    
    public static String unrecognizedTypeNameMessage(final String typeName) {
        return "Unrecognized type name: '" + ((typeName == null) ? "" : typeName) + "'.";
    }
    
    public static String variableNotFoundMessage(final String identifier) {
        return "The variable '" + ((identifier == null) ? "" : identifier) + "' cannot be found.";
    }
    
    public static String tableNotFoundMessage(final String tableName) {
        return "The table '" + ((tableName == null) ? "" : tableName) + "' cannot be found.";
    }
    
    /**
     * Parameters come table first, then column, but the text names the column first. For example
     * ("t", "c") gives The column ' c' cannot be found in table 't'.
     */
    public static String columnNotInTableMessage(final String tableName, final String colName) {
        return "The column ' " + ((colName == null) ? "" : colName) + "' cannot be found in table '" + ((tableName == null) ? "" : tableName) + "'.";
    }
    
    public static String parameterMissingMessage(final String name) {
        // Example: "id" gives The parameter 'id' is missed.
        return "The parameter '" + ((name == null) ? "" : name) + "' is missed.";
    }
    
    public static String columnNotInResultMessage(final String name) {
        // Example: "c" gives The column ' c' cannot be found in result., with the same space after
        // the opening quote as columnNotInTableMessage.
        return "The column ' " + ((name == null) ? "" : name) + "' cannot be found in result.";
    }
    
    public static String sqlSyntaxMessage(final String sql) {
        // DriverInfo.PRODUCT_NAME is read on every call and placed in the middle of the sentence.
        return "There is an error in the SQL syntax; check the manual that corresponds to your " + DriverInfo.PRODUCT_NAME + " for the right syntax for SQL '" + ((sql == null) ? "" : sql) + "'.";
    }
    
    /**
     * Negative indexes print with their sign, so -1 gives The index '-1' is out of range.
     */
    public static String indexOutOfRangeMessage(final int index) {
        return "The index '" + index + "' is out of range.";
    }
    
    public static String operationDeniedMessage(final String operName) {
        // A null operation name gives The operation '' is denied by server.
        return "The operation '" + ((operName == null) ? "" : operName) + "' is denied by server.";
    }
    
    /**
     * A null host becomes %, and a non-null server string is appended right after the final period
     * with no separator. Example: (null, "app", null) gives Access denied for user 'app'@'%'.
     */
    public static String accessDeniedMessage(final String host, final String user, final String server) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Access denied for user '").append((user == null) ? "" : user).append("'@");
        sb.append("'").append((host == null) ? "%" : host).append("'.");
        if (server != null) {
            sb.append(server);
        }
        return sb.toString();
    }
    
    public static String statementFailureMessage(final String sql) {
        // The statement text is embedded unchanged, as in sqlNotSupportedMessage.
        return "Failure executing the SQL statement '" + ((sql == null) ? "" : sql) + "'.";
    }
    
    static {
        ErrorMessages2.VariableNameEmpty = "The variable name cannot be empty.";
        ErrorMessages2.UnknownCommand = "Unknown command.";
        ErrorMessages2.ConnectionNotOpen = "The connection is not open.";
        ErrorMessages2.DatabaseNameEmpty = "The database name cannot be empty.";
        ErrorMessages2.ConnectionStringEmpty = "The connection string cannot be empty.";
        ErrorMessages2.ProviderPrefixEmpty = "The provider prefix cannot be empty.";
        ErrorMessages2.ConnectionNull = "The connection cannot be null.";
        ErrorMessages2.PropertyBagNull = "The property bag cannot be null.";
        ErrorMessages2.SqlTextNull = "The SQL text cannot be null.";
        ErrorMessages2.ProcedureNameNull = "The procedure name cannot be null.";
        ErrorMessages2.FunctionNameNull = "The function name cannot be null.";
        ErrorMessages2.ParametersNull = "The parameters cannot be null.";
        ErrorMessages2.SchemaDatabaseNull = "The schema database cannot be null.";
        ErrorMessages2.NoDatabaseSelected = "No database selected.";
        ErrorMessages2.DatabaseChanged = "Database Changed.";
        ErrorMessages2.NoPreparedStatement = "No prepared SQL statement.";
        // The embedded CR LF pairs make the example show over several lines.
        ErrorMessages2.ProcedureParamsNotNamed = "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)";
        ErrorMessages2.ParamTypeInvalid = "The type of the parameters specified is not valid.";
        ErrorMessages2.ParamCountInvalid = "The number of parameters specified is not valid.";
        ErrorMessages2.HandshakeRequired = "Handshake is necessary for communication.";
        ErrorMessages2.ColumnIndexNonQuery = "The column index is not supported from nonquery result.";
        ErrorMessages2.StatementNotPrepared = "The statement is not prepared.";
        ErrorMessages2.NoCurrentRow = "No current row.";
        ErrorMessages2.InvalidRowPacket = "Invalid row packet.";
        ErrorMessages2.InvalidColumnCount = "Invalid column count.";
        ErrorMessages2.InvalidPacketHeader = "Invalid packet header.";
        ErrorMessages2.InvalidPacketSize = "Invalid packet size.";
        ErrorMessages2.InvalidHandshakeAuthPacket = "Invalid handshake authentication packet.";
        ErrorMessages2.ProtocolVersionTooLow = "The protocol version must greater than 4.1.";
        ErrorMessages2.UnsupportedProtocolVersion = "The driver supports only version 10 of the protocol.";
        ErrorMessages2.InvalidAuthSwitchPacket = "Invalid authentication switch request packet";
        ErrorMessages2.ExpectEofPacket = "Expect an EOF packet.";
        ErrorMessages2.InvalidServerResponse = "Invalid response packet from server.";
        ErrorMessages2.NoExpectedResponse = "No expected response packet from server.";
        ErrorMessages2.HandshakeInitError = "Error creating handshake initialization packet.";
        ErrorMessages2.EofPacketError = "Error creating EOF packet.";
        ErrorMessages2.FieldPacketError = "Error creating field packet.";
        ErrorMessages2.DataPacketError = "Error creating data packet.";
        ErrorMessages2.ResultSetHeaderError = "Error creating result set header packet.";
        // This text has no trailing period, unlike most other fixed texts here.
        ErrorMessages2.CannotListFields = "Cannot list fields for table";
        ErrorMessages2.OperationTimeout = "The operation is timeout.";
        ErrorMessages2.EmptyStatement = "Empty statement.";
        ErrorMessages2.SyntaxError = "Syntax error.";
        ErrorMessages2.PrimaryKeyCriteria = "The primary key must be the only criteria of SQL statement.";
        ErrorMessages2.LikeOrWhereMissing = "LIKE or WHERE clause is missing.";
        ErrorMessages2.FromClauseMissing = "FROM clause is missing.";
        ErrorMessages2.InputParamCountMismatch = "The input parameters count are not matched.";
        ErrorMessages2.NoProcedureOrFunction = "No 'PROCEDURE' or 'FUNCTION' defines.";
        ErrorMessages2.DataPacketNull = "The data packet cannot be null.";
        ErrorMessages2.CannotReadStream = "Cannot read bytes from the stream.";
        ErrorMessages2.CannotWriteStream = "Cannot write bytes to the stream.";
        ErrorMessages2.NoParserOrStatement = "No parser or statement.";
        ErrorMessages2.StreamModeExpected = "The stream mode is expected.";
    }
}
