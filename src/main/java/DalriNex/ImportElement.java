package DalriNex;

import java.util.Enumeration;

class ImportElement implements ScriptElement {

  protected ParsedTokens element;

  private Expression libAttr;
  private Expression nsAttr;
  private Expression prefixAttr;

  public ImportElement(ParsedTokens tokens) throws SourceLocationException {

    this.element = tokens;

    Validation.validate(element.getText());

    int attributeCount = 0;
    Enumeration attrNames = element.entries.elements();

    while (attrNames.hasMoreElements()) {

      ParsedEntry entry = (ParsedEntry)attrNames.nextElement();

      String attrName = entry.getName();
      String attrValue = entry.getValue();

      if (attrName.equalsIgnoreCase("lib")) {
        libAttr = new Expression(attrValue, element);
      }
      else if (attrName.equalsIgnoreCase("prefix")) {
        prefixAttr = new Expression(attrValue, element);
      }
      else if (attrName.equalsIgnoreCase("ns")) {
        nsAttr = new Expression(attrValue, element);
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


  public void execute(Connection3 context) throws DataException {
    context.getImporter().addImport(libAttr.evaluate(context),
        nsAttr == null ? null : nsAttr.evaluate(context),
        prefixAttr == null ? null : prefixAttr.evaluate(context));
  }
}
