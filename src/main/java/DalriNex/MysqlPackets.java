/*
 * Static helpers that encode and decode the packets of a database wire protocol: the handshake,
 * authentication, commands, and the OK, error, EOF, prepare, column and row replies. Each parse
 * method wraps the whole array in a PacketReader starting at its first byte, reads the fields in
 * wire order, stores them through the receiver's setters, and turns any IOException into
 * SqlException code 1. parseRow decodes each column through readColumnValue, using
 * ColumnDefinition objects such as parseColumnDefinition fills. Write methods append to a caller's
 * ByteBuilder, and the type helpers map SQL type names to codes and codes to widths and scales.
 */
package DalriNex;

import java.io.IOException;
import java.util.Vector;

class MysqlPackets {
    /**
     * The identifier for the latin1 character set.
     */
    public static final int LATIN1_COLLATION_ID = 8;

    /**
     * The java name for the latin1 character encoding.
     */
    public static final String JAVA_LATIN1_CHARSET = "iso-8859-1";

    /**
     * The identifier of the default collation.
     */
    public static final int DEFAULT_COLLATION_ID = 8;

    /**
     * The MySQL name for the latin1 character set.
     */
    public static final String MYSQL_LATIN1_CHARSET = "latin1";

    /**
     * The value of the scale column for types where
     * the scale is not available.
     */
    static final int NO_SCALE_MARKER = -3;

    /**
     * The identifier of decimal fields.
     */
    public static final int TYPE_DECIMAL = 0;

    /**
     * The identifier of the long fields.
     */
    public static final int TYPE_LONG = 3;

    /**
     * The identifier of float fields.
     */
    public static final int TYPE_FLOAT = 4;

    /**
     * The identifier of double fields.
     */
    public static final int TYPE_DOUBLE = 5;

    /**
     * The maximum display size of a column.
     */
    public static final int MAX_DISPLAY_WIDTH = 100;


    /**
     * Wraps the value in backticks in place unless it already starts with one: users becomes
     * `users`, while `users` is left as is. The new text is assembled in a temporary ConfigValue
     * and then copied back.
     */
    public static void quoteIdentifier(ConfigValue value) {
        if (!value.startsWith("`")) {
            ConfigValue tmp = new ConfigValue();
            tmp.append("`");
            tmp.append(value.getValue());
            tmp.append("`");
            value.setValue(tmp.getValue());
        }
    }

    /**
     * Derives the reply to the server's seed from three digest rounds: reply = digest(seed
     * followed by digest(digest(password))) XOR digest(password), so the password text itself is
     * never written. Any failure, including the text conversion, becomes SqlException code 4.
     */
    private static byte[] scramblePassword(byte[] authenticationSeed, String password) throws SqlException {
        try {
            byte[] passwordBuffer = Encoding.getBytes(password, "ASCII");
            Digest2 digestProvider = new Digest();
            final int length = 20;
            ByteBuilder temp = new ByteBuilder();

            // stage 1: hash password
            byte[] hashStage1 = digestProvider.hash(passwordBuffer);
            // stage 2: hash (hash stage 1)
            byte[] hashStage2 = digestProvider.hash(hashStage1);
            // stage 3: hash (authentication seed + hash (hash stage 1))
            temp.writeBytes(authenticationSeed);
            // The seed must come before the stage-two digest; swapping them changes stage three
            // and therefore the reply.
            temp.writeBytes(hashStage2);
            byte[] hashStage3 = digestProvider.hash(temp.toByteArray());

            // The reply has a fixed size of 20 bytes and is filled one byte for each byte of the
            // stage-one digest.
            byte[] reply = new byte[length];
            // Finally, hash stage3 ^ hash stage1
            for (int i = 0; i < hashStage1.length; i++)
                reply[i] = (byte) (hashStage3[i] ^ hashStage1[i]);

            return reply;
        } catch (Exception ex) {
            throw new SqlException(4, ExtensionException.describe(ex));
        }
    }


