package DalriNex;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

//#############################################################################
//#                                                                           #
//#                        class ResultSetBase                                #
//#                                                                           #
//#############################################################################

/**
 * Base class for result sets built from a list of rows.
 */
public class ResultSetBase {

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

    protected ConnectionContext connection;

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

    protected void buildColumnIndex() throws SQLException {
        // Rebuild the column name hashtable
        columnIndexes = new Hashtable<>();
		JdbcMetaData jmd = (JdbcMetaData) metaData;

        for (int i = 1; i <= jmd.getColumnCount(); i++) {
            columnIndexes.put(jmd.getColumnName(i).toLowerCase(), i);
        }

    }

    protected int getRowCount()
	{
		return rows == null ? 0 : rows.size();
	}
	protected void close() throws SQLException {

    }

    protected boolean moveNext() throws Exception {
		return false;
    }

	public int getRecordsAffected()
	{
		return recordsAffected;
	}
}
