package DalriNex;

/**
 * The answer of a MySQL server to COM_STMT_PREPARE: statement id, column and parameter counts.
 */
class StatementPrepareOk extends AbstractValue
{
	private int statementId;
	private short columnCount;
	private short parameterCount;

	public void setValues(short status, int statementId, short columnCount, short parameterCount, short warningCount)
	{
		this.statementId = statementId;
		this.columnCount = columnCount;
		this.parameterCount = parameterCount;
	}
}
