package DalriNex;

public class ConnectionSettings
{
	private ProtocolSession2 target = null;
	private TraceLogger log = null;

	private String host;
	private String user;
	private String password;
	private String database;
	private int port = 0;

	public ConnectionSettings()
	{
		this.database = "";
		this.password = "";
		this.user = "";
		this.host = "";
		this.port = 0;
	}

	public ConnectionSettings(String host, int port, String database, String user, String password)
	{
		this.host = host;
		this.port = port;
		this.database = database;
		this.user = user;
		this.password = password;
	}

	public void bindTo(ProtocolSession2 target)
	{
		this.target = target;

		target.setPassword(this.password);
		target.setUser(this.user);
		target.setPort(this.port);
		target.setHost(this.host);
		target.setDatabase(this.database);
	}

	public ProtocolSession2 getTarget()
	{
		return this.target;
	}

	public TraceLogger getActiveLog()
	{
		return this.log;
	}

	/** Opens a MySQL session with these settings and logs in. */
	public void open() throws DataException
	{
		ProtocolSession2 session = new ProtocolSession2();
		bindTo(session);
		session.open(this.log);
	}

	public void close() throws DataException
	{
		if (this.target != null)
			this.target.close();
	}

	public void setHost(String value) throws ExtensionException
	{
		if (target != null)
			target.setHost(value);

		this.host = value;
	}

	public void setUser(String value) throws ExtensionException
	{
		if (target != null)
			target.setUser(value);

		this.user = value;
	}

	public void setPassword(String value) throws ExtensionException
	{
		if (target != null)
			target.setPassword(value);

		this.password = value;
	}

	public void setDatabase(String value) throws ExtensionException
	{
		if (target != null)
			target.setDatabase(value);

		this.database = value;
	}

	public void setPort(int value) throws ExtensionException
	{
		if (target != null)
			target.setPort(value);

		this.port = value;
	}

	public String getHost()
	{
		if (target == null)
			return this.host;
		else
			return this.target.getHost();
	}

	public String getUser()
	{
		if (target == null)
			return this.user;
		else
			return this.target.getUser();
	}

	public String getPassword()
	{
		if (target == null)
			return this.password;
		else
			return this.target.getPassword();
	}

	public String getDatabase()
	{
		if (target == null)
			return this.database;
		else
			return this.target.getDatabase();
	}

	public int getPort()
	{
		if (target == null)
			return this.port;
		else
			return this.target.getPort();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
