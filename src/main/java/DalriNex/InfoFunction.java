/*
 * Script element for rsb:info. The constructor validates the source and copies its recognized
 * attributes into fields. It then builds an rsb:info XML string from them plus the rendered output
 * of InfoPart children, and parses that into the OperationInfo kept as result. execute writes the
 * source label to the executor.
 */
package DalriNex;

import java.util.Enumeration;

public class InfoFunction implements ScriptElement
{
  private String description = "";
  private OperationInfo result = null;
  private String keywords = "";
  private ParsedTokens source;
  private String title = "";
  private String treatAs = "list";
  private String url = "";
  private String properties = "";
  private String methods = "";


  public InfoFunction(ParsedTokens source) throws SourceLocationException
  {
    this.source = source;
    int xx = 0;

    Validation.validate(this.source.getText());

    for (Enumeration e = this.source.entries.elements(); e.hasMoreElements(); xx++)
    {
      ParsedEntry entry = (ParsedEntry)e.nextElement();
      String l = entry.getName();
      String r = entry.getValue();

      // The checks run in order. desc, title and url match as case-sensitive prefixes, so
      // "description" sets description. treatas, keywords and methods need an exact
      // case-insensitive match, and prop a case-insensitive prefix. Any other attribute aborts
      // construction.
      if (l.startsWith("desc"))
        description = r;
      else if (l.startsWith("title"))
        title = r;
      else if (l.startsWith("url"))
        url = r;
      else if (l.toLowerCase().equals("treatas"))
        treatAs = r;
      else if (l.toLowerCase().equals("keywords"))
        keywords = r;
      else if (l.toLowerCase().startsWith("prop"))
        properties = r;
      else if (l.toLowerCase().equals("methods"))
        methods = r;
      else
        throw new SourceLocationException("rsb:info",
                "Attribute " + l + " is not recognized by Info keyword.", this.source);
    }

    try
    {
      String info = "<rsb:info description=\"" + description + "\" keywords=\"" + keywords + "\" title=\"" + title + "\" treatas=\"" + treatAs
                       + "\" url=\"" + url + "\" properties=\"" + properties + "\" methods=\"" + methods +
                       "\">";

      for (Enumeration e = this.source.getExtraEntries().elements(); e.hasMoreElements(); )
      {
        ParsedTokens parsedTokens = (ParsedTokens)e.nextElement();

        // Only extra entries whose handler is an InfoPart contribute, and each is marked enabled
        // before render(null) emits its markup.
        if ((parsedTokens.handler instanceof InfoPart))
        {
          InfoPart info1 = (InfoPart)parsedTokens.handler;
          info1.enabled = true;
          info = info + ((InfoPart)info1).render(null);
        }
      } 

      info = info + "</rsb:info>";

      // The OperationInfo is named from the source path; a parse error surfaces as a
      // SourceLocationException pointing at this tag.
      result = new OperationInfo(Enumerations.toFileName(this.source.source.path));
      result.parseString(info);
    }
    catch (DataException ex)
    {
      throw new SourceLocationException("rsb:info", ex.getMessage(), this.source);
    }
  }

  public void execute(Connection3 executor) throws DataException
  {
    executor.begin();
    executor.write(source.label);
  }

  public OperationInfo getResult()
  {
    return result;
  }

  public void setResult(OperationInfo result)
  {
    this.result = result;
  }
}
