/*
 * Query node that takes no arguments: the constructor throws unless the next token is the end.
 */
package DalriNex;

public class TokenQuery
  extends ServerInfo
{
  public TokenQuery() {}
  
  public TokenQuery(Parent context)
    throws Exception
  {
    Term t = context.nextToken();
    if (!t.isEnd()) {
      throw ErrorFactory.create("QueryException", "Unexpected token encountered: [{0}].", new Object[] { t.text });
    }
  }
}
