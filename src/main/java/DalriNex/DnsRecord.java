/*
 * Holds one DNS resource record as a slice of a byte buffer and turns that slice into text one
 * field at a time. A static table maps each type code to a type name and its field names. A caller
 * picks a field with setFieldIndex or getFieldDataByName, then reads it with getFieldData or
 * getFieldText. parseFields walks the record bytes in wire order up to the chosen field and leaves
 * that field's text in a shared builder, which acts as a cache until the field index changes;
 * domain names are read label by label, following compression pointers back into the same buffer.
 */
package DalriNex;

/**
 * Represents a DNS record and parses the fields of the known record types
 * from the raw record data.
 */

public class DnsRecord extends NodeBase {

  /**
   * Indexed by record type code, and the length of each entry's fieldNames array is the field
   * count getFieldCount reports. A null slot means the type has no entry. Codes not set below,
   * such as 22 or 34, stay null.
   */
  private static RecordType[] TYPES = new RecordType[256];
  static {
    for(int i = 0; i < 256; i++)
      TYPES[i] = null;
    TYPES[1] = new RecordType("A", new String[] { "ADDRESS" });
    TYPES[2] = new RecordType("NS", new String[] { "DNAME" });
    TYPES[3] = new RecordType("MD", new String[] { "MADNAME" });
    TYPES[4] = new RecordType("MF", new String[] { "MADNAME" });
    TYPES[5] = new RecordType("CNAME", new String[] { "CNAME" });
    TYPES[6] = new RecordType("SOA", new String[] { "MNAME", "RNAME",
        "SERIAL", "REFRESH", "RETRY", "EXPIRE", "MINIMUM" });
    TYPES[7] = new RecordType("MB", new String[] { "MADNAME" });
    TYPES[8] = new RecordType("MG", new String[] { "MGMNAME" });
    TYPES[9] = new RecordType("MR", new String[] { "NEWNAME" });
    TYPES[10] = new RecordType("NULL", new String[] { });
    TYPES[11] = new RecordType("WKS", new String[] { "ADDRESS", "PROTOCOL",
        "SERVICEMAP" });
    TYPES[12] = new RecordType("PTR", new String[] { "PTRDNAME" });
    TYPES[13] = new RecordType("HINFO", new String[] { "CPU", "OS" });
    TYPES[14] = new RecordType("MINFO", new String[] { "RMAILBX",
        "EMAILBX" });
    TYPES[15] = new RecordType("MX", new String[] { "PREFERENCE",
        "EXCHANGE" });
    TYPES[16] = new RecordType("TXT", new String[] { "TXT" });
    TYPES[17] = new RecordType("RP", new String[] { "MBOXDNAME",
        "TXTDNAME" });
    TYPES[18] = new RecordType("AFSDB", new String[] { "SUBTYPE",
        "HOSTNAME" });
    TYPES[19] = new RecordType("X25", new String[] { "PSDNADDRESS" });
    TYPES[20] = new RecordType("ISDN", new String[] { "ISDNADDRESS" });
    TYPES[21] = new RecordType("RT", new String[] { "PREFERENCE",
        "INTERMEDIATE" });
    TYPES[28] = new RecordType("AAAA", new String[] { "ADDRESS" });
    TYPES[33] = new RecordType("SRV", new String[] { "PRIORITY", "WEIGHT",
        "PORT", "TARGET" });
    TYPES[35] = new RecordType("NAPTR", new String[] { "ORDER",
        "PRIORITY", "FLAGS", "SERVICES", "REGEXP", "REPLACEMENT" });
    TYPES[37] = new RecordType("CERT", new String[] { "TYPE", "KEYTAG",
        "ALGORITHM", "CERTIFICATE" });
    TYPES[38] = new RecordType("A6", new String[] { "PREFIX_LEN",
        "ADDRESS_SUFFIX", "PREFIX_NAME" });
    TYPES[39] = new RecordType("DNAME", new String[] { "DNAME" });
  }

