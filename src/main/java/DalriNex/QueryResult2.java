/*
 * Reads and holds the server's answer to one MySQL command, pulling packets one at a time from a
 * Response reader. readResultHeader reads the first packet and sets the state. An OK packet stores
 * affected rows and last insert id, and an error packet stores its code, SQL state and message. A
 * column count is followed by that many column definitions and an EOF, after which readRow parses
 * one row per call until the closing EOF; that EOF's status flag 8 decides whether
 * readResultHeader may read a further result. Values are fetched by position or by name, and which
 * names are accepted depends on the state.
 */
package DalriNex;

import java.util.Vector;

/**
 * MySQL command result: an OK packet, an error packet or a result set.
 */

public class QueryResult2 {

  /**
   * Records which packet kind the last read produced; STATE_NONE also marks a finished row stream,
   * after which lookups by name fail.
   */
  private static final int STATE_NONE = 0;
  private static final int STATE_OK = 1;
  private static final int STATE_ERROR = 2;
  private static final int STATE_ROWS = 3;

  private static final int INVALID_INDEX = -1;
  private static final int FLAG_NONE = 0;



  /**
   * Supplies the character sets and capability flags needed to decode packets.
   */
  private ProtocolSession2 connection = null;
  private Response packetReader = null;
  private int state = STATE_NONE;
  private ConfigValue affectedRows = null;
  private ConfigValue lastInsertId = null;
  private ConfigValue errorCode = null;
  private ConfigValue sqlState = null;
  private ConfigValue errorMessage = null;
  private Vector<ColumnDefinition> parameters = null;
  private Vector<ColumnDefinition> columns = null;
  /**
   * Starts true so the first readResultHeader reads a packet; after that it follows flag 8 of the
   * last EOF packet.
   */
  private boolean hasMoreResults = true;
  /**
   * The values of the current row in column order, emptied at the start of each readRow.
   */
  private Vector<String> rowValues = null;


  QueryResult2(ProtocolSession2 connection,
    Response packetReader) {
    super();

    init(connection, packetReader);
  }


  public QueryResult2() {
    super();

    init(null, null);
  }


  void init(ProtocolSession2 connection,
    Response packetReader) {
    // Replaces every value holder and list with a new empty one and returns to STATE_NONE with
    // more results expected.
    this.connection = connection;
    this.packetReader = packetReader;
    this.state = STATE_NONE;
    this.hasMoreResults = true;

    this.affectedRows = new ConfigValue();
    this.lastInsertId = new ConfigValue();
    this.errorCode = new ConfigValue();
    this.sqlState = new ConfigValue();
    this.errorMessage = new ConfigValue();

    this.parameters = new Vector<ColumnDefinition>();
    this.columns = new Vector<ColumnDefinition>();
    this.rowValues = new Vector<String>();
  }


  public int getParameterCount() {
    return this.parameters.size();
  }


  public int getColumnCount() {
    return this.columns.size();
  }


  public boolean isOkResult() {
    return this.state == STATE_OK;
  }


  public boolean isErrorResult() {
    return this.state == STATE_ERROR;
  }


  public ColumnDefinition getParameter(int index) throws DataException {
    // Out-of-range indexes, negative ones included, give null instead of an exception.
    return
      index > INVALID_INDEX && index < this.parameters.size()
        ? this.parameters.get(index)
        : null;
  }


  public ColumnDefinition getColumn(int index) throws DataException {
    return
      index > INVALID_INDEX && index < this.columns.size()
        ? this.columns.get(index)
        : null;
  }


  public boolean readRow() throws DataException {

    // With no columns nothing is read, and the result only reports whether rowValues holds
    // anything.
    if (this.columns.size() > 0) {
      // read the current row, clear the previous row if necessary

      this.rowValues.clear();

      byte[] packetBytes = this.packetReader.readPacket(true);
      int packetLength = packetBytes == null
        ? 0
        : packetBytes.length;

      String dbExceptionMsg = ErrorFactory.message("Invalid row packet.");

      try {
        int packetOp = MysqlPackets.readPacketType(packetBytes, packetLength);

        // test reading last packet
        if (packetOp == 0xfe) {
          // the last row: the status flag 8 of the EOF tells whether more results follow
          ShortPair eofValues = new ShortPair();
          MysqlPackets.parseEof(packetBytes, packetLength, eofValues);
          this.hasMoreResults = (eofValues.getSecond() & 8) > 0;
          this.state = STATE_NONE;
          return false;
        } else if (packetOp == 0xff) {
          // read an error
          CharsetInfo charset = this.connection.getCharset();
          int charsetIndex = this.connection.getCharsetIndex();

          ErrorPacket errorPacket = new ErrorPacket();

          MysqlPackets.parseError(packetBytes, packetLength,
            this.connection.getCapabilities(), charset, errorPacket);

          this.state = STATE_ERROR;
          this.errorCode.clear();
          this.errorCode.append(errorPacket.getErrorCode());
          this.sqlState.set(errorPacket.getSqlState());
          this.errorMessage.set(errorPacket.getMessage());

          // The error is stored before throwing so getValueByName can still return ErrorCode,
          // SqlState and ErrorMessage, and so readRest can tell it apart from a parse failure by
          // the STATE_ERROR state.
          throw new DataException("QueryResult", errorPacket.getMessage());
        }

        CharsetInfo charset = this.connection.getCharset();
        // Decodes each column's value into rowValues using the column list read with the header.
        MysqlPackets.parseRow(packetBytes, packetLength,
          false, this.columns, this.rowValues, charset);
      } catch(SqlException ex) {
        // Parse failures are wrapped as the "Invalid row packet." message followed by the cause's
        // description.
        ConfigValue errorValue = new ConfigValue();
        errorValue.set(ErrorFactory.message("Invalid row packet."));
        errorValue.append(ExtensionException.describe(ex));

        throw new DataException("QueryResult", errorValue.getValue());
      }
    }

    return this.rowValues.size() > 0;
  }


