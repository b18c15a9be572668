package DalriNex;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/** A result set of fixed columns (ColumnDefinition2: name, size, SQL type) over rows given as a list or as a flat array of values. */
class ResultDescription extends ResultSetBase
{
	public ResultDescription(List<SchemaRow> colSet, ColumnDefinition2[] columnDefinitions, CacheLogger logger)
	{
		rows = colSet;
		for (ColumnDefinition2 def : columnDefinitions)
			addColumn(def.name, JDBCType.valueOf(def.dataType).getVendorTypeNumber(), def.size, 0);
	}

	/** The values row by row, one a column. */
	public ResultDescription(String[] values, ColumnDefinition2[] columnDefinitions, CacheLogger logger)
	{
		this(new ArrayList<SchemaRow>(), columnDefinitions, logger);
		for (int i = 0; i < values.length; i += columnDefinitions.length)
		{
			SchemaRow row = ItemFactory.createItem();
			for (int j = 0; j < columnDefinitions.length; j++)
				row.put(columnDefinitions[j].name, values[i + j]);
			rows.add(row);
		}
	}
}
