package DalriNex;

/**
 * Holds an attribute name, its raw byte value and a ModOp code. When an owner connection is set,
 * values whose names end in "GUID" or "Sid" can be converted between binary and text.
 */
public class BinaryValueAttribute extends AttributeBase {

	private DirectoryConnection owner;
	private String name;
	private byte[] value;
	private int modOp;
	// constructor functions

	public BinaryValueAttribute() {
		// Empty name and value, with ModOp 0.
		this("", "", 0);
	}

	public BinaryValueAttribute(String name) {
		this(name, DEFAULT_VALUE, 0);
	}

	public BinaryValueAttribute(String name, String value) {
		this(name, value, 0);
	}

	public BinaryValueAttribute(String name, String value, int modOp) {
		this(name, Encoding.toBytes(value), modOp);
	}

	public BinaryValueAttribute(String name, byte[] value, int modOp) {
		// No owner is set, so the formatted getter and setter pass bytes through unchanged.
		this(null, name, value, modOp);
	}

	public BinaryValueAttribute(DirectoryConnection owner, String name, byte[] value, int modOp) {
		this.owner = owner;
		this.modOp = modOp;
		this.name = name;
		// The ModOp is stored without the 0 to 2 range check that setModOp applies.
		this.value = value;
	}

	// property implementations

	/**
	 * Gets the type of modification the client wishes to apply to the values of the attribute.
	 * 
	 * @return int The ModOp code.
	 */
	public int getModOp() {
		return modOp;
	}

	/**
	 * Gets the name of the attribute.
	 * 
	 * @return String The attribute's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value of the attribute.
	 * 
	 * @return byte[] The attribute's value.
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * Returns the value with GUIDs and SIDs converted to text where the owner asks for it.
	 */
	public byte[] getEncodedValue() {
		return formatValue(getValue());
	}

	/**
	 * Sets the type of modification the client wishes to apply to the values of the attribute.
	 * 
	 * @param modOp
	 *            The ModOp code (0 to 2).
	 */
	public void setModOp(int modOp) throws ExtensionException {
		if(modOp >= 0 && modOp <= 2) this.modOp = modOp;
		else throw new ExtensionException(202, "Invalid ModOp value.");
	}

	/**
	 * Sets the name of the attribute.
	 * 
	 * @param name
	 *            The attribute's name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the value of the attribute.
	 * 
	 * @param value
	 *            The attribute's value.
	 */
	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Parses text-encoded GUIDs and SIDs back into binary form before storing the value.
	 */
	public void setFormattedValue(byte[] value) {
		setValue(parseValue(value));
	}

	// helper functions

	private byte[] formatValue(byte[] value) {
		byte[] nv = value;

		// Any exception during conversion is swallowed, and the original bytes are returned.
		try {
			// GUID/Sid transformations into text
			if(owner != null && !Encoding.isEmpty(name) && value != null && value.length > 0) {

				// binary GUID -> text
				if(owner.convertsGuids() && name.endsWith("GUID")) {
					String strvalue = Encoding.formatGuid(value);
					nv = Encoding.toBytes(strvalue);
				}
				// binary SID -> text
				else if(owner.convertsSids() && name.endsWith("Sid")) {
					int ix = 0;
					// Needs 28 bytes. Bytes 0 and 1 become the first two fields and bytes 2 to 7
					// are skipped. Five little-endian 4-byte values then follow at offsets 8, 12,
					// 16, 20 and 24. Shorter values come back unchanged.
					if(value.length >= 28) {
						String transformed = "S" + "-" + value[ix++];
						transformed += "-" + value[ix++];
						ix += 6;
						transformed += "-" + Encoding.readUnsignedLE(value, ix, 4);
						ix += 4;
						transformed += "-" + Encoding.readUnsignedLE(value, ix, 4);
						ix += 4;
						transformed += "-" + Encoding.readUnsignedLE(value, ix, 4);
						ix += 4;
						transformed += "-" + Encoding.readUnsignedLE(value, ix, 4);
						ix += 4;
						transformed += "-" + Encoding.readUnsignedLE(value, ix, 4);
						nv = Encoding.toBytes(transformed);
					}
				}
			}

		} catch(Exception ex) {}

		return nv;
	}

	private byte[] parseValue(byte[] value) {

		byte[] nv = value;

		try {
			// text -> GUID/Sid binary transformations
			if(owner != null && !Encoding.isEmpty(name) && value != null && value.length > 0) {
				// text GUID -> binary
				if(owner.convertsGuids() && name.endsWith("GUID")) {
					nv = Encoding.parseGuid(Encoding.toText(value));
				}
				// text SID ("S-...") -> 28 binary bytes
				else if(owner.convertsSids() && name.endsWith("Sid")) {
					int ix = 0;
					String ss = Encoding.toText(value);
					String[] components = Encoding.split(ss, "-", true, true);
					// Needs "S" plus at least seven more parts. Parts beyond the seventh are
					// ignored, and any other shape leaves the input unchanged.
					if(components != null && components.length >= 8 && components[0].equals("S")) {
						// Bytes 2 to 6 are never written and stay zero.
						nv = new byte[28];
						for(int c = 1; c < 8; c++) {
							if(c == 1) {
								nv[ix++] = (byte)(Integer.parseInt(components[c]) & 0xff);
							} else if(c == 2) {
								nv[ix++] = (byte)(Integer.parseInt(components[c]) & 0xff);
								// the same value also goes into the last authority byte
								ix += 5;
								nv[ix++] = (byte)(Integer.parseInt(components[c]) & 0xff);
							} else {
								// Parts 3 to 7 fill offsets 8, 12, 16, 20 and 24, ending exactly
								// at byte 28.
								long compval = Long.parseLong(components[c]);
								Encoding.writeUnsignedLE(compval, nv, ix, 4);
								ix += 4;
							}
						}
					}
				}
			}

		} catch(Exception ex) {}

		return nv;
	}

	// clonable

	/**
	 * Returns a duplicate of this object.
	 * 
	 * @return Object Duplicate object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
