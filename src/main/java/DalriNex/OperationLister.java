/*
 * Lists available operations as output records. It loads an operation registry from the session
 * and skips repeated operation names. It keeps entries whose name or short name matches the mask
 * and whose library matches the connector. For each kept entry it instantiates the class by name,
 * parses its own description, and writes one record of name, library and description fields.
 */
package DalriNex;

import java.util.Hashtable;

public class OperationLister implements Context {

  /**
   * Declares the inputs, defaults and outputs in the same info format that emitOperation parses
   * from each listed operation.
   */
  public String getDescription() {
    return "<rsb:info desc='Lists the operations available to the engine or in the specified assembly.' treatas='list'>"
        + "<ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/>"
        + "<input name=mask desc='To select the operations listed based on name.' default='*' />"
        + "<input name=connector desc='To select the operations listed based on connector.' default='*' />"
        + "<input name=assembly desc='The name of the assembly to probe for operations.'/>"
        + "<input name=connector_info desc='The complete info of a connector.' style='multi-line'/>"
        + "<input name=listinfo desc='To optionally list the entire info of the operation.' default='false' value='false, true'/>"
        + "<output name=rsb:name desc='The name of the operation.'/>"
        + "<output name=rsb:description desc='Brief description of what the operation does.'/>"
        + "<output name=rsb:shortName desc='The alias of the operation.'/>"
        + "<output name=rsb:connector desc='The name of the connector.'/>"
        + "<output name=rsb:library desc='The library that contains this operation.'/>"
        + "<output name=rsb:info desc='Info of the operation.'/>"
        + "</rsb:info>";
  }

  public void execute(RequestContext ctx) throws DataException {
    Connection3 feed = ((RssSession) ctx).getSession();
    String mask = ctx.getParam("mask");
    String connector = ctx.getParam("connector");
    ctx.getParam("assembly");
    ctx.getParam("connector_info");
    // Source listing is switched on by the mere presence of a listsource parameter, whatever its
    // value.
    boolean listMetadata = ctx.getParam("listsource") != null;
    boolean listInfo = ValueParser.parseBoolean(ctx.getParam("listinfo"));

    // Keyed by full operation name: the first entry with a name decides whether it is listed, and
    // later entries with that name are skipped even if they would match.
    Hashtable added = new Hashtable();
    OperationRegistry registry = new OperationRegistry();
    registry.load(feed, true);
    OperationEntry[] ops = registry.getEntries();

    for (int i = 0; i < ops.length; ++i) {
      String libName = ops[i].getLibrary();
      String opName = ops[i].getName();
      if (!added.containsKey(opName)) {
        added.put(opName, "");
        // The connector also matches a library named rssbus.<connector> or rssbus.<connector>ops,
        // case-insensitively. For example, connector sql matches library RSSBus.SqlOps.
        if ((WildcardMatcher.matchesIgnoreCase(ops[i].getName(), mask)
            || WildcardMatcher.matchesIgnoreCase(ops[i].getShortName(), mask))
            && (WildcardMatcher.matchesIgnoreCase(libName, connector)
                || libName.toLowerCase().equals(
                    "rssbus." + connector.toLowerCase())
                || libName.toLowerCase().equals(
                    "rssbus." + connector.toLowerCase() + "ops"))) {
          emitOperation(ctx, ops[i], listMetadata, listInfo);
        }
      }
    }
  }

  private void emitOperation(RequestContext ctx, OperationEntry entry
      , boolean listSource, boolean listInfo)
      throws DataException {
    ctx.getOutput().addNamespace("rsb", "http://www.vendor.example/ns?RsbOps/v2/");
    Context obj = null;
    try {
      // The operation name must be a loadable class name with a no-argument constructor; any
      // failure becomes a cannot_instantiate DataException.
      obj = (Context)Class.forName(entry.getName())
          .getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      throw new DataException("cannot_instantiate"
          , "Unable to instantiate " + entry.getName());
    }

    OperationInfo info = new OperationInfo(entry.getName());
    info.parseString(obj.getDescription());
    ctx.putValue("rsb:name", entry.getName());
    ctx.putValue("rsb:shortname", entry.getShortName());
    ctx.putValue("rsb:description", info.getDescription());
    // Connector and library fields carry the same library name.
    ctx.putValue("rsb:connector", entry.getLibrary());
    ctx.putValue("rsb:library", entry.getLibrary());
    if (listInfo) {
      ctx.putValue("rsb:info", RsbUtil.nameOf(info));
    }

    if (listSource) {
      ctx.putValue("rsb:source", info.getSourceNames());
    }

    ctx.putValue("rss:title", "Operation: " + entry.getShortName());
    ctx.putValue("rss:description", info.getDescription());
    // Closes the current record, so each emitted operation becomes one output row.
    ctx.nextRecord();
  }


}
