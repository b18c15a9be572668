/*
 * Builds MySQL-style procedure calls. Parameters with type 6 are kept apart as return-value
 * targets, and the rest go to the base executor. Before execution, resolveSql writes three
 * statements into resolvedSql: SET statements that seed INOUT variables, the CALL (or SET var =
 * func) itself, and a SELECT that reads back output variables.
 */
package DalriNex;

import java.util.Vector;

class StoredProcedureCommand extends StatementExecutor {

    private Vector<ParameterInfo> outParams = new Vector<ParameterInfo>();
    
    public StoredProcedureCommand() {
    }

    @Override
    public void addParameter(int paramType, int dataType, String name, String value) {
        // Only the first parameter stored here is used, as the target of SET name = func(...).
        if(paramType == 6){
            outParams.add(new ParameterInfo(paramType, dataType, name, value));
        } else {
            super.addParameter(paramType, dataType, name, value);
        }
    }

    @Override
    public void executeWithResult(QueryResult2 qdb, boolean metaOnly) throws DataException {
        // Builds the statements first, since the base execution works from resolvedSql.
        resolveSql(metaOnly);
        super.executeWithResult(qdb, metaOnly);
    }

    @Override
    protected void resolveSql(boolean metaOnly) throws DataException {
        ConfigValue sb = null;
        ConfigValue rn = null;
        sb = new ConfigValue();
        rn = new ConfigValue();
        sb.set(sqlText.getText());
        rn.set(connection.getCatalog());
        ConfigValue fullname = new ConfigValue();
        // The catalog is prefixed only when the name has no dot and the connection has a catalog.
        // "getTotal" in catalog "shop" becomes the quoted shop name, a dot and the quoted
        // procedure name, while "other.getTotal" is only quoted.
        if (
                sb.lacks(".") && 
                rn.length()>0){
            MysqlPackets.quoteIdentifier(rn);
            fullname.set(rn.getValue());
            fullname.append(".");
        }
        MysqlPackets.quoteIdentifier(sb);
        fullname.append(sb.getValue());
        ParameterInfo pi = null;
        // With no return target the call is CALL name(...). Otherwise it becomes SET
        // target=name(...) and the SELECT begins with the target's name.
        if(outParams.size()>0){
            pi = outParams.get(0);
        }
        sb = new ConfigValue();
        rn = new ConfigValue();
        ConfigValue set = new ConfigValue();
        // a return-value parameter turns the call into SET var = func(...)
        if(pi==null){
            sb.append("CALL ");
            sb.append(fullname.getValue());
            sb.append("(");
        } else {
            sb.append("SET ");
            sb.append(pi.getName());
            sb.append("=");
            sb.append(fullname.getValue());
            sb.append("(");
            rn.append("SELECT ");
            rn.append(pi.getName());
        }
        // Example: input x=5 unquoted and output y give "CALL shop.getTotal(5, @y);" with the
        // names quoted, an empty SET and "SELECT @y;".
        for(int i=0;i<parameters.size();i++){
            ParameterInfo p = parameters.get(i);
            String pName = p.getName();
            if(i>0){
                sb.append(", ");
            }
            if(p.isOutput()){ 
                if(p.getDirection()==3){
                    // an INOUT parameter: its variable takes the value before the call
                    set.append(set.length()==0 ? "SET @" : ", @");
                    set.append(pName + "=" + (p.isQuoted() ? "'" + p.getValue() + "'" : p.getValue()));
                }
                if(rn.length()==0){
                    rn.append("SELECT");
                }
                // Equality with "SELECT" tells the first variable from later ones. Two outputs y
                // and z give "SELECT @y, @z", and a return target r gives "SELECT r, @y".
                rn.append(rn.equalsText("SELECT") ? " @" : ", @");
                rn.append(pName);
                sb.append("@");
                sb.append(pName);
            } else if(p.isQuoted()){
                sb.append("'");
                sb.append(p.getValue());
                sb.append("'");
            } else {
                sb.append(p.getValue());
            }
        }
        sb.append(");");
        if(rn.length()>0){
            rn.append(";");
        }
        // Three entries are always added, in execution order. The first and last are empty when
        // there are no INOUT parameters and no outputs or return target.
        resolvedSql.clear();
        resolvedSql.add(set.getValue());
        resolvedSql.add(sb.getValue());
        resolvedSql.add(rn.getValue());
    }

    private ParameterInfo findParameter(String name) {
        for(int i=0;i<parameters.size();i++){
            ParameterInfo p = parameters.get(i);
            if(p.matches(name)){
                return p;
            }
        }
        return null;
    }
    
}
