package DalriNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ConnectionManager {
	protected static final int OPEN_MODE = 4;
	protected static final int CLOSE_MODE = 5;
	private static Hashtable<String, MySqlConnectionSettings> connections = new Hashtable<String, MySqlConnectionSettings>();
	private static Object connectionsLock = new Object();
	protected boolean readOnly;

	protected ConnectionManager(boolean readOnly) {
		this.readOnly = readOnly;
	}

	MySqlConnectionSettings getConnection(RequestContext ctx)
			throws DataException {
		String connectionId = ctx.getParam("connectionid");
		MySqlConnectionSettings conn = null;

		synchronized (connectionsLock) {
			if (connectionId != null) {
				conn = (MySqlConnectionSettings) connections.get(connectionId);
			}

		}

		if (conn == null) {
			throw new DataException("Connect", "The connection id "
					+ ((connectionId != null) ? "'" + connectionId + "' doesn't exist."
							: "is required."));
		}
		return conn;
	}

	void addConnection(RequestContext ctx, String connectionId)
			throws DataException {
		MySqlConnectionSettings conn = ConnectionBuilder
				.buildConnection(ctx);
		synchronized (connectionsLock) {
			if (connections.containsKey(connectionId)) {
				throw new DataException("Connect",
						"The connection id '" + connectionId
								+ "' exists already.");
			}
			connections.put(connectionId, conn);
		}
		conn.open();
	}

	void removeConnection(String connectionId) throws DataException {
		MySqlConnectionSettings conn = null;
		synchronized (connectionsLock) {
			if (!connections.containsKey(connectionId))
				throw new DataException("Connect", "The connection id '"
						+ connectionId + "' doesn't exist.");
			conn = (MySqlConnectionSettings) connections.get(connectionId);
			connections.remove(connectionId);
		}
		if (conn != null)
			conn.close();
	}

	protected static String qualifyName(String schema, String table) {
		ArrayList<String> parts = new ArrayList<String>();

		if ((schema != null) && (schema.length() > 0)) {
			parts.add(schema);
		}
		if (table != null) {
			String[] tableNames = splitName(table);
			for (String tableName : tableNames) {
				parts.add(tableName);
			}
		}
		StringBuilder fqn = new StringBuilder();
		for (String part : parts) {
			if (fqn.length() > 0) {
				fqn.append(".");
			}
			fqn.append(quoteIdentifier(part));
		}
		return fqn.toString();
	}

	protected static String quoteIdentifier(String id) {
		if (id != null) {
			id = id.trim();
			if ((!id.startsWith("`")) || (!id.endsWith("`"))) {
				id = "`" + id + "`";
			}
		}
		return id;
	}

	protected static String[] splitName(String tableName) {
		int index = tableName.indexOf(".");

		String[] name = null;
		if (index > 0) {
			name = new String[2];
			name[0] = tableName.substring(0, index).trim();
			name[1] = tableName.substring(index + 1).trim();
		} else {
			name = new String[1];
			name[0] = tableName;
		}
		return name;
	}

	protected void writeResult(RequestContext ctx, Object result)
			throws DataException {
		if ((result instanceof QueryResult2)) {
			QueryResult2 qr = (QueryResult2) result;

			if (qr.isOkResult()) {
				ctx.setValue("@isnonquery", "true");
				ctx.setValue("AffectedRows", qr.getValueByName("AffectedRows"));
				ctx.setValue("LastInsertId", qr.getValueByName("LastInsertId"));
				ctx.endRow();
			} else if (qr.isErrorResult()) {
				ctx.setValue("@iserror", "true");
				ctx.setValue("ErrorCode", qr.getValueByName("ErrorCode"));
				ctx.setValue("ErrorMessage", qr.getValueByName("ErrorMessage"));
				ctx.endRow();
			} else {
				int columns = qr.getColumnCount();
				HashMap<Object, Integer> columnIndices = new HashMap<Object, Integer>();

				// one schema row per column first, then the data rows
				for (int i = 0; i < columns; i++) {
					ColumnDefinition col = qr.getColumn(i);
					ctx.setValue("@isschema", "true");
					String columnName = col.getName();
					String systemColumnName = col.getOriginalName();

					ctx.setValue("ColumnName", columnName);
					ctx.setValue("IsKey", col.isPrimaryKey() ? "true" : "false");
					int length = col.getDisplayLength();
					int precision = col.getDecimals();
					short dataType = col.getRawType();
					if (((dataType == 4) || (dataType == 5))
							&& (precision >= length)) {
						precision = length / 2;
					}
					ctx.setValue("NumericScale", precision + "");
					ctx.setValue("ColumnSize", length + "");
					ctx.setValue("SystemDataType", col.getDefaultValue());
					ctx
							.setValue("Description",
									"This field is dynamic and maps to the table column with the same name");

					ctx.setValue("IsAutoIncrement",
							col.isAutoIncrement() ? "true" : "false");
					ctx.setValue("table_cat", col.getCatalog());
					ctx.setValue("table_schem", "");
					ctx.setValue("BaseCatalogName", col.getCatalog());
					ctx.setValue("BaseSchemaName", "");
					ctx.setValue("BaseTableName", col.getOriginalTable());
					ctx.setValue("BaseColumnName", systemColumnName);
					ctx.setValue("TableName", col.getTable());
					ctx.endRow();

					columnIndices.put(columnName.toLowerCase(), Integer
							.valueOf(i));
				}

				SchemaRow schemaRow = ctx.getSchema();
				schemaRow.setComplete(true);
				while (qr.readRow()) {
					Vector values = new Vector();

					for (int i = 0; i < columns; i++) {
						values.add(qr.getStringAt(i));
					}
					schemaRow.setIndex(columnIndices);
					schemaRow.setValues(values);
					ctx.endRow();
				}
			}
		}
	}
}
