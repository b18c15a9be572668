package DalriNex;

/** The settings an rsb:call gives the requests of the operation it runs: user, token, HTTP method and proxy. */
class RequestConfig
{
	String operation;
	String user;
	String password;
	String authToken;
	String httpMethod;
	/** 0 basic, 1 digest. */
	int authType = 0;
	String httpHeaders;
	String proxyHost;
	int proxyPort;
	String proxyUser;
	String proxyPassword;
	int proxyAuthType = 0;
	/** 0 automatic, 1 always, 2 never, 3 tunnel. */
	int proxySslType = 0;
}
