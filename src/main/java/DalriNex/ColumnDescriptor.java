/*
 * Column metadata whose flags bits mark a key (0x1), auto-increment (0x4) and hidden (0x10).
 */
package DalriNex;

class ColumnDescriptor {
	public int position;
	public short flags;
	public java.sql.JDBCType type;
	public String name;

	public boolean isKey() {
		return (0x1 & flags) > 0;
	}

	public boolean isAutoIncrement() {
		return (0x4 & flags) > 0;
	}

	public boolean isHidden() {
		return (0x10 & flags) > 0;
	}
}
