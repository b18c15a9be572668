package DalriNex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Credential;

/**
 * Starts the back end from its settings (dalrinex.properties, or the file named as the first argument): Jetty with one
 * servlet that runs the scripts of the data folder, and the MySQL-wire server over the same folder.
 */
public class Main
{
	/** The MySQL-wire server of the last start (its port: mysql.getPort()). */
	static ServerConnection mysql;

	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		InputStream in = args.length > 0 ? new FileInputStream(args[0]) : Main.class.getResourceAsStream("/dalrinex.properties");
		try
		{
			settings.load(in);
		}
		finally
		{
			in.close();
		}
		Server server = start(settings);
		System.out.println("DalriNex: HTTP on port " + ((ServerConnector)server.getConnectors()[0]).getLocalPort()
			+ ", MySQL on port " + mysql.getPort());
		server.join();
	}

	/** Starts the back end with the given settings and returns the running HTTP server. */
	static Server start(Properties settings) throws Exception
	{
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.parseInt(settings.getProperty("http.port", "8080")));
		server.addConnector(connector);
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SECURITY);
		handler.setSecurityHandler(realm(settings.getProperty("users", "")));
		handler.addServlet(new ServletHolder(new ScriptServlet(new File(settings.getProperty("data", "data")),
			settings.getProperty("model", "db.rsd"))), "/*");
		server.setHandler(handler);
		server.addBean(mysql = new ServerConnection(new File(settings.getProperty("data", "data")), new File(settings.getProperty("cache", "cache")),
			settings.getProperty("users"), "127.0.0.1", Integer.parseInt(settings.getProperty("mysql.port", "3306"))));
		server.start();
		return server;
	}

	/**
	 * The servlet's users (setting "users": name:password[:role|role], comma-separated), for request.login and Basic
	 * credentials; no path requires them: rsb:restrict decides per script.
	 */
	private static ConstraintSecurityHandler realm(String users)
	{
		UserStore store = new UserStore();
		for (String user : users.split(","))
		{
			String[] parts = user.trim().split(":");
			if (parts.length >= 2) store.addUser(parts[0], Credential.getCredential(parts[1]), parts.length > 2 ? parts[2].split("\\|") : new String[0]);
		}
		HashLoginService login = new HashLoginService("DalriNex");
		login.setUserStore(store);
		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		security.setLoginService(login);
		security.setAuthenticator(new BasicAuthenticator());
		return security;
	}
}
