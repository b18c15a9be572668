/*
 * Chooses at runtime between JDBC4-specific driver classes and plain in-package implementations.
 * It then builds connections, statements, result sets and result descriptions from whichever
 * applies. ensureConstructorsLoaded probes the JDBC API, caches constructors found by reflection
 * in static fields, and returns the flag that each factory method branches on. Every factory
 * method calls it first, so callers need no setup call, but calling setJdbc4Available(true)
 * beforehand skips the NClob probe. Reflection and constructor failures are rethrown as
 * SqlStateException with the original exception's message.
 */
package DalriNex;

import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

public class DriverObjectFactory {

	/**
	 * Reflective constructors cached by ensureConstructorsLoaded. The JDBC4 branch fills every
	 * field except plainConnectionCtor, and the other branch fills only plainConnectionCtor.
	 */
	private static Constructor<?> plainConnectionCtor = null;
	private static Constructor<?> jdbc4ConnectionCtor = null;
	private static Constructor<?> emptyResultSetCtor = null;
	private static Constructor<?> emptyResultSetSizedCtor = null;
	private static Constructor<?> cacheResultSetCtor = null;
	private static Constructor<?> proxyResultSetCtor = null;
	private static Constructor<?> preparedStatementCtor = null;
	private static Constructor<?> callableStatementCtor = null;
	private static Constructor<?> descriptionListCtor = null;
	private static Constructor<?> descriptionArrayCtor = null;
	private static Constructor<?> queryResultFlagCtor = null;
	private static Constructor<?> queryResultCtor = null;
	private static Constructor<?> queryResultListCtor = null;
	private static Constructor<?> statementCtor = null;

	/**
	 * Shared flag. It can be set by callers or by the NClob probe, and it is cleared again if any
	 * JDBC4 class or constructor lookup fails.
	 */
	private static boolean jdbc4Available = false;

	/**
	 * This affects class loading only before a connection constructor is cached. After that, the
	 * value is returned unchanged by ensureConstructorsLoaded and decides the branch each factory
	 * method takes.
	 */
	public static void setJdbc4Available(boolean val) {
		jdbc4Available = val;
	}

