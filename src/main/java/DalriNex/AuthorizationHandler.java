/*
 * Decides whether the current caller may run a script block. The constructor reads user, role,
 * authtoken and visibility attributes from the parsed node. It chooses scoped mode when the node
 * has children and top-of-script mode otherwise. isAuthorized matches the request's user, roles
 * and token against comma-split lists built from those attributes; failing that it raises an
 * "authorize" event, then decodes Basic credentials into an "authenticate" event and a second
 * "authorize" event. In scoped mode a failed check runs the else branch captured by visit, while
 * at the top of a script it throws ControlException.
 */
package DalriNex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Restrict to a user set or to users in a role.
 *
 **/
public class AuthorizationHandler implements StatementVisitor, ScriptElement
{
	// This script will be excuted to everyone.
	public static final int MODE_ALL = 0;

	// Executes node if user or role matches.
	public static final int MODE_SCOPED = 1;

	/**
	 * Cleared only by a visibility attribute equal to "local" in any letter case; any other value
	 * leaves it true.
	 */
	public boolean visible = true;

	/**
	 * The class mode.
	 */
	public int mode = MODE_ALL;

	/**
	 * The parsed element whose attributes set the rules, whose children run in scoped mode, and
	 * whose source path becomes the resource name sent to events.
	 */
	private ParsedTokens node = null;

	/**
	 * The else branch attached by visit; it runs in scoped mode when authorization fails and stays
	 * null when no else follows.
	 */
	private ScriptElement delegate = null;

	/**
	 * Rules are kept as expressions and evaluated on every isAuthorized call, so the allowed lists
	 * can depend on the runtime context.
	 */
	private Expression roleRule = null;
	private Expression userRule = null;
	
	private Expression tokenRule = null;
	
	/**
	 * Replaced each time the matching rule is evaluated; with no rule the list stays empty and its
	 * check matches nothing.
	 */
	private Vector allowedUsers = new Vector();
	private Vector allowedRoles = new Vector();
	private Vector allowedTokens = new Vector();
	
	/**
	 * Taken from the first result row of whichever event most recently returned rows; both stay
	 * empty strings if none did.
	 */
	private String authUser = "";
	private String authRealm = "";	

	public AuthorizationHandler(ParsedTokens node) throws SourceLocationException
	{

		this.node = node;

		// Look for child nodes, a statement or sub-element.
		Vector children = this.node.getChildren();

		delegate = null;

		// Any child node makes this a scoped block; a childless element instead guards the whole
		// script.
		if (children != null && children.size() > 0)
		{
			this.mode = MODE_SCOPED;
		}

		if (mode == MODE_ALL)
		{
			// A childless restrict must sit directly under the script root, so its parent is
			// required and checked here.
			Validation.requireParent(node.getParent());

			// validate that NODE is a child of the root.
			if (!(node.getParent().handler instanceof ScriptRoot))
			{
				throw new SourceLocationException("rsb:restrict", "rsb:restrict can only appear at the top of the script.", node);
			}
		}

		int index = 0;
		// Check the scope attributes.
		for (Enumeration e = node.entries.elements(); e.hasMoreElements();)
		{
			ParsedEntry ent = (ParsedEntry) e.nextElement();
			String key = ent.getName();
			String value = ent.getValue();
			
			// Any key starting with "user" in any case, such as "user" or "users", sets the user
			// rule; a later such key replaces an earlier one.
			if (key.toLowerCase().startsWith("user"))
			{
				userRule = new Expression(value, this.node);
			}
			else if (key.equalsIgnoreCase("role"))
			{
				roleRule = new Expression(value, this.node);
			}
			else if (key.equalsIgnoreCase("authtoken"))
			{
				tokenRule = new Expression(value, this.node);
			}
			else if (key.equalsIgnoreCase("visibility"))
			{
				this.visible = !value.equalsIgnoreCase("local");
			}
			else
			{
				// Every attribute name besides the four handled above is a parse error.
				throw new SourceLocationException("rsb:restrict", "Unknown attribute " + key + ".", node);
			}

			index++;
		}

	}

	public void execute(Connection3 context) throws DataException
	{

		if (mode == MODE_SCOPED)
		{

			if (isAuthorized(context))
			{
				// Execute the child statements of this one.
				for (Enumeration e = node.getChildren().elements(); e.hasMoreElements();)
				{
					// Children run in document order; a child with no handler is skipped.
					ScriptElement statement = (ScriptElement) ((ParsedTokens) e.nextElement()).handler;
					if (statement != null)
					{
						statement.execute(context);
					}
				}
			}
			else if (delegate != null)
			{
				delegate.execute(context);
			}
		}
		else if (!isAuthorized(context))
		{
			// At the top of a script: the rest of the script does not run.
			throw new ControlException("rsb:restrict", "The request is not authorized.");
		}
	}