  /**
   * Starts at -1, meaning no field has been chosen yet; setFieldIndex only accepts 0 to
   * getFieldCount()-1.
   */
  private int fieldIndex = -1;
  /**
   * Compression pointers inside names are read as offsets into this same array, so names resolve
   * only when it holds the bytes those pointers refer to.
   */
  private byte[] data = null;
  /**
   * dataOffset and dataLength mark the record data inside data; only WKS and CERT use dataLength,
   * to find where their last field ends.
   */
  private int dataOffset = 0;
  private String name = "";
  private int dnsClass = 0;
  private int type = 0;
  private int dataLength = 0;
  /**
   * Holds the text of the current field. An empty builder tells parseFields to parse again, so it
   * is emptied whenever the field index changes.
   */
  private ByteBuilder textBuilder = new ByteBuilder();


  public DnsRecord() {
    super();
  }


  public DnsRecord(byte[] data, int dataOffset, int dataLength, String name,
      int dnsClass, int type) {
    super();

    // The array is kept by reference, not copied, so later changes to the buffer show through in
    // parsed fields.
    this.data = data;
    this.dataOffset = dataOffset;
    this.name = name;
    this.dnsClass = dnsClass;
    this.type = type;
    this.dataLength = dataLength;
  }


  public byte[] getData() throws ExtensionException {
    return this.data;
  }


  public String getName() throws ExtensionException {
    return this.name;
  }


  private boolean isKnownType() {
    // Type codes outside 1..255 are rejected before the table lookup, so a negative or large type
    // never indexes past the array.
    return this.type > 0 && this.type < 256 && TYPES[this.type] != null;
  }


  public int getFieldCount() throws ExtensionException {
    // Unknown types report zero fields, so every index fails the range check in setFieldIndex.
    return isKnownType() ? TYPES[this.type].fieldCount : 0;
  }


  public int getFieldIndex() throws ExtensionException {
    return this.fieldIndex;
  }


  public void setFieldIndex(int fieldIndex) throws ExtensionException {
    // Throws code 221 for an index outside 0 to getFieldCount()-1; for example, 2 is rejected for
    // an MX record, which has two fields.
    if (fieldIndex < 0 || fieldIndex >= getFieldCount())
      throw new ExtensionException(221, "Field index out of range.");

    // Choosing a different index empties the cached text so the next parseFields call parses up to
    // the new field; setting the same index again keeps the cache.
    if (this.fieldIndex != fieldIndex) {
      this.fieldIndex = fieldIndex;
      this.textBuilder.reset();
    }
  }


  public String getFieldName() throws ExtensionException {
    // Expects a field index to have been set already; the index is not range-checked here.
    return isKnownType() ? TYPES[this.type].fieldNames[this.fieldIndex] : "";
  }


  public int getDnsClass() throws ExtensionException {
    return this.dnsClass;
  }


  public int getType() throws ExtensionException {
    return this.type;
  }


  public String getTypeName() throws ExtensionException {
    return isKnownType() ? TYPES[this.type].name : "";
  }


  public byte[] getFieldData() throws ExtensionException {
    return parseFields(this.fieldIndex);
  }


  public byte[] getFieldDataByName(String name) throws ExtensionException {
    // Compares names without regard to case, selects the matching field (dropping the cached text
    // if the index changed) and parses up to it; a name not in the type's list throws code 221.
    String[] names = TYPES[this.type].fieldNames;
    for(int i = 0; i < names.length; i++) {
      if (name.equalsIgnoreCase(names[i])) {
        setFieldIndex(i);
        return parseFields(i);
      }
    }

    throw new ExtensionException(221, "No such field exists for this record " +
        "type.");
  }


