/*
 * Keeps a process-wide registry of connections keyed by id, and turns query results into records
 * on a request context. Every instance shares the static connections table; connectionsLock guards
 * lookups and the check-and-insert steps, while opening and closing run outside it. The request's
 * "connectionid" parameter selects a registered connection, addConnection builds, registers and
 * opens one, and removeConnection unregisters and then closes it. qualifyName builds
 * backtick-quoted dotted names from a schema and table, and writeResult writes a non-query record,
 * an error record, or schema records followed by data records.
 */
package DalriNex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ConnectionManager {
	protected static final int OPEN_MODE = 4;
	protected static final int CLOSE_MODE = 5;
	/**
	 * Static, so a registration made through one ConnectionManager is visible to every other
	 * instance.
	 */
	private static Hashtable<String, ConnectionSettings> connections = new Hashtable<String, ConnectionSettings>();
	/**
	 * Makes compound steps atomic, such as the duplicate check followed by put, which Hashtable's
	 * per-call locking alone would not.
	 */
	private static Object connectionsLock = new Object();
	protected boolean readOnly;

	protected ConnectionManager(boolean readOnly) {
		this.readOnly = readOnly;
	}

	ConnectionSettings getConnection(RequestContext ctx)
			throws DataException {
		String connectionId = ctx.getParam("connectionid");
		ConnectionSettings conn = null;

		synchronized (connectionsLock) {
			// A missing connectionid parameter skips the lookup, leaving conn null so the error
			// below says the id is required.
			if (connectionId != null) {
				conn = connections.get(connectionId);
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
		// Built before the lock is taken, so a slow build does not block other lookups; on a
		// duplicate id this connection is dropped unopened.
		ConnectionSettings conn = ConnectionBuilder
				.buildConnection(ctx);
		synchronized (connectionsLock) {
			if (connections.containsKey(connectionId)) {
				throw new DataException("Connect",
						"The connection id '" + connectionId
								+ "' exists already.");
			}
			connections.put(connectionId, conn);
		}
		// Opened after the lock is released; if open fails, the entry is removed so the id can be
		// added again, and the same exception is rethrown.
		try {
			conn.open();
		} catch (DataException ex) {
			connections.remove(connectionId);
			throw ex;
		}
	}

	void removeConnection(String connectionId) throws DataException {
		ConnectionSettings conn = null;
		// Check, lookup and removal share one lock, so two removals of the same id cannot both get
		// the connection; close runs after release.
		synchronized (connectionsLock) {
			if (!connections.containsKey(connectionId))
				throw new DataException("Connect", "The connection id '"
						+ connectionId + "' doesn't exist.");
			conn = connections.get(connectionId);
			connections.remove(connectionId);
		}
		if (conn != null)
			conn.close();
	}

	/**
	 * Example: schema "db" and table "s.t" give "`db`.`s`.`t`"; an empty or null schema is
	 * dropped, so table "t" alone gives "`t`".
	 */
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
			// Wrapping is skipped only when the trimmed id both starts and ends with a backtick,
			// so "`a" becomes "``a`".
			if ((!id.startsWith("`")) || (!id.endsWith("`"))) {
				id = "`" + id + "`";
			}
		}
		return id;
	}

	protected static String[] splitName(String tableName) {
		// Splits at the first dot only, and only when it is past position 0: "a.b.c" gives "a" and
		// "b.c", while ".t" stays one part.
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
		// Only a QueryResult2 produces output; any other result object leaves the context
		// unchanged. Each record is closed by nextRecord.
		if ((result instanceof QueryResult2)) {
			QueryResult2 qr = (QueryResult2) result;

			if (qr.isOkResult()) {
				ctx.putValue("@isnonquery", "true");
				ctx.putValue("AffectedRows", qr.getValueByName("AffectedRows"));
				ctx.putValue("LastInsertId", qr.getValueByName("LastInsertId"));
				ctx.nextRecord();
			} else if (qr.isErrorResult()) {
				ctx.putValue("@iserror", "true");
				ctx.putValue("ErrorCode", qr.getValueByName("ErrorCode"));
				ctx.putValue("ErrorMessage", qr.getValueByName("ErrorMessage"));
				ctx.nextRecord();
			} else {
				int columns = qr.getColumnCount();
				HashMap<Object, Integer> columnIndices = new HashMap<Object, Integer>();

				// one schema row per column first, then the data rows
				for (int i = 0; i < columns; i++) {
					ColumnDefinition col = qr.getColumn(i);
					ctx.putValue("@isschema", "true");
					String columnName = col.getName();
					String systemColumnName = col.getOriginalName();

					ctx.putValue("ColumnName", columnName);
					ctx.putValue("IsKey", col.isPrimaryKey() ? "true" : "false");
					int length = col.getDisplayLength();
					int precision = col.getDecimals();
					short dataType = col.getType();
					// Float and double columns whose decimals are not below the display length get
					// half that length as scale: length 12 with decimals 31 gives NumericScale 6.
					if (((dataType == MysqlPackets.TYPE_FLOAT) || (dataType == MysqlPackets.TYPE_DOUBLE))
							&& (precision >= length)) {
						precision = length / 2;
					}
					ctx.putValue("NumericScale", precision + "");
					ctx.putValue("ColumnSize", length + "");
					ctx.putValue("SystemDataType", col.getDefaultValue());
					ctx
							.putValue("Description",
									"This field is dynamic and maps to the table column with the same name");

					ctx.putValue("IsAutoIncrement",
							col.isAutoIncrement() ? "true" : "false");
					ctx.putValue("table_cat", col.getCatalog());
					ctx.putValue("table_schem", "");
					ctx.putValue("BaseCatalogName", col.getCatalog());
					ctx.putValue("BaseSchemaName", "");
					ctx.putValue("BaseTableName", col.getOriginalTable());
					ctx.putValue("BaseColumnName", systemColumnName);
					ctx.putValue("TableName", col.getTable());
					ctx.nextRecord();

					// Keyed by lower-cased name, so names differing only in case map to the later
					// column's index.
					columnIndices.put(columnName.toLowerCase(), Integer
							.valueOf(i));
				}

				// One SchemaRow is reused for every data row: it is marked complete once, then
				// each row replaces its index map and values before nextRecord emits it.
				SchemaRow schemaRow = ctx.getSchema();
				schemaRow.setComplete(true);
				while (qr.readRow()) {
					Vector values = new Vector();

					for (int i = 0; i < columns; i++) {
						// Cells are stored in column order, so the positions recorded in
						// columnIndices find them by name.
						values.add(qr.getStringAt(i));
					}
					schemaRow.setIndex(columnIndices);
					schemaRow.setValues(values);
					ctx.nextRecord();
				}
			}
		}
	}
}
