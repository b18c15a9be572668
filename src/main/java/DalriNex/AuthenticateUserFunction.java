/*
 * Operation that logs a user in through the servlet container. It reads the username and password
 * parameters from the request context, takes the HttpServletRequest from the http.service object
 * and calls login on it.
 */
package DalriNex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticateUserFunction implements Context {

    public String getDescription() {
        return "<rsb:info desc='This authenticates a given user in the request.'><ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/><input name='username' desc='The user name to authenticate.' required='true' /><input name='password' desc='The user password to authenticate.' required='true' /></rsb:info>";
    }

    public void execute(RequestContext ctx) throws DataException {
        try{
            HttpServletRequest req = (HttpServletRequest)((HttpServiceContext)ctx.getObject("http.service")).getRequest();
            HttpServletResponse res = (HttpServletResponse)((HttpServiceContext)ctx.getObject("http.service")).getResponse();
            req.login(ctx.getParam("username"), ctx.getParam("password"));
        }catch(Exception ex){
            throw new DataException("rsbAuthenticateUser", ex.getMessage());
        }
    }
    
}