  // we have to parse the record data before we can access
  // a specific field, since some fields are variable in length
  public byte[] parseFields(int upTo) throws ExtensionException {
    // if the length of the string buffer is 0, then we need to parse.
    if (this.textBuilder.getSize() == 0) {
      // offset is absolute within data, and each step moves it past the bytes it consumed so the
      // next field starts in the right place.
      int offset = this.dataOffset;
      // Multi-field types stop as soon as the field asked for by upTo has been read, so that
      // field's text is what stays in the builder.
      switch(this.type) {
        // Four bytes printed as unsigned decimal joined by dots; for example, bytes 1, 2, 3 and
        // 255 give 1.2.3.255.
        case 1:
          // a
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff)));
          break;
        // Single-name types: the whole record data is one domain name.
        case 39:
        case 12:
        case 2:
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9:
          // standard names
          readName(this.data, offset, this.textBuilder);
          break;
        case 19:
        case 20:
          // X25, ISDN: character-strings
          readCharString(this.data, offset, this.textBuilder);
          break;
        // MNAME and RNAME are read in turn, and each readName resets the builder. The five 32-bit
        // counters follow, with the builder emptied before each so only the requested one remains;
        // for example, upTo 4 leaves RETRY. Asking for 0 or 1 stops before any counter is read.
        case 6:
          // soa
          offset = readName(this.data, offset, this.textBuilder);
          if (upTo == 0) break;
          offset = readName(this.data, offset, this.textBuilder);
          if (upTo == 1) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
              Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 4)));
          offset += 4;
          if (upTo == 2) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
              Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 4)));
          offset += 4;
          if (upTo == 3) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
              Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 4)));
          offset += 4;
          if (upTo == 4) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
              Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 4)));
          offset += 4;
          if (upTo == 5) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
              Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 4)));
          offset += 4;
          break;
        // MINFO and RP hold two names back to back; the first name's end offset is where the
        // second starts.
        case 14:
        case 17:
          // 2 names
          offset = readName(this.data, offset, this.textBuilder);
          if (upTo == 0) break;
          readName(this.data, offset, this.textBuilder);
          break;
        // MX, AFSDB and RT hold a 16-bit unsigned number and then a name; readName empties the
        // builder first, so the number does not stay in front of the name.
        case 15:
        case 18:
        case 21:
          // 16 bit number followed by a dns name
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 0) break;
          readName(this.data, offset, this.textBuilder);
          break;
        // WKS holds a dotted address, then a one-byte protocol number, then the service bitmap.
        case 11:
          // wks
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff)));
          if (upTo == 0) break;
          this.textBuilder.reset();
          this.textBuilder
              .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff)));
          if (upTo == 1) break;
          this.textBuilder.reset();
          // i counts bit positions across the whole bitmap, most significant bit of each byte
          // first. Each set bit adds its position, space separated; for example, a first byte of
          // 0x05 gives "5 7".
          int i = 0;
          int mask = 0x80;
          // The bitmap runs to the end of the record data, which is why dataLength is needed here.
          for(; offset < this.dataOffset + this.dataLength; offset++) {
            for(int j = 0; j < 8; j++) {
              if((this.data[offset] & (mask >> j)) != 0) {
                if (this.textBuilder.getSize() > 0) this.textBuilder.appendByte((byte)' ');
                this.textBuilder.appendBytes(Encoding.toBytes("" + i));
              }
              i++;
            }
          }
          break;
        // SRV holds three 16-bit numbers (priority, weight, port) and a target name; each number
        // replaces the previous one in the builder.
        case 33:
          // SRV
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 0) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 1) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 2) break;
          offset = readName(this.data, offset, this.textBuilder);
          break;
        // NAPTR holds two 16-bit numbers, three length-prefixed character strings, then a name;
        // readCharString and readName reset the builder themselves.
        case 35:
          // NAPTR
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 0) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 1) break;
          offset = readCharString(this.data, offset, this.textBuilder);
          if (upTo == 2) break;
          offset = readCharString(this.data, offset, this.textBuilder);
          if (upTo == 3) break;
          offset = readCharString(this.data, offset, this.textBuilder);
          if (upTo == 4) break;
          offset = readName(this.data, offset, this.textBuilder);
          break;
        // The two 16-bit fields and the one-byte algorithm take 5 bytes, so the certificate is the
        // remaining dataLength - 5 bytes, copied raw; getFieldText turns it into hex.
        case 37:
          // CERT
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 0) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 2)));
          offset += 2;
          if (upTo == 1) break;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + Encoding.readUnsigned(this.data, offset, 1)));
          offset += 1;
          if (upTo == 2) break;
          this.textBuilder.reset();
          this.textBuilder.appendRange(this.data, offset, offset + this.dataLength - 5);
          break;
        // The address suffix takes (128 - prefixLen + 7) / 8 bytes; for example, prefixLen 64
        // gives 8 bytes and prefixLen 0 gives 16. It is shown as lowercase hex, and the prefix
        // name starts right after it.
        case 38:
          // A6
          int prefixLen = (int) Encoding.readUnsigned(this.data, offset, 1);
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
            Encoding.toBytes("" + prefixLen));
          if (upTo == 0) break;
          offset += 1;
          this.textBuilder.reset();
          this.textBuilder.appendBytes(
            Encoding.toBytes("" +
              java.util.HexFormat.of().formatHex(this.data, offset, offset + (128 - prefixLen + 7) / 8)));
          if (upTo == 1) break;
          offset = readName(this.data, offset + (128 - prefixLen + 7) / 8, this.textBuilder);
          break;
        // Only the first length-prefixed string of the record is returned.
        case 16:
          // TXT - just do the first text in the field.
          this.textBuilder.reset();
          this.textBuilder
            .appendBytes(java.util.Arrays.copyOfRange(this.data, offset + 1, offset + 1 + (this.data[offset] & 0xff)));
          offset += (this.data[offset] + 1); // next offset
          break;
        // CPU and OS are two length-prefixed strings, and the length byte is masked to 0..255
        // before use.
        case 13:
          // HINFO
          this.textBuilder.reset();
          this.textBuilder
            .appendBytes(java.util.Arrays.copyOfRange(this.data, offset + 1, offset + 1 + (this.data[offset] & 0xff)));
          offset += ((this.data[offset] & 0xff) + 1);
          if (upTo == 0) break;
          this.textBuilder.reset();
          this.textBuilder
            .appendBytes(java.util.Arrays.copyOfRange(this.data, offset + 1, offset + 1 + (this.data[offset] & 0xff)));
          offset += ((this.data[offset] & 0xff) + 1);
          break;
        // The sixteen bytes are read as eight 16-bit groups in lowercase hex without leading
        // zeros, separated by colons. The first run of zero groups collapses to "::" and zero
        // groups after it print as "0"; for example, groups 1,0,0,2,0,0,0,3 give 1::2:0:0:0:3.
        case 28:
          // AAAA
          byte[] colon = Encoding.toBytes(":");
          byte[] dblcolon = Encoding.toBytes("::");
          int end = offset + 16;
          while(offset < end) {
            // After six zero groups the builder holds only "::", so the last four bytes are
            // printed in dotted decimal instead, giving the form ::1.2.3.4.
            if (offset == end - 4
            && this.textBuilder.getSize() == 2) {
              this.textBuilder
                .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
              this.textBuilder
                .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
              this.textBuilder
                .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff))).appendByte((byte)'.');
              this.textBuilder
                .appendBytes(Encoding.toBytes("" + (this.data[offset++] & 0xff)));
            } else {
              // A zero group either opens "::", extends a run that still ends in "::" by writing
              // nothing, or prints "0" once other text has followed the "::".
              if (Encoding.readUnsigned(this.data, offset, 2) == 0) {
                if (this.textBuilder.getSize() == 0) {
                  // new string, '::'
                  this.textBuilder.appendBytes(dblcolon);
                } else {
                  // When no "::" exists yet, a zero group after text ending in ":" needs only one
                  // more colon to form "::".
                  if (this.textBuilder.lastIndexOf(dblcolon) == -1) {
                    // append, '::' or ':'
                    if (this.textBuilder.lastIndexOf(colon)
                    == this.textBuilder.getSize() - 1) {
                      this.textBuilder.appendBytes(colon);
                    } else {
                      // append '::'
                      this.textBuilder.appendBytes(dblcolon);
                    }
                  } else if (this.textBuilder.lastIndexOf(dblcolon)
                  != this.textBuilder.getSize() - 2) {
                    // '::' already used, write the zero group
                    this.textBuilder.appendString("0");
                    if (offset < end - 2) this.textBuilder.appendBytes(colon);
                  }
                }
              } else {
                // write text
                String text =
                    Long.toHexString(Encoding.readUnsigned(this.data, offset, 2));
                this.textBuilder.appendString(text);
                // No colon goes after the final group, which starts at end - 2.
                if (offset < end - 2) this.textBuilder.appendBytes(colon);
              }
              // increment the offset by 2
              offset += 2;
            }
          }
          break;
        // Types without a case here throw code 223, NULL (10) among them.
        default:
          throw new ExtensionException(223, "Unknown record type (can't parse fields).");
      }
    }

    // return value
    return this.textBuilder.toByteArray();
  }


  public String getFieldText() throws ExtensionException {
    // some fields require additional parsing...
    byte[] fieldData = parseFields(this.fieldIndex);

    // CERT's certificate field (index 3) is raw binary, so it is returned as uppercase hex; every
    // other field is already text and is decoded as it is.
    if (this.type == 37 && this.fieldIndex == 3) {
      return Encoding.toText(
        Encoding.toBytes(java.util.HexFormat.of().withUpperCase().formatHex(fieldData)));
    } else {
      // default parsing
      return Encoding.toText(fieldData);
    }
  }


  /**
   * Empties the builder, writes the full dotted name found at offset, and returns the offset just
   * past the name in the record (after its zero byte or its 2-byte pointer).
   */
  private static int readName(byte[] data, int offset, ByteBuilder textBuilder) {
    textBuilder.reset();
    return
      readNameChain(data, offset, textBuilder, true);
  }


  /**
   * Reads one character-string, a length byte (0..255) followed by that many bytes, and returns
   * the offset after it.
   */
  private static int readCharString(byte[] data, int offset, ByteBuilder textBuilder) {
    textBuilder.reset();
    int len = data[offset] & 0xff;
    textBuilder.appendRange(data, offset + 1, offset + 1 + len);
    return offset + 1 + len;
  }


  private static int readNameChain(byte[] data, int offset, ByteBuilder textBuilder,
      boolean followChain) {
    // The starting offset also serves as the first limit for compression pointers.
    return readNameChain(data, offset, textBuilder, followChain, offset);
  }


  private static int readNameChain(byte[] data, int offset, ByteBuilder textBuilder,
      boolean followChain, int limit) {

    // An offset outside the buffer ends the name and returns data.length.
    if (offset >= data.length || offset < 0)
      return data.length;

    if (data[offset] == 0)
      return offset + 1;

    // compressed name: follow the pointer, the pointer itself takes 2 bytes
    if ((data[offset] & 0xc0) != 0) {
      // The low 6 bits of the first byte and all of the second byte form a 14-bit offset; for
      // example, bytes 0xC0 0x0C point to offset 12.
      int target = 256 * (data[offset] & 0x3f) + (data[offset+1] & 0xff);
      // pointers must refer to data before the earlier name start
      if (target < limit)
        readNameChain(data, target, textBuilder, followChain, target);
      // The rest of the name is read from the target, but in the record itself the pointer ends
      // the name after 2 bytes, so that offset is returned.
      return offset + 2;
    }

    if (data[offset] == 0)
      return offset + 1;

    // Labels are joined with dots, and the first label gets none.
    if (textBuilder.getSize() > 0) textBuilder.appendByte((byte) '.');
    textBuilder.appendRange(data, offset + 1, offset + 1 + data[offset]);

    if (!followChain)
      return offset + 1 + data[offset];

    // Recurses into the next label until a zero byte or a pointer ends the name.
    return readNameChain(data, offset + 1 + data[offset], textBuilder,
      followChain, limit);
  }


  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
