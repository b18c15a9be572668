package DalriNex;

public class EntityInfo extends EntityBase {

  private String entityType = "";

  /**
  * Creates an empty object.
  */
  public EntityInfo() {
  }

  /**
  * Creates an object from the given attributes, reading its entity type.
  */
  public EntityInfo(String prefix, EntityAttributes attrs) {
    super(prefix, attrs);
    entityType = attrs.getAttr("EntityType");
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