    /**
     * Reads one column value and returns it as text, or null. The null bitmap, present only for
     * binary rows, is checked first. Otherwise the value's length prefix decides, and the bytes
     * are then decoded as text or, for BIT columns, as a number.
     */
    private static String readColumnValue(PacketReader reader, int columnIndex,
                                          ColumnDefinition columnMetaData,
                                          boolean[] nullBitMap, CharsetInfo charset) throws SqlException {
        try {
            int length = -1;
            boolean isNull = false;
            if (nullBitMap != null) {
                // The index is shifted by two to match the layout parseRow builds, where bitmap
                // slots 0 and 1 are never set.
                isNull = nullBitMap[columnIndex + 2];
            }
            if (!isNull) {
                // Length prefix: a value below 251 is the length itself, 251 marks null, and 252,
                // 253 and 254 introduce 2-, 3- and 8-byte lengths. For example, prefix 252
                // followed by two bytes giving 300 means the next 300 bytes are read.
                int len = reader.readUInt8();
                if (len < 251)
                    length = len;
                else if (len == 251)
                    return null;
                else if (len == 252)
                    length = reader.readUInt16();
                else if (len == 253)
                    length = reader.readUInt24();
                else if (len == 254) {
                    // An 8-byte length is rejected if it is negative or above Integer.MAX_VALUE,
                    // since it must fit the int used for reading.
                    long longLength = reader.readInt64();
                    if (longLength < 0 || longLength > Integer.MAX_VALUE)
                        throw new SqlException(1, ErrorFactory.message("Cannot read bytes from the stream."));
                    length = (int) longLength;
                }
            }

            if (isNull) return null;

            // A prefix of 255 matches no branch and leaves length at -1, so the value comes back
            // as null.
            if (length <= -1) return null;

            // A charset set on the column wins; the connection charset is only a fallback.
            CharsetInfo columnCharset = columnMetaData.getCharset();
            if (columnCharset == null)
                columnCharset = charset;

            // BIT columns are read as numbers.
            if (16 == columnMetaData.getType()) {
                // Code 16 is the code getTypeCode gives BIT; the value is read through readNumber
                // over its length and returned as decimal text.
                int value = reader.readNumber(length);
                Integer obj = new Integer(value);
                return obj.toString();
            }

            String value = reader.readFixedString(columnCharset, length);
            return value;

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }

    }

    /**
     * Returns the byte just after the 4-byte header, so the array must hold at least five bytes;
     * otherwise it throws SqlException code 1.
     */
    public static int readPacketType(byte[] packet, int offset)
            throws SqlException {
        if (packet.length < 5)
            throw new SqlException(1, ErrorFactory.message("Cannot read bytes from the stream."));

        return (packet[4] & 0xff); //First byte after header
    }

    /**
     * Reads the count at index 4 as a length-encoded integer. Values other than 252, 253 and 254
     * are returned as they are, and 254 yields 0. For 252 or 253, the next two or three bytes are
     * combined, low byte first. For example, 252, 0x2C, 0x01 gives 0x012C = 300.
     */
    public static int readFieldCount(byte[] packet, int offset)
            throws SqlException {
        if (packet.length < 5)
            throw new SqlException(1, ErrorFactory.message("Cannot read bytes from the stream."));

        int length = 0;
        int temp = (packet[4] & 0xff);

        switch (temp) {
            case 254:
                length = 0;
                break;
            case 253:
                // Bytes past the end of a short packet count as zero instead of causing a failure.
                length = ((packet.length >= 6 ? packet[5] : 0) & 0xff) |
                        (((packet.length >= 7 ? packet[6] : 0) & 0xff) << 8) |
                        (((packet.length >= 8 ? packet[7] : 0) & 0xff) << 16);
                break;
            case 252:
                length = ((packet.length >= 6 ? packet[5] : 0) & 0xff) |
                        (((packet.length >= 7 ? packet[6] : 0) & 0xff) << 8);
                break;
            default:
                length = temp;
                break;
        }

        return length;

    }