	public boolean isAuthorized(Connection3 context) throws DataException
	{
		boolean rc = false;
		
		if(userRule != null) {
			allowedUsers = StringListUtil.split(userRule.evaluate(context), ",");
		}
		if(roleRule != null) {
			allowedRoles = StringListUtil.split(roleRule.evaluate(context), ",");
		}
		if(tokenRule != null) {
			allowedTokens = StringListUtil.split(tokenRule.evaluate(context), ",");
		}
		
		// The token comes first from a request parameter, then from an "@"-prefixed request
		// attribute, then from an "@segment" in the request path.
		HttpResponse resp = HttpContext.current();
		String user = null;
		String realm = null;
		if(resp != null) {
			user = resp.getUser();
			realm = resp.getRequest().getParameter(AuthKeys.TOKEN_PARAM);
			if(realm == null)
				realm = resp.getRequest().getAttribute("@" + AuthKeys.TOKEN);
			
			if(realm == null)
			{
				realm = extractRequestName(resp.getRequest());
			}
		}
		
		
		// Falls back to the application's default realm, so realm is null here only if that
		// default is null too.
		if(realm == null)
			realm = context.application.defaultRealm;
		
		// User names match ignoring case; the token check below is case-sensitive.
		if(allowedUsers != null && user != null) {
			for(int j=0; j<allowedUsers.size();j++) {
				String cUser = (String)allowedUsers.elementAt(j);
				if(user.equalsIgnoreCase(cUser)) {
					rc = true;
					break;
				}
			}
		}
		
		// user is only set when a response exists, so resp is non-null whenever this loop calls
		// isInRole.
		if(allowedRoles != null && !rc && user != null) {
			for(int j=0; j<allowedRoles.size();j++) {
				String cRole = (String)allowedRoles.elementAt(j);
				if(resp.isInRole(cRole)) {
					rc = true;
					break;
				}
			}
		}
		
		if(allowedTokens != null && !rc && realm != null) {
			for(int j=0; j<allowedTokens.size();j++) {
				String cToken = (String)allowedTokens.elementAt(j);
				
				if(realm.equals(cToken)) {
					rc = true;
					break;
				}
			}
		}
		
		if(!rc)
		{		
			// The resource is the script path with the application root cut off; for example, a
			// normalized root of /apps/x and path /apps/x/api/a.rsb give /api/a.rsb.
			String requestName = StringListUtil.normalizePath(node.source.path);
			
			String appPath = StringListUtil.normalizePath(context.application.rootPath);
			
			if(requestName.indexOf(appPath) != -1 && appPath.length() < requestName.length()) {
				requestName = requestName.substring(appPath.length());
			}
			
			// Before anything else.
			RsbItem beforeAuthorizeItem = new RsbItem("AUTHORIZE_EVENT_ITEM");
			
			beforeAuthorizeItem.putAttr(AuthKeys.USER, user);
			beforeAuthorizeItem.putAttr(AuthKeys.DETAIL, "");
			
			if(resp != null)
				beforeAuthorizeItem.putAttr(AuthKeys.METHOD, resp.getRequest().getMethod());
			else
				beforeAuthorizeItem.putAttr(AuthKeys.METHOD, context.getCurrentItem().getAttrValue("data:httpmethod"));
			
			beforeAuthorizeItem.putAttr(AuthKeys.RESOURCE, requestName);
			beforeAuthorizeItem.putAttr(AuthKeys.TOKEN, realm);
			
			// Only the first returned row is read, and a RESULT of "true" in any letter case
			// grants access.
			Vector testResults = context.events.runEventSync("authorize", beforeAuthorizeItem);
			if(testResults != null && testResults.size() > 0)
			{
				SchemaRow result = (SchemaRow)testResults.get(0);
				String beforeResult = result.get(AuthKeys.RESULT);
				
				authUser = result.get(AuthKeys.AUTH_USER);
				authRealm = result.get(AuthKeys.AUTH_REALM);
				
				if(beforeResult != null && beforeResult.equalsIgnoreCase("true"))
				{
					rc = true;
				}
			}	
					
			
			
			
			// Perform additional authentication before authorization.			
			if(!rc)
			{				
					String password = "";
					String authScheme = "";
					String userName2 = user;
					if(resp != null) {	
						String authHeader = context.getItem("_httpheaders").getAttrValue("Authorization");
						if(authHeader != null && authHeader.length() >0) {
							// The header is split on single spaces; a scheme other than Basic
							// keeps the request user and an empty password but still passes the
							// scheme on.
							String authArr[] = authHeader.split(" ");
							if(authArr.length > 1) {
								authScheme = authArr[0];
								String authToken = authArr[1];
								
								if(authScheme.toLowerCase().equals("basic")) {
									String auth = Encoding.toText(Encoding.decodeBase64(Encoding.toBytes(authToken)));
									
									// The password may be empty or contain ':'.
									int colon = auth.indexOf(':');
									// Splits at the first colon only: "bob:a:b" gives user "bob"
									// and password "a:b", and text with no colon becomes the user
									// with an empty password.
									userName2 = colon >= 0 ? auth.substring(0, colon) : auth;
									password = colon >= 0 ? auth.substring(colon + 1) : "";
								}
							}
						}
					}
					
					// Authentication runs only when there is a user name or a token to check.
					if((userName2 != null && userName2.length() > 0) || (realm != null && realm.length() > 0))
					{
											
						RsbItem wreq = new RsbItem("AUTHENTICATE_EVENT_ITEM");
						
						wreq.putAttr(AuthKeys.USER, userName2);
						wreq.putAttr(AuthKeys.PASSWORD, password);
						wreq.putAttr(AuthKeys.SCHEME, authScheme);
						wreq.putAttr(AuthKeys.TOKEN, realm);
						
						testResults = context.events.runEventSync("authenticate", wreq);
						if(testResults != null && testResults.size() > 0)
						{
							SchemaRow result = (SchemaRow)testResults.get(0);
							String beforeResult = result.get(AuthKeys.RESULT);
							
							authUser = result.get(AuthKeys.AUTH_USER);
							authRealm = result.get(AuthKeys.AUTH_REALM);
							
							if(beforeResult != null && beforeResult.equalsIgnoreCase("true"))
							{
								// After successful authentication the user is re-read from the
								// response, falling back to the USER column of the result row.
								if(resp != null)
									user = resp.getUser();
								
								if(user == null || user.length() == 0) {
									user = result.get(AuthKeys.USER);
								}
							}
						}
					}
					
					// The second authorize pass uses the user as updated by authentication.
					if((user != null && user.length() > 0) || (realm != null && realm.length() > 0))
					{
						// Test authorization 
						RsbItem authorizeItem = new RsbItem("AUTHORIZE_EVENT_ITEM");
						
						authorizeItem.putAttr(AuthKeys.USER, user);
						authorizeItem.putAttr(AuthKeys.DETAIL, "");
						
						if(resp != null)
							authorizeItem.putAttr(AuthKeys.METHOD, resp.getRequest().getMethod());
						else
							authorizeItem.putAttr(AuthKeys.METHOD, context.getCurrentItem().getAttrValue("data:httpmethod"));
						
						authorizeItem.putAttr(AuthKeys.RESOURCE, requestName);
						
						testResults = context.events.runEventSync("authorize", authorizeItem);
						if(testResults != null && testResults.size() > 0)
						{
							SchemaRow result = (SchemaRow)testResults.get(0);
							String beforeResult = result.get(AuthKeys.RESULT);
							
							authUser = result.get(AuthKeys.AUTH_USER);
							authRealm = result.get(AuthKeys.AUTH_REALM);
							
							if(beforeResult != null && beforeResult.equalsIgnoreCase("true"))
							{
								rc = true;
							}
						}
					}	
			}
		}
		
		// With a response available, a failure sets a Basic challenge header and a 401 status
		// through the _response item.
		if(!rc && resp != null)
		{
		  context.getItem("_httpheaders").setAttrChecked("WWW-Authenticate", "Basic realm=\"RSSBus AppServer\"");
		  RsbItem rsbResponse = context.getItem("_response");
	         rsbResponse.setAttrChecked("statuscode","401");
	         rsbResponse.setAttrChecked("statusdescription","Unauthorized.");			
		}
			
		return rc;
	}
	
	
	public String getAuthUser() {
		return authUser;
	}

	public String getAuthRealm() {
		return authRealm;
	}


	// An |else| following the restrict element runs when authorization fails.
	public void visit(ParsedTokens node) throws SourceLocationException
	{
		if (node.handler instanceof ElseElement)
		{
			this.node.detach(node);
			this.delegate = (ElseElement) node.handler;
		}
	}
	
	private String extractRequestName(HttpRequestInfo connection) {
		String rc = null;
		
		String path = connection.getPath().substring(connection.getBasePath().length());
		if(path.length() > 1) {
			
			String arr[] = path.split("/");
			
			for(int j=0; j<arr.length; j++) {
				String s = arr[j];
				
				if(s.startsWith("@"))
				{
					if(s.length() > 1) {
						rc = s.substring(1);
						break;
					}
				}
			}
		}
		
		return rc;
	}
}
