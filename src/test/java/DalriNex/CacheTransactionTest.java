package DalriNex;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * Transactions: Connection2 on the shipped data folder; begin, commit and rollback run data/sys_transaction.rsd,
 * which turns the auto-commit of the shop's temp database off and ends the transaction there.
 */
public class CacheTransactionTest
{
	private static String names(Connection2 provider) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (SchemaRow row : provider.getResultSetFor(ColumnIndex.parse("SELECT Name FROM Customers ORDER BY Id"), null).rows)
			sb.append(row.get("Name")).append(';');
		return sb.toString();
	}

	@Test
	public void rollbackDropsTheInsertAndCommitKeepsIt() throws Exception
	{
		Connection2 provider = new Connection2();
		provider.loadProperties("Location=" + new File("data").getAbsolutePath());
		provider.open();
		String shipped = names(provider);
		String insert = "INSERT INTO Customers (Id, Name, City) VALUES (90, 'Tx Test', 'Oslo')";

		provider.beginTransaction();
		provider.getResultSetFor(ColumnIndex.parse(insert), null);
		assertEquals(shipped + "Tx Test;", names(provider));
		provider.rollbackTransaction();
		assertEquals(shipped, names(provider));

		provider.beginTransaction();
		provider.getResultSetFor(ColumnIndex.parse(insert), null);
		provider.commitTransaction();
		assertEquals(shipped + "Tx Test;", names(provider));

		provider.getResultSetFor(ColumnIndex.parse("DELETE FROM Customers WHERE Id = 90"), null);
		assertEquals(shipped, names(provider));
		provider.closeConnection();
	}
}
