package DalriNex;

/**
 * One running operation or script of a session: its file and info, its input item, the row it writes, its output items
 * and the sink of its rows.
 */
class ScriptFrame
{
	private String fileName;
	private String operation;
	private ResultInfo info = new ResultInfo();
	RsbItem input;
	RsbItem row = new RsbItem();
	RsbItem output;
	RsbItem result;
	QueryRunner writer;

	public ScriptFrame(String fileName, String operation)
	{
		this.fileName = fileName;
		this.operation = operation;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getOperation()
	{
		return operation;
	}

	public ResultInfo getInfo()
	{
		return info;
	}
}
