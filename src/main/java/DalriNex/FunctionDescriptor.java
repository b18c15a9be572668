package DalriNex;

public interface FunctionDescriptor {
	public String getDescription();

	public String evaluate(SchemaRow paramSchemaRow, String[] paramArrayOfString)
			throws DataException;
}
