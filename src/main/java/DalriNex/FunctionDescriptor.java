/*
 * Formatter contract: descriptive info, plus formatting of a schema row with string arguments.
 */
package DalriNex;

public interface FunctionDescriptor {
	public String getInfo();

	public String format(SchemaRow paramSchemaRow, String[] paramArrayOfString)
			throws DataException;
}
