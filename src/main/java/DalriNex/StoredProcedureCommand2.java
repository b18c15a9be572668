/*
 * Runs a stored procedure. getDescription returns its rsb:info markup, or "" when the command is
 * read-only. execute qualifies the procedure name with the database and maps input parameter names
 * to their positions. It then fetches the procedure's declared parameters and binds each in
 * declaration order as an output, an in-out or an input, by name or else by position. Finally it
 * writes the procedure's result rows and then its returned output values.
 */
package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

public class StoredProcedureCommand2 extends ConnectionManager implements Context {
    public static final String OPEN_INFO_TAG = "<rsb:info desc='Executes a stored procedure in the database.'>";
    public static final String CLOSE_INFO_TAG = "</rsb:info>";
    public static final String CALL = "Call";

    /**
     * Constructor.
     */
    public StoredProcedureCommand2(boolean readOnly) {
        super(readOnly);
    }

    /**
     * Constructor.
     */
    public StoredProcedureCommand2() {
        this(false);
    }

    /**
     * Returns the metadata description of this context.
     */
    public String getDescription() {
        // A read-only instance describes itself with an empty string.
        if (readOnly) {
            return "";
        }
        return OPEN_INFO_TAG + XmlDescriptors.connectionIdInput("required='true'") + XmlDescriptors.databaseInput("") +
                "<input name='sp' desc='The name of the stored procedure.' required=true/>" +
                "<input name='inparam:*' desc='Stored procedure input parameters with a value other than null.' />" +
                "<input name='paramtype:*' desc='The data type of a specified input or output parameter.' values='String,Int,Double,Blob,Datetime' default='String' />" +
                "<input name='outparams' desc='Enter stored procedure output parameters, separated by commas.' />" +
                "<input name='nullparams' desc='Enter stored procedure parameters with a null value, separated by commas .' />" +
                "<input name='pushreturn' desc='Stored procedures can have output paramters and return values which are pushed at the end. You can choose not to see this item.' values='TRUE,FALSE' default='TRUE'/>" +
                "<input name='hasreturnvalue' desc='Does this stored procedures return value?' values='FALSE,TRUE' default='FALSE' />" +
                "<output name='*' desc='Output varies based upon the stored procedure.' />" +
                "<output name='@isschema' desc='Indicates whether it is a schema item.' />" +
                "<output name='isresultitem' desc='Output was the result of a return value from the procedure or function.' />" + CLOSE_INFO_TAG;
    }

    /**
     * Executes query request.
     */
    public void execute(RequestContext ctx) throws DataException {
        String spInfo = ctx.getValue("sp");
        String sp = ConnectionBuilder.extractProcedureName(spInfo);
        String database = ctx.getValue("database");

        sp = qualifyName(database, sp);
        String[] inputParamNames = ConnectionBuilder.getParamNames(ctx);
        String[] inputParamValues = ConnectionBuilder.getParamValues(ctx);

        // The count check runs only when names are given; with no names, the values are bound
        // purely by position below.
        if (inputParamNames.length > 0) {
            if (inputParamNames.length != inputParamValues.length) {
                throw new DataException("Query", "The number of parameter names and values are not match.");
            }
        }

        // Upper-casing param names and build hashtable for lookup
        Hashtable inputParams = null;
        // Keys are upper-cased, and the procedure's names are upper-cased on lookup, so matching
        // ignores case. For a duplicate name the last index wins. The map stays null when no names
        // are given.
        for (int ii = 0; ii < inputParamNames.length; ii++) {
            if (inputParams == null) {
                inputParams = new Hashtable();
            }
            inputParams.put(inputParamNames[ii].toUpperCase(), ii);
        }

        ConnectionSettings conn = getConnection(ctx);
        StatementRunner runner = new StatementRunner(sp, 4, conn);
        // A null parameter list skips binding altogether, and the procedure is called with no
        // parameters.
        Vector sprocParams = conn.getProcedureParams(sp, "PROCEDURE");

        // Bind each parameter of the procedure; a value given by position is the one of the input parameters
        int outputs = 0;
        for (int ii = 0; sprocParams != null && ii < sprocParams.size(); ii++) {
            ParameterInfo spParam = (ParameterInfo) sprocParams.get(ii);
            String sprocParamName = spParam.getName();
            // Pure outputs are registered by name and counted, so the positional index ii -
            // outputs skips them. For example, with [OUT a, IN b, IN c] and values ["x","y"], a is
            // registered, b gets "x" and c gets "y".
            if (spParam.isOutput() && spParam.getDirection() != 3) {
                runner.sendText(sprocParamName);
                outputs++;
                continue;
            }

            // See if we can find this parameter value
            int nindex = -1;
            if (inputParams != null && inputParams.containsKey(sprocParamName.toUpperCase())) {
                nindex = (Integer) inputParams.get(sprocParamName.toUpperCase());
            }
            // A value found by name takes precedence over the positional value.
            if (spParam.isOutput() && (nindex > -1 || ii - outputs < inputParamValues.length)) {
                // An INOUT parameter takes its value as an input does, and is read back as an output
                runner.sendInOut(sprocParamName, inputParamValues[nindex > -1 ? nindex : ii - outputs]);
                continue;
            }
            // A value found by name is sent under the caller's spelling of the name, not the
            // procedure's.
            if (nindex > -1) {
                // We found the parameter value
                runner.sendQuery(inputParamNames[nindex], inputParamValues[nindex]);
            } else if (ii - outputs < inputParamValues.length) {
                // We found the parameter value based upon index
                runner.sendQuery(sprocParamName, inputParamValues[ii - outputs]);
            } else {
                // Report error about missing parameters
                throw new DataException("Query", "The number of parameter names and values do not match.");
            }
        }

        // Any failure while executing or writing results becomes a DataException with the message
        // from ConnectionBuilder.getErrorMessage.
        try {
            writeResult(ctx, runner.executeQuery());
            // after the procedure's own rows, its OUT values (none when the call has run whole)
            writeResult(ctx, runner.executeNext());
        } catch (Exception ex) {
            throw new DataException("Query", ConnectionBuilder.getErrorMessage(ex));
        }
    }
}
