package DalriNex;

/** The names of the attributes of the authorize and authenticate events (events/authorize.rsb, events/authenticate.rsb). */
final class AuthKeys
{
	private AuthKeys() {}

	/** The request parameter that carries an auth token. */
	static final String TOKEN_PARAM = "@authtoken";
	static final String TOKEN = "authtoken";
	static final String USER = "user";
	static final String PASSWORD = "password";
	static final String SCHEME = "scheme";
	static final String DETAIL = "detail";
	static final String METHOD = "method";
	static final String RESOURCE = "resource";
	/** Set to "true" by an event script that grants the request. */
	static final String RESULT = "result";
	static final String AUTH_USER = "authuser";
	static final String AUTH_REALM = "authrealm";
}