	public static boolean ensureConstructorsLoaded() throws SQLException {

		// Loading runs only while neither connection constructor is cached, so once one is cached,
		// later calls just return the flag.
		if(plainConnectionCtor == null && jdbc4ConnectionCtor == null) {

			// A true value set by a caller skips the probe; a false value is checked again.
			if(!jdbc4Available) {
				try {
					// java.sql.NClob exists only from JDBC 4.0 on, so finding it marks the JDBC4
					// API as present.
					Class.forName("java.sql" + ".NClob");
					// the JDBC4 API is available
					jdbc4Available = true;
				}
				catch (Exception ex) {
					jdbc4Available = false;
				}
			}

			if(jdbc4Available) {
				try {
					// Each class name is built from lowercased and literal string parts inside a
					// jdbc4 package. getConstructor throws NoSuchMethodException unless a public
					// constructor has exactly the listed parameter types.
					emptyResultSetCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "EmptyResultSet").getConstructor();
					emptyResultSetSizedCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "EmptyResultSet").getConstructor(int.class);
					cacheResultSetCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "CacheResultSet").getConstructor(CacheSession.class, ResultSet.class);
					proxyResultSetCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "ProxyResultSet").getConstructor(ResultSetBase.class, ResultSetMetaData.class, ResultSetMetaData.class, Connection2.class);
					// jdbc4ConnectionCtor is set only after the four result-set lookups succeed.
					// If any of those fails, both connection constructors stay null and the next
					// call tries the whole load again.
					jdbc4ConnectionCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "Connection").getConstructor(Connection2.class);
					preparedStatementCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "PreparedStatement").getConstructor(String.class, StatementOptions.class);
					callableStatementCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "CallableStatement").getConstructor(String.class, StatementOptions.class);
					descriptionListCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "GeneralDescription").getConstructor(List.class, ColumnDefinition2[].class, CacheLogger.class);
					descriptionArrayCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "GeneralDescription").getConstructor(String[].class, ColumnDefinition2[].class, CacheLogger.class);
					// Boolean.TYPE selects the overload whose last parameter is a primitive
					// boolean, which matches buildMetadata in newQueryResultWithFlag.
					queryResultFlagCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "QueryResult").getConstructor(List.class, Hashtable.class, ColumnIndex.class, Connection2.class, Boolean.TYPE);
					queryResultCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "QueryResult").getConstructor(List.class, Hashtable.class, ColumnIndex.class, Connection2.class);
					queryResultListCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "QueryResult").getConstructor(List.class, List.class, Connection2.class, ServerInfo.class);
					statementCtor = Class.forName("CData".toLowerCase() + ".jdbc4." + "MySQL".toLowerCase() + ".JDBC4" + "MySQL" + "Statement").getConstructor(StatementOptions.class);

				}
				catch(Exception ex) {
					// no JDBC4 classes of their own: the plain classes below serve
					jdbc4Available = false;
				}
			} else {
				try {
					// Only the connection has a plain class loaded by reflection. Every other
					// factory method falls back to an in-package type built with new.
					plainConnectionCtor = Class.forName("CData".toLowerCase() + ".jdbc." + "MySQL".toLowerCase() + "." + "MySQL" + "Connection").getConstructor(Connection2.class);
				}
				catch(Exception ex) {
					// No connection can be created without this constructor, so this failure is
					// rethrown, unlike the probe and JDBC4 lookup failures above.
					throw new SqlStateException("Unable to load JDBC type: " + ex.getMessage());
				}
			}
		}

		// Factory methods branch on this returned value, not on which constructor fields are
		// non-null.
		return jdbc4Available;
	}

	public static ResultSetBase newEmptyResultSet() throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// The JDBC4 object is cast to ResultSetBase, so a loaded class that does not extend it
			// causes a ClassCastException, which the catch below rethrows.
			return isJdbc4 ? (ResultSetBase)DriverObjectFactory.emptyResultSetCtor.newInstance() : new MemoryResultSet();
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ResultSetBase newEmptyResultSetSized(int rowCount) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// rowCount is autoboxed to Integer for newInstance, which unboxes it again for the int
			// constructor.
			return isJdbc4 ? (ResultSetBase)DriverObjectFactory.emptyResultSetSizedCtor.newInstance(rowCount) : new MemoryResultSet(rowCount);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ResultSetBase newCachedResultSet(CacheSession driverSessionInfo, ResultSet baseResult) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			return isJdbc4 ? (ResultSetBase)DriverObjectFactory.cacheResultSetCtor.newInstance(driverSessionInfo, baseResult) : new CachedResultSet(driverSessionInfo, baseResult);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ResultSetBase newProxyResultSet(ResultSetBase backupRs, ResultSetMetaData backupMeta, ResultSetMetaData backupMetaWithKey, Connection2 driverConnectionInfo) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// Arguments are passed by position, so their order must match the parameter types
			// given when proxyResultSetCtor was looked up.
			return isJdbc4 ? (ResultSetBase)DriverObjectFactory.proxyResultSetCtor.newInstance(backupRs, backupMeta, backupMetaWithKey, driverConnectionInfo) : new ProxyResultSetImpl(backupRs, backupMeta, backupMetaWithKey, driverConnectionInfo);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static Connection newConnection(Connection2 driverConnectionInfo) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// Both branches use a constructor loaded by reflection, so any failure in either
			// branch ends up as a SqlStateException.
			return isJdbc4 ? (Connection)DriverObjectFactory.jdbc4ConnectionCtor.newInstance(driverConnectionInfo) : (Connection)plainConnectionCtor.newInstance(driverConnectionInfo);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static PreparedStatement newPreparedStatement(String statement, StatementOptions statementOptions) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			return isJdbc4 ? (PreparedStatement)DriverObjectFactory.preparedStatementCtor.newInstance(statement, statementOptions) : new PreparedStatementImpl(statement, statementOptions);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static CallableStatement newCallableStatement(String statement, StatementOptions statementOptions) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			return isJdbc4 ? (CallableStatement)DriverObjectFactory.callableStatementCtor.newInstance(statement, statementOptions) : new CallableStatementImpl(statement, statementOptions);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ResultDescription newDescriptionFromList(List<SchemaRow> colSet, ColumnDefinition2[] columnDefinitions, CacheLogger logger) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// The list-based overload is used on both paths; the JDBC4 result is cast to
			// ResultDescription, so the loaded class must be a subtype of it.
			return isJdbc4 ? (ResultDescription)DriverObjectFactory.descriptionListCtor.newInstance(colSet, columnDefinitions, logger) : new ResultDescription(colSet, columnDefinitions, logger);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ResultDescription newDescriptionFromNames(String[] rsColumnNames, ColumnDefinition2[] columnDefinitions, CacheLogger logger) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// Uses descriptionArrayCtor, the String[] overload of the same class that
			// newDescriptionFromList reaches through descriptionListCtor.
			return isJdbc4 ? (ResultDescription)DriverObjectFactory.descriptionArrayCtor.newInstance(rsColumnNames, columnDefinitions, logger) : new ResultDescription(rsColumnNames, columnDefinitions, logger);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ListResultSet newQueryResultWithFlag(List<SchemaRow> colSet, Hashtable<String, List<SchemaRow>> rows, ColumnIndex columnIndex, Connection2 driverDataIn, boolean buildMetadata) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// buildMetadata is the only difference from newQueryResult, and it selects the
			// five-parameter constructor.
			return isJdbc4 ? (ListResultSet)DriverObjectFactory.queryResultFlagCtor.newInstance(colSet, rows, columnIndex, driverDataIn, buildMetadata) : new ListResultSet(colSet, rows, columnIndex, driverDataIn, buildMetadata);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ListResultSet newQueryResult(List<SchemaRow> colSet, Hashtable<String, List<SchemaRow>> rows, ColumnIndex columnIndex, Connection2 driverDataIn) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			return isJdbc4 ? (ListResultSet)DriverObjectFactory.queryResultCtor.newInstance(colSet, rows, columnIndex, driverDataIn) : new ListResultSet(colSet, rows, columnIndex, driverDataIn);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static ListResultSet newQueryResultFromLists(List<SchemaRow> colSet, List<SchemaRow> resultList, Connection2 driverConnectionInfo, ServerInfo driverSessionInfo) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// Takes a row list plus ServerInfo instead of the keyed rows and ColumnIndex used by
			// the other two query-result methods.
			return isJdbc4 ? (ListResultSet)DriverObjectFactory.queryResultListCtor.newInstance(colSet, resultList, driverConnectionInfo, driverSessionInfo) : new ListResultSet(colSet, resultList, driverConnectionInfo, driverSessionInfo);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

	public static Statement newStatement(StatementOptions statementOptions) throws SQLException {
		boolean isJdbc4 = DriverObjectFactory.ensureConstructorsLoaded();
		try {
			// The JDBC4 path uses the single-argument constructor looked up with StatementOptions.
			return isJdbc4 ? (Statement)DriverObjectFactory.statementCtor.newInstance(statementOptions) : new StatementImpl(statementOptions);
		} catch(Exception ex) {
			throw new SqlStateException(ex.getMessage());
		}
	}

}
