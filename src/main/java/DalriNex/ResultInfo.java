package DalriNex;

import java.util.Vector;

/** Collects the info rows of a script (rsbGetInfo, or the script asked with @info): its title, columns and parameters. */
class ResultInfo implements ProfileSource
{
	public String tableName = "";
	public String databaseName = "";
	public Vector fields = new Vector();
	public Vector parameters = new Vector();

	public void addRow(SchemaRow row) throws DataException
	{
		// the info rows of OperationInfo: a summary (the title), then a row for each column (data), input and output
		String kind = row.getValue("info:type");
		if ("summary".equals(kind)) tableName = StringUtil.orDefault(row.getValue("info:title"), "");
		String name = row.getValue("info:name");
		if (StringUtil.isEmpty(name) || !("data".equals(kind) || "input".equals(kind) || "output".equals(kind))) return;
		if ("input".equals(kind) || "output".equals(kind))
		{
			ActionParamInfo param = new ActionParamInfo();
			param.name = name;
			param.description = StringUtil.orDefault(row.getValue("info:description"), "");
			param.required = StringUtil.orDefault(row.getValue("info:required"), "false");
			param.mode = StringUtil.orDefault(row.getValue("info:mode"), kind);
			param.defaultValue = StringUtil.orDefault(row.getValue("info:default"), "");
			parameters.add(param);
		}
		else
		{
			FieldInfo field = new FieldInfo();
			field.name = name;
			field.alias = StringUtil.orDefault(row.getValue("info:alias"), "");
			field.description = StringUtil.orDefault(row.getValue("info:description"), "");
			field.dataType = StringUtil.orDefault(row.getValue("info:datatype"), "string");
			field.size = StringUtil.orDefault(row.getValue("info:columnsize"), "");
			field.isKey = StringUtil.orDefault(row.getValue("info:iskey"), "false");
			field.hidden = StringUtil.orDefault(row.getValue("info:hidden"), "false");
			fields.add(field);
		}
	}
}
