package DalriNex;

/** A command sent by a MySQL client after login: its type (COM_QUIT = 1, COM_QUERY = 3, ...) and its argument. */
class CommandPacket
{
	private static final String[] NAMES = { "Sleep", "Quit", "Init DB", "Query", "Field List", "Create DB", "Drop DB",
		"Refresh", "Shutdown", "Statistics", "Processlist", "Connect", "Kill", "Debug", "Ping" };

	private final int type;
	private final String argument;

	public CommandPacket(int type, String argument)
	{
		this.type = type;
		this.argument = argument;
	}

	public int getType()
	{
		return type;
	}

	public String getArgument()
	{
		return argument;
	}

	/** The name of a command type, as MySQL's process list shows it. */
	public static String typeName(int type)
	{
		if (type >= 0 && type < NAMES.length)
			return NAMES[type];
		return type == 22 ? "Prepare" : "Command " + type;
	}
}
