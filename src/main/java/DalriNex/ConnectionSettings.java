package DalriNex;

public class ConnectionSettings
{
	private ConnectionTarget target = null;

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

	public void bindTo(ConnectionTarget target)
	{
		this.target = target;

		target.setPassword(this.password);
		target.setUser(this.user);
		target.setPort(this.port);
		target.setHost(this.host);
		target.setDatabase(this.database);
	}

	public ConnectionTarget getTarget()
	{
		return this.target;
	}

	public void setHost(String value) throws AsnException
	{
		if (target != null)
			target.setHost(value);

		this.host = value;
	}

	public void setUser(String value) throws AsnException
	{
		if (target != null)
			target.setUser(value);

		this.user = value;
	}

	public void setPassword(String value) throws AsnException
	{
		if (target != null)
			target.setPassword(value);

		this.password = value;
	}

	public void setDatabase(String value) throws AsnException
	{
		if (target != null)
			target.setDatabase(value);

		this.database = value;
	}

	public void setPort(int value) throws AsnException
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