  public int getIntAt(int index) throws DataException {
    // Both int getters throw DataException when the value is null or not a decimal int.
    return parseIntValue(getStringAt(index));
  }


  public int getIntByName(String valueName) throws DataException {
    return parseIntValue(getValueByName(valueName));
  }


  public String getStringAt(int index) throws DataException {
    // An index outside the row makes Vector.get throw ArrayIndexOutOfBoundsException, not
    // DataException.
    return this.rowValues.get(index);
  }


  public String getValueByName(String valueName) throws DataException {
    // In row state the first column whose hasName matches wins; in OK and error state only the
    // fixed names below are known. Any other name, and any lookup in STATE_NONE, throws.
    if (this.state == STATE_ROWS) {
      int index = 0;
      ColumnDefinition column = null;
      while(index < this.columns.size()) {
        column = this.columns.get(index);
        if (column.hasName(valueName))
          return getStringAt(index);
        index++;
      }
    } else if (this.state == STATE_OK) {
       ConfigValue name = new ConfigValue();
       name.set(valueName);

       if (name.equalsText("AffectedRows"))
         return this.affectedRows.getValue();
       if (name.equalsText("LastInsertId"))
         return this.lastInsertId.getValue();
    } else if (this.state == STATE_ERROR) {
       ConfigValue name = new ConfigValue();
       name.set(valueName);

       if (name.equalsText("ErrorCode"))
         return this.errorCode.getValue();
       if (name.equalsText("SqlState"))
         return this.sqlState.getValue();
       if (name.equalsText("ErrorMessage"))
         return this.errorMessage.getValue();
    }

    throw ErrorFactory.create("QueryResult",
      "The column '{0}' cannot be found in result.", new Object[] { valueName });
  }


  public int readResultHeader() throws DataException {
    // The state is cleared first so a failed read does not leave the previous result's state in
    // place.
    this.state = STATE_NONE;

    // Returns -1 without reading a packet when the last EOF said no more results follow; every
    // other path that does not throw returns 0.
    int charsetIndex = this.connection.getCharsetIndex();
    CharsetInfo charset = this.connection.getCharset();

    // read the first packet that tells us how to interpret the rest of the
    // response
    if (!this.hasMoreResults)
      return -1;

    byte[] packetBytes = this.packetReader.readPacket(true);
    int packetLength = packetBytes == null 
      ? 0
      : packetBytes.length;

    int packetOp = -1;

    try {
      // The first byte decides the kind: 0 for OK, 0xff for error, 0xfb for a local file request,
      // and any other positive value for a column count.
      packetOp = MysqlPackets.readFieldCount(packetBytes, packetLength);
    } catch(SqlException ex) {
      throw new DataException("QueryResult", ExtensionException.describe(ex));
    }

    OkPacket okPacket = new OkPacket();
    boolean readField = false;

    if (packetOp == 0) {
      try {
        // read the ok packet
        MysqlPackets.parseOk(packetBytes, packetLength,
          this.connection.getCapabilities(), charset, okPacket);

        // An OK packet with nothing after it is a plain OK result; if more data is waiting, the
        // next packet is read as a column count instead.
        if (!this.packetReader.hasMoreData()) {
          // OK packet
          this.state = STATE_OK;
          this.affectedRows.clear();
          this.lastInsertId.clear();
          this.affectedRows.append(okPacket.getAffectedRows());
          this.lastInsertId.append(okPacket.getLastInsertId());

          return 0;
        } else
          readField = true;
      } catch(SqlException ex) {
        throw new DataException("QueryResult", ExtensionException.describe(ex));
      }
    } else if (packetOp == 0xff) {
      try {
        ErrorPacket errorPacket = new ErrorPacket();

        MysqlPackets.parseError(packetBytes, packetLength,
          this.connection.getCapabilities(), charset, errorPacket);

        this.state = STATE_ERROR;
        this.errorCode.clear();
        this.errorCode.append(errorPacket.getErrorCode());
        this.sqlState.set(errorPacket.getSqlState());
        this.errorMessage.set(errorPacket.getMessage());
      } catch(SqlException ex) {
        throw new DataException("QueryResult", ExtensionException.describe(ex));
      }

      // An error result is not thrown here; callers check isErrorResult.
      return 0;
    } else if (packetOp == 0xfb) {
      // local infile response
      throw ErrorFactory.create("QueryResult",
        "The packet '{0}' is not supported.", new Object[] {"Protocol::LOCAL_INFILE_Data" });
    }

    if (readField) {
      packetBytes = this.packetReader.readPacket(true);
      packetLength = packetBytes == null
        ? 0
        : packetBytes.length;

      try {
        packetOp = MysqlPackets.readFieldCount(packetBytes, packetLength);
      } catch(SqlException ex) {
        throw new DataException("QueryResult", ExtensionException.describe(ex));
      }
    }

    // Anything but a positive column count at this point is rejected, such as a 0 read after an
    // OK.
    if (packetOp > 0) {
      // field packet
      readFieldPackets(this.columns, packetOp);

      this.state = STATE_ROWS;
    } else
      throw ErrorFactory.create("QueryResult",
        "Invalid column count.", new Object[0]);

    return 0;
  }


