/*
 * Answers metadata lookups on a protocol session by opening a Connection2 through MetadataSession
 * and rewriting its schema rows into MySQL-style columns such as FIELD, TYPE, NULL and KEY. Each
 * lookup method first calls openMetaData with the schema and mask, then walks the returned rows.
 * Any exception along the way is rethrown as a SqlException with code 2 and its description.
 * onFailure resets the shared session after notifying the server.
 */
package DalriNex;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class MySqlMetadata extends ProtocolSession {

    /**
     * One session serves every lookup on this connection until onFailure resets it.
     */
    private MetadataSession session = new MetadataSession();

    public MySqlMetadata(ServerConnection protocolServer, Socket socket, String gatewayId) {
        super(protocolServer, socket, gatewayId);
    }

    public Vector getTables(String schema, String mask) throws SqlException {
        try {
            Connection2 metaData = this.openMetaData(schema, mask);
            Vector tables = new Vector();

            for(SchemaRow row : metaData.getTables(null)) {
                String type = row.get("type");
                // Any type other than VIEW, including a missing one, is reported as BASE TABLE.
                if(type != null && type.equalsIgnoreCase("VIEW")) {
                    row.setValue("TABLE_TYPE", "VIEW");
                } else {
                    row.setValue("TABLE_TYPE", "BASE TABLE");
                }
                tables.add(row);
            }

            return tables;
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
    }

    public Vector getTableTypes(String schema, String mask, String type) throws SqlException {
        try {
            Connection2 metaData = this.openMetaData(schema, mask);
            Vector tableTypes = new Vector();

            // The type argument is passed straight to getViews, and the rows are returned
            // unchanged.
            for(SchemaRow row : metaData.getViews(type)) {
                tableTypes.add(row);
            }

            return tableTypes;
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
    }

    public Vector getColumns(String schema, String table, String mask) throws SqlException {
        try {
            Connection2 metaData = this.openMetaData(schema, mask);
            List cols = metaData.getColumns(table, SchemaType.Kind.ADO_NET_SCHEMA);
            Vector columns = new Vector();
            Iterator it = cols.iterator();

            while(it.hasNext()) {
                SchemaRow row = (SchemaRow)it.next();
                String name = row.get("ColumnName");
                // Rows without a column name are skipped.
                if(!StringUtil.isEmpty(name)) {
                    String type = row.get("DataType");
                    // 2000 and true are the fallbacks handed to StringUtil for size, nullability
                    // and key status.
                    int size = StringUtil.parseInt(row.get("ColumnSize"), 2000);
                    boolean nullable = StringUtil.parseBool(row.get("IsNullable"), true);
                    boolean primaryKey = StringUtil.parseBool(row.get("IsKey"), true);
                    // The source row is changed in place and returned, keeping its original
                    // columns next to the added MySQL-style ones.
                    row.setValue("FIELD", name);
                    row.setValue("TYPE", FieldTypes.columnType(type, size, Boolean.valueOf(true)));
                    row.setValue("NULL", nullable?"YES":"NO");
                    row.setValue("KEY", primaryKey?"PRI":"NO");
                    row.setValue("DEFAULT", "NULL");
                    row.setValue("EXTRA", "");
                    row.setValue("PRIVILEGES", "select,insert,update,references");
                    row.setValue("COMMENT", "");
                    row.setValue("COLUMNSIZE", size + "");
                    columns.add(row);
                }
            }

            return columns;
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
    }

    public Vector getIndexInfo(String schema, String table, String mask) throws SqlException {
        try {
            Connection2 metaData = this.openMetaData(schema, mask);
            List cols = metaData.getColumns(table, SchemaType.Kind.ADO_NET_SCHEMA);
            Vector indexes = new Vector();
            int ordinal = 0;
            Iterator it = cols.iterator();

            while(it.hasNext()) {
                SchemaRow row = (SchemaRow)it.next();
                String name = row.get("ColumnName");
                if(!StringUtil.isEmpty(name)) {
                    boolean primaryKey = StringUtil.parseBool(row.get("IsKey"), true);
                    // Only key columns produce index rows, and ordinal counts only those, so key
                    // columns id and code get SEQ_IN_INDEX 1 and 2 whatever their position in the
                    // table.
                    if(primaryKey) {
                        boolean unique = StringUtil.parseBool(row.get("IsUnique"), true);
                        SchemaRow index = ItemFactory.createItem();
                        index.setValue("TABLE", row.get("TableName"));
                        index.setValue("NON_UNIQUE", unique?"0":"1");
                        // The key name carries the _UNIQUE suffix whether or not the column is
                        // unique.
                        index.setValue("KEY_NAME", name + "_UNIQUE");
                        index.setValue("SEQ_IN_INDEX", ++ordinal + "");
                        index.setValue("COLUMN_NAME", name);
                        index.setValue("NULL", "");
                        index.setValue("INDEX_TYPE", "BTREE");
                        index.setValue("COMMENT", "");
                        index.setValue("INDEX_COMMENT", "");
                        indexes.add(index);
                    }
                }
            }

            return indexes;
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
    }

    /** The database of the logged-in user with the given name, or null. */
    public SchemaDatabase getDatabase(String name) throws DataException {
        UserPrivilege user = this.getCurrentUser();
        // Matching ignores case. A null current user finds nothing, and so does a null name, since
        // equalsIgnoreCase(null) is false.
        for(int i = 0; user != null && i < user.getDatabaseCount(); i++) {
            if(user.getDatabase(i).getName().equalsIgnoreCase(name)) {
                return user.getDatabase(i);
            }
        }
        return null;
    }

    public Connection2 openMetaData(String schema, String mask) throws SqlException {
        try {
            return this.session.open(schema, mask);
        } catch (DataException ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
    }

    @Override
    public void onHandshakeMessage(int gatewayId, String package_) {
        this.server.notifySessionEvent((Object) this.getSessionId(), gatewayId, package_);
    }

    @Override
    public void onFailure(int gatewayId, String package_) {
        // The server is notified before the session is reset, in the same way as in
        // onHandshakeMessage.
        this.server.notifySessionEvent((Object) this.getSessionId(), gatewayId, package_);
        this.session.reset();
    }

    @Override
    SchemaQueryBase getCommandParser() {
        return new InformationSchemaProvider(this);
    }

    @Override
    ResultWriter getResultWriter() throws SqlException {
        // Each call builds a new InformationSchemaProvider bound to this session.
        return new SchemaResultWriter(this.getCommandParser());
    }
}
