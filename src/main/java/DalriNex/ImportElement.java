package DalriNex;

import java.util.Enumeration;

class ImportElement implements ElementExecutor {

  protected ParsedTokens element;

  private AttributeValue libAttr;
  private AttributeValue nsAttr;
  private AttributeValue prefixAttr;

  public ImportElement(ParsedTokens tokens) throws SourceLocationException {

    this.element = tokens;

    ParserUtil.validate(element.getSource());

    int attributeCount = 0;
    Enumeration attrNames = element.attributes.elements();

    while (attrNames.hasMoreElements()) {

      ParsedEntry entry = (ParsedEntry)attrNames.nextElement();

      String attrName = entry.getName();
      String attrValue = entry.getValue();

      if (attrName.equalsIgnoreCase("lib")) {
        libAttr = new AttributeValue(attrValue, element);
      }
      else if (attrName.equalsIgnoreCase("prefix")) {
        prefixAttr = new AttributeValue(attrValue, element);
      }
      else if (attrName.equalsIgnoreCase("ns")) {
        nsAttr = new AttributeValue(attrValue, element);
      }
      else
        throw new SourceLocationException("rsb:import", "Unknown attribute " + attrName + ".", element);

      attributeCount++;
    }

    if (libAttr == null)
      throw new SourceLocationException("rsb:import", "Attribute 'lib' must be specified for rsb:import.", element);

    if (prefixAttr != null && nsAttr == null)
      throw new SourceLocationException("rsb:import", "Attribute 'ns' must be specified with the 'prefix' attribute in rsb:import.", element);

  }


  public void execute(RequestContext context) throws DataException {
    context.getImporter().addImport(libAttr.evaluate(context),
        nsAttr == null ? null : nsAttr.evaluate(context),
        prefixAttr == null ? null : prefixAttr.evaluate(context));
  }
}
