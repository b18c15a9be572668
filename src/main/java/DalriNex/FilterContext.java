package DalriNex;

import java.util.List;

/** What a filter or attribute is rendered over: the statement, its parameters, the table's columns and the settings. */
class FilterContext
{
	public ServerInfo statement;
	public List<ParameterValue> parameters;
	public List columns;
	public DriverConfig options = DriverConfig.PROPERTIES;
}