    /**
     * Reads the server greeting in wire order: protocol version, server version, thread id, first
     * seed part, low capabilities, language, status and high capabilities. It then reads the
     * optional second seed part and plugin data, and passes all of it to the receiver.
     */
    public static void parseHandshake(byte[] packet, int offset, HandshakePacket handshakePacket)
            throws SqlException {

        PacketReader xber = new PacketReader(packet);
        byte protocolVersion = 0;
        ConfigValue serverVersion = new ConfigValue();
        int threadId = 0;
        int serverCapabilities = 0;
        int serverLanguage = 0;
        int serverStatus = 0;
        ConfigValue pluginData = new ConfigValue();
        ConfigValue authenticationSeedBuffer = new ConfigValue();

        try {
            handshakePacket.setReader(xber);
            protocolVersion = (byte) xber.readUInt8();
            // Only protocol version 10 is accepted; any other value stops the parse with code 4.
            if (protocolVersion != 10)
                throw new SqlException(4, ErrorFactory.message("The driver supports only version 10 of the protocol."));

            serverVersion.setValue(xber.readNullTerminatedString(null));
            threadId = xber.readInt32();
            // These are the first 8 seed bytes; the second part is appended later if the server
            // sends one.
            authenticationSeedBuffer.setBytes(xber.readBytes(8), 8);
            // Skips one filler byte between the seed part and the low capability bits.
            xber.readUInt8();
            serverCapabilities = xber.readUInt16();
            serverLanguage = xber.readUInt8();
            serverStatus = xber.readUInt16();
            // Joins the two bytes read after the status as the high 16 capability bits above the
            // low 16 read earlier: low 0xF7FF and high 0x0008 give 0x0008F7FF.
            serverCapabilities = (int) (~0L & ((long) (0xffff & xber.readUInt16()) << 16 | serverCapabilities));
            // Bit 0x200 must be set, matching the 4.1 requirement in the message; parseOk and
            // parseError test the same bit to choose their layout.
            if ((serverCapabilities & 0x200) <= 0)
                throw new SqlException(4, ErrorFactory.message("The protocol version must greater than 4.1."));

            byte authenticationDataLength = (byte) xber.readUInt8();
            // A zero length is replaced by 21 before the second seed part is sized.
            if (authenticationDataLength == 0) authenticationDataLength = 21;

            xber.readBytes(10); // Reserved
            if ((serverCapabilities & 0x8000) > 0) {
                // Get authentication seed 2
                int authenticationSeedLength = authenticationDataLength - 8;
                // For example, length 21 gives 21 - 8 = 13, which the cap leaves unchanged. Then
                // 12 bytes are appended and the following byte is skipped, giving a 20-byte seed
                // in all.
                if (authenticationSeedLength > 13)
                    authenticationSeedLength = 13;
                authenticationSeedBuffer.appendBytes(xber.readBytes(authenticationSeedLength - 1),
                        authenticationSeedLength - 1);
                xber.readUInt8();
            }

            if ((serverCapabilities & 0x80000) > 0) {
                // Plugin data is read only when bit 0x80000 is set, the same bit
                // writeAuthentication tests before sending a plugin name.
                pluginData.setValue(xber.readString(null, false));
            }

            byte[] authSeedBuffer = authenticationSeedBuffer.getBytes();
            int authSeedLength = authenticationSeedBuffer.length();
            handshakePacket.setValues(protocolVersion, serverVersion.getValue(), threadId,
                    authSeedBuffer, authSeedLength, serverCapabilities,
                    serverLanguage, serverStatus, pluginData.getValue());

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }

    }

