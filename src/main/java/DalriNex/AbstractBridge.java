package DalriNex;

/** A bridge over a result writer and the output parameters of the call it serves. */
abstract class AbstractBridge implements Bridge
{
	protected final ResultWriter writer;
	protected final Object outputParams;

	public AbstractBridge(ResultWriter writer, Object outputParams)
	{
		this.writer = writer;
		this.outputParams = outputParams;
	}
}