  /**
   * Receives what is left of the answer before the next command: the rows not read, and the further results that
   * the EOF's more-results flag announces, up to the final OK or error. A copy reads them ahead, so that they, and
   * an error among them, stay for this answer's own reader (a query run inside the rows of another).
   */
  void readRest() throws DataException {
    // The copy starts from this result's state, more-results flag and columns, so it continues
    // where this result stopped without changing it.
    QueryResult2 rest = new QueryResult2(this.connection, this.packetReader.readAhead());
    rest.state = this.state;
    rest.hasMoreResults = this.hasMoreResults;
    rest.columns.addAll(this.columns);
    // Loops while rows remain or another result is announced; reaching an OK or error result ends
    // the loop.
    while (rest.state == STATE_ROWS || (rest.state == STATE_NONE && rest.hasMoreResults)) {
      if (rest.state == STATE_ROWS) {
        try {
          while (rest.readRow());
        } catch (DataException ex) {
          // An error packet among the rows ends the loop through STATE_ERROR; any other failure is
          // passed on.
          if (rest.state != STATE_ERROR)
            throw ex;
        }
      } else {
        // readFieldPackets appends, so the old columns are dropped before the next header is read.
        rest.columns.clear();
        rest.readResultHeader();
      }
    }
  }


  public void resetState() {
    // Keeps the connection and reader but forgets all result data.
    init(this.connection, this.packetReader);
  }


  public void readMetadata(int parameterCount, int columnCount)
  throws DataException {
    // Reads the parameter definitions and then the column definitions, each list followed by its
    // own EOF when its count is above zero.
    readFieldPackets(this.parameters, parameterCount);
    readFieldPackets(this.columns, columnCount);
  }


  private void readFieldPackets(final Vector<ColumnDefinition> fields, int count)
    throws DataException {

    for(int i = 0; i < count; i++) {

      byte[] packetBytes = this.packetReader.readPacket(true);
      int packetLength = packetBytes == null
        ? 0
        : packetBytes.length;


      // try reading the bytes for the parameter
      if (packetLength == 0)
        throw ErrorFactory.create("QueryResult",
          "No expected response packet from server.", new Object[0]);

      // read data into a 'ColumnDefinition' structure
      ColumnDefinition field = new ColumnDefinition();

      try {
        CharsetInfo charset = this.connection.getCharset();

        MysqlPackets.parseColumnDefinition(packetBytes, packetLength, charset, false, field);

        int charsetIndex = field.getCharsetIndex();
        short columnType = field.getType();

        // columns of type 3 with charset index 63 keep the connection charset
        CharsetInfo fieldCharset = null;

        if (columnType == 3
        && charsetIndex == 63)
          fieldCharset = charset;

        // In every other case the charset comes from the connection's table for the column's own
        // index.
        if (fieldCharset == null)
          fieldCharset = this.connection.getCharsetByIndex(charsetIndex);

        // update the charset used to decode the column
        field.setCharset(fieldCharset);

      } catch(SqlException ex) {
        throw new DataException("QueryResult", ExtensionException.describe(ex));
      }

      // add the column to the field list
      fields.add(field);
    }

    // With zero fields no EOF packet is read, and hasMoreResults keeps its value.
    if (count > 0) {
      // read the next field as EOF packet

      try {
        byte[] packetBytes = this.packetReader.readPacket(true);
        int packetLength = packetBytes == null
          ? 0
          : packetBytes.length;

        ShortPair eofValues = new ShortPair();
        MysqlPackets.parseEof(packetBytes, packetLength, eofValues);

        // status flag 8 tells whether more results follow
        this.hasMoreResults =
          (eofValues.getSecond() & 8) > 0;
      } catch(SqlException ex) {
        throw new DataException("QueryResult", ExtensionException.describe(ex));
      }
    }
  }


  private int parseIntValue(String text) throws DataException {
    // Any parse failure, a null text included, becomes a DataException.
    try {
      return Integer.parseInt(text);
    } catch(Exception ex) {
      throw new DataException("QueryResult", ExtensionException.describe(ex));
    }
  }
}