    /**
     * Parses an OK packet into the given receiver.
     *
     * @throws SqlException if an error occurs.
     */
    public static void parseOk(byte[] packet, int offset, int serverCapabilities, CharsetInfo charset, OkPacket okPacket)
            throws SqlException {
        short statusFlags = 0;
        short warnings = 0;
        int affectedRows = 0;
        int insertId = 0;
        ConfigValue info = new ConfigValue();

        PacketReader xber = new PacketReader(packet);
        try {
            okPacket.setReader( xber );
            // An OK packet must start with 0; anything else fails with code 1.
            if (xber.readUInt8() != 0)
                throw new SqlException(1, ErrorFactory.message("Invalid packet header."));

            // Both counts are length-encoded and narrowed to int.
            affectedRows = (int) xber.readLengthEncodedInteger();
            insertId = (int) xber.readLengthEncodedInteger();

            // With bit 0x200, both the status and the warning count follow; with only 0x2000, just
            // the status; with neither, both stay 0.
            if ((serverCapabilities & 0x200) > 0) {
                statusFlags = (short) xber.readUInt16();
                warnings = (short) xber.readUInt16();
            } else if ((serverCapabilities & 0x2000) > 0)
                statusFlags = (short) xber.readUInt16();

            // Whatever remains after the fixed fields becomes the info text.
            info.setValue(xber.readRestOfPacket(charset));
            okPacket.setValues(affectedRows, insertId,
                    statusFlags, warnings, info.getValue());

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }
    }

    /**
     * Parses an error packet into the given receiver.
     *
     * @throws SqlException if an error occurs.
     */
    public static void parseError(byte[] packet, int offset, int serverCapabilities, CharsetInfo charset, ErrorPacket errorPacket)
            throws SqlException {
        short errorCode = 0;
        ConfigValue sqlStateMarker = new ConfigValue();
        ConfigValue sqlState = new ConfigValue();
        ConfigValue message = new ConfigValue();

        PacketReader xber = new PacketReader(packet);
        try {
            errorPacket.setReader(xber);
            // An error packet must start with 255.
            if (xber.readUInt8() != 255)
                throw new SqlException(1, ErrorFactory.message("Invalid packet header."));

            errorCode = (short) xber.readUInt16();

            // With bit 0x200, a one-character marker and a five-character state come before the
            // message; without it they are not read, and the message starts right after the code.
            if ((serverCapabilities & 0x200) > 0) {
                // read sqlState
                sqlStateMarker.setValue(xber.readFixedString(charset, 1));
                sqlState.setValue(xber.readFixedString(charset, 5));
            }

            message.setValue(xber.readRestOfPacket(charset));
            errorPacket.setValues(errorCode, sqlStateMarker.getValue(),
                    sqlState.getValue(), message.getValue());

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }
    }


    public static void parseEof(byte[] packet, int offset, ShortPair eofPacket)
            throws SqlException {
        short warnings = 0;
        short statusFlags = 0;

        PacketReader xber = new PacketReader(packet);
        try {
            eofPacket.setReader(xber);
            // An EOF packet must start with 254.
            if (xber.readUInt8() != 254)
                throw new SqlException(1, ErrorFactory.message("Invalid packet header."));

            // The warning and status fields are read only when bytes remain, so a one-byte packet
            // yields zero for both.
            if (xber.hasRemaining()) {
                warnings = (short) xber.readUInt16();
                statusFlags = (short) xber.readUInt16();
            }
            eofPacket.setValues(warnings, statusFlags);

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }

    }

    public static void parsePrepareOk(byte[] packet, int offset, StatementPrepareOk prep) throws SqlException {
        int statementId = 0;
        short columnCount = 0;
        short parameterCount = 0;
        short warningCount = 0;
        short status = 0;

        PacketReader xber = new PacketReader(packet);
        try {
            prep.setReader(xber);
            // The leading status byte is stored without being checked; after the parameter count,
            // one filler byte is skipped.
            status = (short) xber.readUInt8();
            statementId = xber.readInt32();
            columnCount = (short) xber.readUInt16();
            parameterCount = (short) xber.readUInt16();
            xber.readUInt8();
            warningCount = (short) xber.readUInt16();
            prep.setValues(status, statementId, columnCount, parameterCount,
                    warningCount);

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }

    }

