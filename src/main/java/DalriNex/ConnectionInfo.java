/*
 * Holds a connection's name, schema and table; the original name starts equal to the name but
 * changes only through setOriginalName. Getters return an empty string for null fields, and
 * toString shows the original name, so renaming with setName leaves the displayed text unchanged.
 */
package DalriNex;

class ConnectionInfo {
	private String name;
	private String originalName;
	private String schema;
	private String table;

	public ConnectionInfo(String name, String schema, String table) {
		this.name = name;
		this.originalName = name;
		this.schema = schema;
		this.table = table;
	}

	public String getName() {
		return (this.name == null) ? "" : this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOriginalName() {
		return (this.originalName == null) ? "" : this.originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public String getSchema() {
		return (this.schema == null) ? "" : this.schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTable() {
		return (this.table == null) ? "" : this.table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	@Override
	public String toString() {
		return (this.originalName == null) ? "" : this.originalName;
	}
}
