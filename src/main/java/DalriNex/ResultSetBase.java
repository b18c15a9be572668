package DalriNex;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

import org.h2.tools.SimpleResultSet;

//#############################################################################
//#                                                                           #
//#                        class ResultSetBase                                #
//#                                                                           #
//#############################################################################

/**
 * Base class for result sets built from a list of rows (the JDBC side is H2's in-memory SimpleResultSet: the
 * columns added with addColumn are read from the rows by name when the set is first read).
 */
public class ResultSetBase extends SimpleResultSet {

    //=======================================================================
    // instance fields
    //=======================================================================
    /**
	 * The rows of this dataset.
	 */
	protected List<SchemaRow> rows;

	/**
	 * The position of the current record in the dataset.
	 */
	protected int currentRow = -1;

	protected int fetchPosition = -1;

    protected Connection2 connection;

    /**
     * Information about the columns in the dataset.
     */
	protected SchemaBuilder metaData = null;

	/**
	 * Hash table to map column names to dataset positions.
	 */
	protected Hashtable<String,Integer> columnIndexes = null;

	/**
	 * Contains the number of records affected, or -1.
	 */
	protected int recordsAffected = -1;

	protected StatementExecutor session;


    //=======================================================================
    // main public methods
    //=======================================================================

	/**
	 * Converts a result set column name to a valid tag name.
	 */
	protected String resolveName(String name){
        return metaData.resolveAlias(name);
    }

    /**
     * Keys are lowercased, so lookups must lowercase the name. Values are 1-based JDBC column
     * indexes.
     */
    protected void buildColumnIndex() throws SQLException {
        // Rebuild the column name hashtable
        columnIndexes = new Hashtable<>();
		ResultSetMetaData jmd = (ResultSetMetaData) metaData;

        for (int i = 1; i <= jmd.getColumnCount(); i++) {
            columnIndexes.put(jmd.getColumnName(i).toLowerCase(), i);
        }

    }

    protected int getRowCount()
	{
		// A null row list counts as empty.
		return rows == null ? 0 : rows.size();
	}
	public void close() {
		super.close();
    }

	private boolean loaded = false;

	/** The rows stay in memory, so the set is scrollable (beforeFirst) and its columns stay readable at the end. */
	public ResultSetBase() {
		setAutoClose(false);
	}

	/** On the first read, the values of the rows under the column names, as objects of the column types. */
	public boolean next() throws SQLException {
		if (!loaded && rows != null) {
			loaded = true;
			for (SchemaRow row : rows) {
				Object[] values = new Object[getColumnCount()];
				for (int i = 0; i < values.length; i++)
					values[i] = toValue(row.get(getColumnName(i + 1)), getColumnType(i + 1));
				addRow(values);
			}
		}
		return super.next();
	}

	/** The columns of meta and the values under their names of the remaining rows of rs. */
	protected void copyRows(java.sql.ResultSet rs, ResultSetMetaData meta) throws SQLException {
		for (int i = 1; i <= meta.getColumnCount(); i++)
			addColumn(meta.getColumnLabel(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
		while (rs.next()) {
			Object[] values = new Object[meta.getColumnCount()];
			for (int i = 0; i < values.length; i++)
				values[i] = rs.getObject(meta.getColumnLabel(i + 1));
			addRow(values);
		}
	}

	/** The java.sql.Types code of a script type (int, long, datetime, ...). */
	protected static int toSqlType(String type) {
		Class<?> c = TypeResolver.resolveClass(type);
		return c == Integer.class ? Types.INTEGER : c == Long.class ? Types.BIGINT : c == Double.class ? Types.DOUBLE
			: c == BigDecimal.class ? Types.DECIMAL : c == Boolean.class ? Types.BOOLEAN : c == Timestamp.class ? Types.TIMESTAMP
			: c == byte[].class ? Types.VARBINARY : Types.VARCHAR;
	}

	protected static Object toValue(String value, int sqlType) {
		// An empty string becomes null for every type except VARCHAR, where it stays "".
		if (value == null || (value.isEmpty() && sqlType != Types.VARCHAR))
			return null;
		switch (sqlType) {
			// Numbers are trimmed first, so " 12 " parses. Malformed numbers throw
			// NumberFormatException.
			case Types.INTEGER: return Integer.valueOf(value.trim());
			case Types.BIGINT: return Long.valueOf(value.trim());
			case Types.DOUBLE: return Double.valueOf(value.trim());
			case Types.DECIMAL: return new BigDecimal(value.trim());
			case Types.BOOLEAN: return StringUtil.parseBool(value, false);
			case Types.TIMESTAMP:
				try { return Timestamp.valueOf(value); } // the SQL form yyyy-mm-dd hh:mm:ss[.f]
				catch (IllegalArgumentException e) { return new Timestamp(DateUtil.parseDate(value).getTime()); }
			case Types.VARBINARY: return Encoding.decodeBase64(value.getBytes());
			default: return value;
		}
	}

    /**
     * Always false, so this class never advances by itself.
     */
    protected boolean moveNext() throws Exception {
		return false;
    }

	public int getRecordsAffected()
	{
		return recordsAffected;
	}
}