    public static void parseColumnDefinition(byte[] packet, int offset,
                                             CharsetInfo charset,
                                             boolean isBinary,
                                             ColumnDefinition columnMetaData) throws SqlException {
        ConfigValue catalog = new ConfigValue();
        ConfigValue schema = new ConfigValue();
        ConfigValue table = new ConfigValue();
        ConfigValue originalTable = new ConfigValue();
        ConfigValue name = new ConfigValue();
        ConfigValue originalName = new ConfigValue();

        int defaultValueLength = 0;
        int charSetNumber = 0;
        int columnLength = 0;
        ConfigValue defaultValue = new ConfigValue();

        PacketReader xber = new PacketReader(packet);
        try {
            // Six length-encoded strings come first, in this order: catalog, schema, table,
            // original table, name, original name.
            catalog.setValue(xber.readLengthEncodedString(charset));
            schema.setValue(xber.readLengthEncodedString(charset));
            table.setValue(xber.readLengthEncodedString(charset));
            originalTable.setValue(xber.readLengthEncodedString(charset));
            name.setValue(xber.readLengthEncodedString(charset));
            originalName.setValue(xber.readLengthEncodedString(charset));
            // One byte before the fixed-size fields is read and ignored.
            xber.readUInt8();
            charSetNumber = xber.readUInt16();
            columnLength = xber.readInt32();
            byte fieldType = (byte) xber.readUInt8();
            short maxColumnLength = (short) xber.readUInt16();
            byte decimals = (byte) xber.readUInt8();
            // Two trailing bytes are skipped when present, so packets with or without them parse
            // alike.
            if (xber.hasRemaining()) {
                xber.readUInt16();
            }

            if (isBinary) {
                // Binary definitions carry a 4-byte default-value length, which must lie between 0
                // and the packet length before that many bytes are read as text.
                defaultValueLength = xber.readInt32();
                if (defaultValueLength < 0 || defaultValueLength > packet.length)
                    throw new SqlException(1, ErrorFactory.message("Cannot read bytes from the stream."));
                defaultValue.setValue(xber.readFixedString(charset, defaultValueLength));
            }

            columnMetaData.setNames(catalog.getValue(), schema.getValue(),
                    table.getValue(), originalTable.getValue(), name.getValue(),
                    originalName.getValue(), charSetNumber);
            columnMetaData.setTypeInfo(fieldType, maxColumnLength,
                    columnLength, decimals);
            columnMetaData.setDefaultValue(defaultValue.getValue(), defaultValueLength);

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }

    }

    /**
     * Reads a row and adds its column values to <code>values</code>.
     *
     * @param packet   Memory representation of the row.
     * @param isBinary If set to <code>true</code> the packet starts with a null bitmap.
     * @throws SqlException if an error occurs.
     */
    public static void parseRow(byte[] packet, int offset,
                                boolean isBinary, Vector<ColumnDefinition> fields, Vector<String> values, CharsetInfo charset) throws SqlException {

        // The RowReader only receives the PacketReader; values go straight into the caller's list.
        RowReader row = new RowReader();

        PacketReader xber = new PacketReader(packet);
        try {
            row.setReader(xber);
            int numFields = fields.size();

            boolean[] nullBitmap = null;
            if (isBinary) {
                // Skips the leading byte of a binary row, which comes before the null bitmap.
                xber.readUInt8();
                // The bitmap has one bit per column, offset by two bits and rounded up to whole
                // bytes: 10 columns need (10 + 9) / 8 = 2 bytes.
                int nullCount = (numFields + 7 + 2) / 8;
                byte[] nullBitMapBytes = xber.readBytes(nullCount);
                // Sized numFields + 2 so that the shifted indexes fit.
                nullBitmap = new boolean[numFields + 2];

                for (int field = 0; field < numFields; field++) {
                    int byteNumber = (field + 2) / 8;
                    int posInByte = (field + 2) % 8;
                    // For example, column 7 maps to bit 9, which is bit 1 of byte 1.
                    nullBitmap[field + 2] = (nullBitMapBytes[byteNumber] & (1 << posInByte)) > 0;
                }
            }

            for (int field = 0; field < numFields; field++) {
                // Values are appended in column order, nulls included, so the appended entries
                // line up with the fields vector; any values already in the list are kept ahead of
                // them.
                values.add(
                        readColumnValue(xber, field,
                                fields.get(field), nullBitmap, charset));
            }

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }
    }

