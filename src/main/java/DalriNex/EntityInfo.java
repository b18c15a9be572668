package DalriNex;

public class EntityInfo extends NamedElement {

  /**
   * Starts as "" so the no-argument constructor never leaves the getter returning null.
   */
  private String entityType = "";

  /**
  * Creates an empty object.
  */
  public EntityInfo() {
  }

  /**
  * Creates an object from the given attributes, reading its entity type.
  */
  public EntityInfo(String prefix, XmlNode attrs) {
    super(prefix, attrs);
    // Stores whatever the attribute lookup returns for "EntityType".
    entityType = attrs.getAttribute("EntityType");
  }

  public String getEntityType() {
    return entityType;
  }

  /**
  * Creates a copy of the current object.
  */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
