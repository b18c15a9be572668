package DalriNex;

import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class MySqlMetadata extends ProtocolSession {

    private MetadataSession session = new MetadataSession();

    public MySqlMetadata(ProtocolServer protocolServer, Socket socket, String gatewayId) {
        super(protocolServer, socket, gatewayId);
    }

    public Vector getTables(String schema, String mask) throws SqlException {
        try {
            Connection2 metaData = this.openMetaData(schema, mask);
            Vector tables = new Vector();

            for(ConnectionConfig row : metaData.listTables(null)) {
                String type = row.get("type");
                if(type != null && type.equalsIgnoreCase("VIEW")) {
                    row.set("TABLE_TYPE", "VIEW");
                } else {
                    row.set("TABLE_TYPE", "BASE TABLE");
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

            for(ConnectionConfig row : metaData.listTableTypes(type)) {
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
            List cols = metaData.getSchemaTable(table, SchemaType.Kind.ADO_NET_SCHEMA);
            Vector columns = new Vector();
            Iterator it = cols.iterator();

            while(it.hasNext()) {
                ConnectionConfig row = (ConnectionConfig)it.next();
                String name = row.get("ColumnName");
                if(!StringUtil.isEmpty(name)) {
                    String type = row.get("DataType");
                    int size = StringUtil.toInt(row.get("ColumnSize"), 2000);
                    boolean nullable = StringUtil.toBoolean(row.get("IsNullable"), true);
                    boolean primaryKey = StringUtil.toBoolean(row.get("IsKey"), true);
                    row.set("FIELD", name);
                    row.set("TYPE", MySqlTypeMapper.toColumnType(type, size, Boolean.valueOf(true)));
                    row.set("NULL", nullable?"YES":"NO");
                    row.set("KEY", primaryKey?"PRI":"NO");
                    row.set("DEFAULT", "NULL");
                    row.set("EXTRA", "");
                    row.set("PRIVILEGES", "select,insert,update,references");
                    row.set("COMMENT", "");
                    row.set("COLUMNSIZE", size + "");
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
            List cols = metaData.getSchemaTable(table, SchemaType.Kind.ADO_NET_SCHEMA);
            Vector indexes = new Vector();
            int ordinal = 0;
            Iterator it = cols.iterator();

            while(it.hasNext()) {
                ConnectionConfig row = (ConnectionConfig)it.next();
                String name = row.get("ColumnName");
                if(!StringUtil.isEmpty(name)) {
                    boolean primaryKey = StringUtil.toBoolean(row.get("IsKey"), true);
                    if(primaryKey) {
                        boolean unique = StringUtil.toBoolean(row.get("IsUnique"), true);
                        RowData index = new RowData();
                        index.set("TABLE", row.get("TableName"));
                        index.set("NON_UNIQUE", unique?"0":"1");
                        index.set("KEY_NAME", name + "_UNIQUE");
                        index.set("SEQ_IN_INDEX", ++ordinal + "");
                        index.set("COLUMN_NAME", name);
                        index.set("NULL", "");
                        index.set("INDEX_TYPE", "BTREE");
                        index.set("COMMENT", "");
                        index.set("INDEX_COMMENT", "");
                        indexes.add(index);
                    }
                }
            }

            return indexes;
        } catch (Exception ex) {
            throw new SqlException(2, ExtensionException.describe(ex));
        }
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
        this.server.notifySessionEvent((Object) this.getSessionId(), gatewayId, package_);
        this.session.reset();
    }

    @Override
    SchemaQueryBase getCommandParser() {
        return new InformationSchemaProvider(this);
    }

    @Override
    ResultWriter getResultWriter() throws SqlException {
        return new SchemaResultWriter(this.getCommandParser());
    }
}