    /**
     * Writes 32 bytes: 4-byte capabilities, 4-byte maximum packet length, character set byte 8
     * (the value of LATIN1_COLLATION_ID) and 23 zero bytes.
     */
    public static void writeHandshakeHeader(int capabilities, int maxPacketLength,
                                            ByteBuilder builder) throws SqlException {
        try {
            byte[] emptyBuffer = new byte[23];

            builder.writeInt32(capabilities);
            builder.writeInt32(maxPacketLength);
            builder.writeByte(8);
            // 23 bytes padding
            builder.writeBytes(emptyBuffer);

        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }
    }

    public static void writeAuthentication(String pluginName,
                                           byte[] authenticationSeed,
                                           int packetNumber, int capabilities,
                                           int clientCapabilities, int maxPacketLength,
                                           String username,
                                           String password,
                                           String defaultDB,
                                           ByteBuilder builder) throws SqlException {
        // The scramble is computed before anything is written, so a digest failure leaves the
        // builder untouched; it is computed even when the password is empty.
        byte[] passwordHash = scramblePassword(authenticationSeed, password);
        byte[] emptyBuffer = new byte[23];
        int canonicalHashLength = 20;

        try {
            ConfigValue tmpStr = new ConfigValue();
            // The header is built from clientCapabilities, while the branches below test
            // capabilities.
            builder.writeInt32(clientCapabilities);
            builder.writeInt32(maxPacketLength);
            builder.writeByte(8);
            builder.writeBytes(emptyBuffer);
            builder.writeNullTerminatedString(username, null);
            tmpStr.setValue(password);
            // A non-empty password is sent as the 20-byte scramble in one of three forms chosen by
            // capability bits; an empty one is sent as a single zero byte.
            if (tmpStr.length() > 0) {
                if ((capabilities & 0x200000) > 0) {
                    // With bit 0x200000, the length is written through writeLong ahead of the
                    // scramble.
                    builder.writeLong((long) canonicalHashLength);
                    builder.writeBytes(passwordHash);
                } else if ((capabilities & 0x8000) > 0) {
                    // With bit 0x8000, a single length byte of 20 comes before the scramble.
                    builder.writeByte(canonicalHashLength);
                    builder.writeBytes(passwordHash);
                } else {
                    builder.writeBytes(passwordHash);
                    // Otherwise, the scramble is ended by a NUL character instead of being
                    // preceded by a length.
                    builder.writeString("\0", null);
                }
            } else {
                builder.writeByte(0);
            }

            // The default database is added only when bit 8 is set, and the plugin name only when
            // bit 0x80000 is set, in that order.
            if ((capabilities & 8) > 0) {
                builder.writeNullTerminatedString(defaultDB, null);
            }

            if ((capabilities & 0x80000) > 0) {
                builder.writeNullTerminatedString(pluginName, null);
            }
        } catch (IOException ex) {
            throw new SqlException(1, ExtensionException.describe(ex));
        }
    }

    public static void writeQuit(ByteBuilder bf)
            throws SqlException {
        try {
            // The packet body is just command byte 1.
            bf.writeByte(1);
        } catch (IOException ex) {
            throw new SqlException(3, ExtensionException.describe(ex));
        }
    }

    public static void writeQuery(String sql, CharsetInfo charset,
                                  ByteBuilder bf)
            throws SqlException {
        try {
            // Command byte 3 is followed by the SQL text in the given charset; writePrepare
            // differs only in using byte 22.
            bf.writeByte(3);
            bf.writeString(sql, charset);
        } catch (IOException ex) {
            throw new SqlException(3, ExtensionException.describe(ex));
        }
    }

    public static void writePrepare(String sql, CharsetInfo charset,
                                    ByteBuilder bf)
            throws SqlException {
        try {
            bf.writeByte(22);
            bf.writeString(sql, charset);
        } catch (IOException ex) {
            throw new SqlException(3, ExtensionException.describe(ex));
        }
    }

