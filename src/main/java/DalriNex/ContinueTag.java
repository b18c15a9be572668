/*
 * Script element for rsb:continue. Construction rejects any attributes. Execute ends the current
 * scope, records the tag's line, then throws a ContinueException carrying the tag.
 */
package DalriNex;

public class ContinueTag implements ScriptElement {
    
    private ParsedTokens tag;

    public ContinueTag(ParsedTokens e) throws SourceLocationException {
        tag = e;
        if ((tag.entries != null) && (tag.entries.size() != 0)) {
            throw new SourceLocationException("rsb:continue",
                    "rsb:continue should not have any attributes.", tag);
        }
    }

    public void execute(Connection3 t) throws ContinueException {
        t.endScope();
        t.setLine(tag.line);
        throw new ContinueException(tag);
    }
    
}
