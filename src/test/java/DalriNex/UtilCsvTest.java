package DalriNex;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class UtilCsvTest
{
	private static final String CSV = "Name,Age,City\nann,31,\"Paris, FR\"\nbob,25,Oslo\ncid,40,\"say \"\"hi\"\"\"\ndee,35,Rome\n";

	@Test
	public void filterSortSelectAndPage() throws Exception
	{
		CsvParser csv = new CsvParser(CSV, ",", "\n", true);
		assertEquals(Arrays.asList("name", "age", "city"), csv.getHeaders());
		csv.getFilters().add(new FilterCriterion(csv.indexOfColumn("Age"), ">", "30"));
		csv.getSortKeys().add(new SortKey(1, false));
		csv.getColumnSelection().add(2);
		csv.getColumnSelection().add(0);
		Vector rows = csv.readRows(1, 1);
		assertEquals(Arrays.asList(Arrays.asList("City", "Name"), Arrays.asList("Rome", "dee")), rows);
		assertEquals("say \"hi\"", ((Vector)csv.readAll().get(1)).get(0));
		assertEquals("Paris, FR", ((Vector)csv.readAll().get(3)).get(0));
	}

	@Test
	public void twoRowsWithoutHeaderAreSorted() throws Exception
	{
		CsvParser csv = new CsvParser("b\ta\n10\t2", "\t", "\n", false);
		csv.getSortKeys().add(new SortKey(1, true));
		assertEquals(Arrays.asList(Arrays.asList("10", "2"), Arrays.asList("b", "a")), csv.readAll());
		assertEquals(Arrays.asList("c1", "c2"), csv.getHeaders());
	}

	@Test
	public void badLinesAndColumns() throws Exception
	{
		// an unclosed quote runs to the end: the line and those after it are not rows
		CsvParser csv = new CsvParser("a,b\n1,\"2\n3,4\n", ",", "\n", true);
		assertEquals(1, csv.readAll().size());
		try
		{
			csv.indexOfColumn("c");
			fail();
		}
		catch (DataException expected)
		{
			assertEquals("CsvParser", expected.getCode());
		}
	}
}
