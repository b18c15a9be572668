package DalriNex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Collects what a script run by Connection2 gives: the rows it writes, or for an info query (@info) the rows of its
 * rsb:info: first the info row (info:type INFO, info:name its title, info:methods, info:properties), then one row
 * for each attribute (info:type OUTPUT) and input (info:type INPUT) with its info:* fields.
 */
class InfoCollector implements QueryRunner
{
	private final RequestContext context;
	private final boolean infoQuery;
	private final List<SchemaRow> rows = new ArrayList<SchemaRow>();
	private SchemaRow infoRow = null;

	public InfoCollector(RequestContext context, boolean infoQuery)
	{
		this.context = context;
		this.infoQuery = infoQuery;
	}

	public boolean isInfoQuery()
	{
		return infoQuery;
	}

	public void execute(Connection3 c, RsbItem item) throws DataException
	{
		rows.add(new ResultRowImpl(RsbItem.cloneItem(item, false)));
	}

	/** Takes the rows of the rsb:info of the script (its name: the file's when the info has no title). */
	public void collectInfo(OperationInfo info, String name) throws DataException
	{
		SchemaRow row = ItemFactory.createItem();
		row.setValue("info:type", "INFO");
		row.setValue("info:name", info == null || StringUtil.isEmpty(info.title) ? name : info.title);
		if (info != null)
		{
			row.setValue("info:methods", info.methods);
			row.setValue("info:properties", info.properties);
			row.setValue("info:description", info.description);
		}
		infoRow = row;
		rows.add(row);
		if (info == null) return;
		addParameters(info.attributes, "OUTPUT");
		addParameters(info.outputs, "OUTPUT");
		addParameters(info.inputs, "INPUT");
	}

	private void addParameters(Vector parameters, String type) throws DataException
	{
		if (parameters == null) return;
		for (int i = 0; i < parameters.size(); i++)
		{
			OperationParameter p = (OperationParameter)parameters.elementAt(i);
			SchemaRow row = ItemFactory.createItem();
			row.setValue("info:type", type);
			row.setValue("info:name", p.name);
			row.setValue("info:datatype", p.dataType);
			row.setValue("xs:type", p.dataType);
			row.setValue("info:iskey", "" + p.key);
			row.setValue("info:isreadonly", "" + p.readOnly);
			row.setValue("info:isnullable", "" + p.nullable);
			row.setValue("info:required", "" + p.required);
			row.setValue("info:description", p.description);
			row.setValue("info:default", p.defaultValue);
			row.setValue("info:columnsize", p.columnSize);
			row.setValue("info:scale", p.scale);
			row.setValue("info:properties", p.properties);
			row.setValue("info:other", p.other);
			row.setValue("info:alias", p.alias);
			row.setValue("info:references", p.references);
			rows.add(row);
		}
	}

	public SchemaRow getInfoRow()
	{
		return infoRow;
	}

	public List<SchemaRow> getRows()
	{
		return new ArrayList<SchemaRow>(rows);
	}

	public void clear()
	{
		rows.clear();
		infoRow = null;
	}
}