    /**
     * Maps a type name to a numeric code by testing names in a fixed order after normalizing, and
     * the first match wins. CHAR and every TEXT form give 254, DOUBLE and REAL share 5, and any
     * name that matches nothing also gives 254.
     */
    public static int getTypeCode(String sqlType) {
        ConfigValue typename = new ConfigValue();
        typename.setValue(sqlType);
        typename.normalize();

        // CHAR, VARCHAR
        if (typename.matches("CHAR")) {
            // TEXT are also mapped to CHAR
            return 254;
        } else if (typename.matches("VARCHAR")) {
            return 15;
        }
        // DATE
        else if (typename.matches("DATE")) {
            return 10;
        }
        // DATETIME
        else if (typename.matches("DATETIME")) {
            return 12;
        }
        // DECIMAL
        else if (typename.matches("NUMERIC") ||
                typename.matches("DECIMAL") ||
                typename.matches("DEC") ||
                typename.matches("FIXED")) {
            return 246;
        }
        // YEAR
        else if (typename.matches("YEAR")) {
            return 13;
        }
        // TIME
        else if (typename.matches("TIME")) {
            return 11;
        }
        // TIMESTAMP
        else if (typename.matches("TIMESTAMP")) {
            return 7;
        }
        // SET
        else if (typename.matches("SET")) {
            return 248;
        }
        // ENUM
        else if (typename.matches("ENUM")) {
            return 247;
        }
        // BIT
        else if (typename.matches("BIT")) {
            return 16;
        }
        // TINYINT, BOOL, BOOLEAN
        else if (typename.matches("TINYINT") ||
                typename.matches("BOOL") ||
                typename.matches("BOOLEAN")) {
            return 1;
        } else if (typename.matches("SMALLINT")) {
            return 2;
        } else if (typename.matches("MEDIUMINT")) {
            return 9;
        }
        // INT
        else if (typename.matches("INT") ||
                typename.matches("INTEGER")) {
            return 3;
        }
        // BIGINT
        else if (typename.matches("BIGINT")) {
            return 8;
        } else if (typename.matches("FLOAT")) {
            return 4;
        } else if (typename.matches("DOUBLE")) {
            return 5;
        } else if (typename.matches("REAL")) {
            return 5;
        } else if (typename.matches("TEXT")) {
            return 254;
        } else if (typename.matches("TINYTEXT")) {
            return 254;
        } else if (typename.matches("MEDIUMTEXT")) {
            return 254;
        } else if (typename.matches("LONGTEXT")) {
            return 254;
            // BLOB
        } else if (typename.matches("BLOB")) {
            return 252;
        }
        // BINARY
        else if (typename.matches("LONGBLOB") ||
                typename.matches("BINARY") ||
                typename.matches("VARBINARY")) {
            return 251;
        } else if (typename.matches("MEDIUMBLOB")) {
            return 250;
        } else if (typename.matches("TINYBLOB")) {
            return 249;
        } else
            return 254;
    }

    /**
     * Returns the display width for a type code, or -1 for codes not listed. For example, INT maps
     * to code 3 in getTypeCode, which gives 10; codes 17, 18 and 19 share the widths of 7, 12 and
     * 11.
     */
    public static int getDisplaySize(int sqlTypeCode) {
        int length = -1;
        switch (sqlTypeCode) {
            case 1:
                length = 3;
                break;
            case 2:
                length = 5;
                break;
            case 3:
                length = 10;
                break;
            case 4:
                length = 12;
                break;
            case 5:
                length = 22;
                break;
            case 7:
            case 17:
                length = 19;
                break;
            case 8:
                length = 19;
                break;
            case 9:
                length = 7;
                break;
            case 10:
                length = 10;
                break;
            case 11:
            case 19:
                length = 8;
                break;
            case 12:
            case 18:
                length = 19;
                break;
            default:
                break;
        }
        return length;
    }

    /**
     * Returns 0 for the integer codes getTypeCode produces (TINYINT/BOOL 1, SMALLINT 2, INT 3,
     * BIGINT 8, MEDIUMINT 9) and -1 for every other code.
     */
    public static int getScale(int sqlTypecode) {
        switch (sqlTypecode) {
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
                return 0;
            default:
                return -1;
        }
    }
}
