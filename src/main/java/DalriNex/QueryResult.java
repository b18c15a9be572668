package DalriNex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class QueryResult
{
    private Connection connection;
    private ResultSet resultSet;
    private int updateCount;
    private PreparedStatement statement;
    private Vector parameters = new Vector();
    private String databasePath;

    public QueryResult(String s)
        throws ClassNotFoundException, SQLException
    {
        databasePath = s;
        // Loads the SQLite JDBC driver up front, so a missing driver fails here with
        // ClassNotFoundException.
        Class.forName("org.sqlite.JDBC");
    }

    public boolean isClosed()
        throws SQLException
    {
        if(connection == null)
            return true;
        else
            return connection.isClosed();
    }

    public void open()
        throws SQLException
    {
        // Opening an already open connection does nothing; after close() a new connection is made.
        if(!isClosed())
        {
            return;
        } else
        {
            connection = DriverManager.getConnection("jdbc:sqlite:" + databasePath);
            return;
        }
    }

    public void close()
        throws SQLException
    {
        if(resultSet != null)
            resultSet.close();
        if(statement != null)
            statement.close();
        if(connection != null)
            connection.close();
    }

    /**
     * Needs an open connection. Any previous statement and result set are closed and pending
     * parameters dropped.
     */
    public void prepare(String s)
        throws SQLException
    {
        if(resultSet != null)
            resultSet.close();
        if(statement != null)
            statement.close();
        parameters.clear();
        updateCount = -1;
        statement = connection.prepareStatement(s);
    }

    public void executeUpdate()
        throws SQLException
    {
        run(false);
    }

    public void executeQuery()
        throws SQLException
    {
        run(true);
    }

    public void addParameter(Object obj)
    {
        parameters.add(obj);
    }

    public void addParameters(Vector vector)
    {
        parameters.addAll(vector);
    }

    private void run(boolean flag)
        throws SQLException
    {
        int i;
        if(statement == null)
            return;
        // Clears bindings left from an earlier run, so supplying fewer parameters this time leaves
        // no stale values.
        statement.clearParameters();
        if(resultSet != null)
        {
            resultSet.close();
            resultSet = null;
        }
        updateCount = -1;
        i = 1;
        // Parameters are bound by position, list index 0 to JDBC index 1. A null uses type 1111,
        // java.sql.Types.OTHER.
        for(int j = 0; j < parameters.size(); j++)
        {
            Object obj = parameters.get(j);
            if(obj != null)
                statement.setObject(j + 1, obj);
            else
                statement.setNull(j + 1, 1111);
        }

        // Whether a result set or an update count is kept depends only on what execute() reports.
        boolean flag1 = statement.execute();
        try
        {
            if(flag1)
                resultSet = statement.getResultSet();
            else
                updateCount = statement.getUpdateCount();
        }
        catch(SQLException sqlexception) { }
        // Parameters are cleared after each run, so add them again before executing the same
        // statement again.
        parameters.clear();
    }

    public boolean next()
        throws SQLException
    {
        if(resultSet == null)
            return false;
        else
            return resultSet.next();
    }

    public int getColumnCount()
        throws SQLException
    {
        if(resultSet == null)
            throw new SQLException("No result set is currently available.");
        else
            return resultSet.getMetaData().getColumnCount();
    }

    /**
     * Column indexes in this class are zero-based and shifted by one for JDBC.
     */
    public String getColumnName(int i)
        throws SQLException
    {
        if(resultSet == null)
            throw new SQLException("No result set is currently available.");
        else
            return resultSet.getMetaData().getColumnName(i + 1);
    }

    /**
     * After prepare this is -1 until a run reports an update count, and it stays -1 when a run
     * produced a result set.
     */
    public int getUpdateCount()
    {
        return updateCount;
    }

    public Object getValue(int i)
        throws SQLException
    {
        if(resultSet == null)
            throw new SQLException("No result set is currently available.");
        else
            return resultSet.getObject(i + 1);
    }

    public String getString(int i)
        throws SQLException
    {
        if(resultSet == null)
            throw new SQLException("No result set is currently available.");
        else
            return resultSet.getString(i + 1);
    }

    public int getInt(int i)
        throws SQLException
    {
        if(resultSet == null)
            throw new SQLException("No result set is currently available.");
        else
            return resultSet.getInt(i + 1);
    }

    public double getDouble(int i)
        throws SQLException
    {
        if(resultSet == null)
            throw new SQLException("No result set is currently available.");
        else
            return resultSet.getDouble(i + 1);
    }
}
