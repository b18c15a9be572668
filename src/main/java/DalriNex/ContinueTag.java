package DalriNex;

public class ContinueTag implements TagHandler {
    
    private ParsedTokens tag;

    public ContinueTag(ParsedTokens e) throws SourceLocationException {
        tag = e;
        if ((tag.attributes != null) && (tag.attributes.size() != 0)) {
            throw new SourceLocationException("rsb:continue",
                    "rsb:continue should not have any attributes.", tag);
        }
    }

    public void execute(Connection3 t) throws ContinueException {
        t.endScope();
        t.setPosition(tag.position);
        throw new ContinueException(tag);
    }
    
}
