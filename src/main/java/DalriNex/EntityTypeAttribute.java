/*
 * A named element that also keeps the EntityType attribute read from its XML node; it stays an
 * empty string when built with no node.
 */
package DalriNex;

public class EntityTypeAttribute extends NamedElement {

	private String entityType = "";

	public EntityTypeAttribute() {}

	public EntityTypeAttribute(String name, XmlNode attr) {
		super(name, attr);
		this.entityType = attr.getAttribute("EntityType");
	}

	public String getEntityType() {
		return entityType;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
