package DalriNex;

/** The OAuth token of a connection: with OAuthAccessToken set, each call carries it (_persist_oauthaccesstoken). */
class OAuthSession
{
	private final Connection2 connection;

	public OAuthSession(Connection2 connection)
	{
		this.connection = connection;
	}

	public boolean isEnabled()
	{
		return !StringUtil.isEmpty(connection.getProperty("oauthaccesstoken"));
	}

	public void authorize()
	{
		connection.putProperty("_persist_oauthaccesstoken", connection.getProperty("oauthaccesstoken"));
		connection.putProperty("_persist_token_timestamp", "" + System.currentTimeMillis());
	}
}
