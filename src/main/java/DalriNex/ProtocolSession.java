package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

abstract class ProtocolSession extends SessionBase {

  public final static String ODATA_PREFIX = "OData";

  protected final static int ERROR_GENERAL	= 2000;
  protected final static int ERROR_IO		= 2001;
  protected final static int ERROR_COMMAND	= 2002;

  public final static int STATE_IDLE   = 0;
  public final static int STATE_ACTIVE = 1;
  public final static int STATE_CLOSED = 2;

  private final static int PHASE_INIT      = 0;
  private final static int PHASE_HANDSHAKE = 1;
  private final static int PHASE_READY     = 2;

  private static Object COUNTER_LOCK = new Object();
  private final static int MAX_COUNTER = 0xFFFFFF;
  private static int sessionCounter = 0;

  protected ServerConnection  server;
  private int                 sessionId;
  private ProtocolHandler     protocolHandler;
  private SessionVariables    sessionCrypto;

  private byte                sequenceId;
  private ByteArrayOutputStream packetBuffer;
  private byte[]              pendingPacket;

  private DateUtil      seedToken;
  private DateUtil      lastSeed;

  private boolean       authenticated;
  private boolean       clientSide;
  private boolean       sslRequested;

  private byte[]        authData;
  private int           handshakeState;

  protected UserPrivilege currentUser;

  protected ArrayList   columns;
  protected boolean     columnsLoaded;

  private boolean    closed;
  private boolean    hasSocket;


  // =======================================================
  // = Setup
  // =======================================================


  /**
   * Creates a session for the given server and client socket.
   *
   **/

  public ProtocolSession(ServerConnection server, Socket socket, String clientHost){
    super(server, socket, clientHost, clientHost);

    if(server instanceof ServerConnection){
      this.server = (ServerConnection)server;
    }

    sessionId = nextSessionId();
    protocolHandler  = null;
    sessionCrypto   = null;

    sequenceId     = 0;
    packetBuffer   = null;
    pendingPacket  = null;

    lastSeed        = null;
    seedToken       = null;

    authenticated   = false;
    clientSide      = false;
    sslRequested    = false;

    handshakeState  = PHASE_INIT;

    authData        = null;

    currentUser     = null;
    columns         = null;
    columnsLoaded   = false;

    closed      = false;
    hasSocket   = (socket != null);
  }


  /**
   * Records the start time of the session and creates the protocol handler.
   * Returns false if the handler could not be created.
   *
   **/

  public boolean init(boolean clientSide){

    this.clientSide = clientSide;
    seedToken = lastSeed = new DateUtil();

    try{

      // Create the protocol handler
      //
      protocolHandler = new ProtocolHandler(clientSide, this);
      sessionCrypto   = new SessionVariables(server.getServerConfig(), this);


    } catch(SqlException dbe){
      return false;
    }

    return true;
  }


  /**
   * Returns true if the server has SSL available.
   **/

  public boolean isSslEnabled(){
    return server.isSslAvailable();
  }


  /**
   * Returns the server's session configuration.
   *
   **/

  public SessionVariables getServerInfo(){
    return server.getServerConfig();
  }


  /**
   * Returns the configuration variables for the current session.
   */

  public SessionVariables getCrypto(){
    return sessionCrypto;
  }


  /**
   * Returns the stored authentication data, or null if none was set.
   *
   **/

  public byte[] getAuthData(){
    return authData;
  }

  public void setAuthData(byte[] authData){
    this.authData = authData;
  }


  /**
   * Returns the names of the columns available to the current user.
   **/

  public String[] getColumnNames() {

    if (server != null) {

      ensureColumns();

      String[] list = new String[ columns == null ? 0 : columns.size()];
      for (int i = 0; i < list.length; i++) {
        ColumnInfo dt = (ColumnInfo)columns.get(i);
        list[i] = dt == null ? "" : dt.getName();
      }

      return list;
    }

    return new String[0];
  }


  /**
   * Returns a single column by name.
   *
   * @param columnName The name of the column to return.
   * @return A column whose name matches the input, or null.
   **/

  public ColumnInfo findColumn(String columnName){

    ensureColumns();

    for(int i=0;(columnName != null && columns != null && i<columns.size());i++){
      ColumnInfo dt = (ColumnInfo)columns.get(i);
      if (dt != null && columnName.equalsIgnoreCase(dt.getName()))
        return (ColumnInfo)dt;
    }

    return null;
  }


  /**
   * Loads the columns lazily, once.
   *
   **/

  private void ensureColumns(){

    if(columns == null){

      loadColumns();
      if(columns == null) return;

      // After sorting, the concatenated column names are hashed and the
      // hash is registered with the server for this connection.
      //
      Collections.sort(columns, new NameComparator());

      String columnText = "";
      for (int i = 0; i < columns.size(); i++) {
        ColumnInfo column = (ColumnInfo)columns.get(i);
        columnText += column.getName();
      }

      server.registerColumnsHash(connectionId, columnText.hashCode());
    }
  }


  // =======================================================
  // = Network Methods
  // =======================================================


  /**
   * Forwards a message to the server. The first message after the SSL
   * handshake has started reports the handshake as done.
   **/

  @Override
  public void onHandshakeMessage(int type, String message){

    if(handshakeState == PHASE_HANDSHAKE){
      handshakeState = PHASE_READY;
      message = "SSL Handshake OK";
    }

    server.sendMessage(getSessionKey(), type, message);
  }


  /**
   * Sends the initial handshake to the mysql client.
   **/

  @Override
  public void onConnect(){
    processPending();
  }


  /**
   * Handles incoming data: buffers it and processes every complete packet,
   * unless an SSL handshake is in progress.
   *
   **/

  @Override
  public void onData(byte[] buffer, boolean reply){

    synchronized(ioLock){

      server.sendBytes(getSessionKey(), buffer);

      bufferInput(buffer, false);
      flushPending();

      while(hasBufferedData() && handshakeState != PHASE_HANDSHAKE){
        flushPending();
        if(pendingPacket == null) break;
      }
    }
  }


  /**
   * Passes input to onData unless the session is closed.
   *
   **/

  void handleInput(byte[] buffer){
    if(!closed && buffer != null){
      try{
        onData(buffer, true);
      } catch(Exception e){
        notifyError(ERROR_IO, ExtensionException.describe(e));
      }
    }
  }


  /**
   * Takes the next pending packet, starts the SSL handshake if requested
   * and delivers the pending packet.
   *
   **/

  private void flushPending(){

    if(pendingPacket == null){
      try{
        pendingPacket = extractPacket();
      } catch(Exception e){
        notifyError(ERROR_IO, ExtensionException.describe(e));
      }
    }

    // The client has requested SSL: start the handshake once.
    //
    if(clientSide && sslRequested && handshakeState == PHASE_INIT){
      handshakeState = PHASE_HANDSHAKE;
      try{

        startSslHandshake();

      } catch (Exception e) {
        notifyError(ERROR_IO, ExtensionException.describe(e));
      }
    }

    if(!closed && pendingPacket != null) {
      try{

        if(hasSocket){

          send(pendingPacket);

        } else {

          server.sendPacket(getSessionKey(), pendingPacket);
        }

        pendingPacket = null;

     }catch(Exception e){
        notifyError(ERROR_IO, ExtensionException.describe(e));
      }
    }
  }


  /**
   * Returns true if there is data in the buffer.
   *
   **/

  private boolean hasBufferedData(){
    return (packetBuffer != null && packetBuffer.size() > 0);
  }


  /**
   * Closes the session and reports the failure to the server.
   *
   */

  @Override
  public void onFailure(int code, String message){
    close();
    server.sendFailure(getSessionKey(), code, message);
  }


  // =======================================================
  // = Security
  // =======================================================


  /**
   * Looks up the user and checks the scrambled password against the seed.
   * On success the user becomes the current user and the columns are loaded;
   * otherwise an access denied error is thrown.
   *
   **/

  public void authenticateUser(String catalog, String username, String clientHost, byte[] password, byte[] seedToken)
      throws AuthenticationException {

    currentUser = null;

    boolean allowed = false;
    String  failure        = "";

    UserPrivilege user = server.findUser(username);

    if(user != null){

      try {

        if(verifyPassword(user.getPassword(), password, seedToken)){
          currentUser = user;
          loadColumns();
          allowed = true;
        }

      } catch (Exception e) {
        failure = ExtensionException.describe(e);
      }
    }

    if(!allowed){
      AuthenticationException ae = new AuthenticationException(
        ExceptionUtil.ACCESS_DENIED.withMessage(
        ErrorFactory.format(
          "Access denied for user '{0}'@'{1}'.{2}",
          new Object[]{username, getClientHost(), failure}
       ))
      );

      throw ae;
    }
  }

  /**
   * Checks the scrambled password sent by the client against the stored hash.
   **/

  boolean verifyPassword(String expectedHash, byte[] password, byte[] seedToken){

    byte[] stored = UserPrivilege.decodeHex(expectedHash);

    // An empty password only matches a user without one
    //
    if(password.length == 0){
      if(stored != null && stored.length > 0)
        return false;

      return true;
    }

    if(stored == null)
      return false;

    // Hash seed and stored hash, xor with the password, hash again and compare
    try {

      Digest digest = new Digest();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();

      stream.write(seedToken);
      stream.write(stored);
      byte[] buffer = digest.hash(stream.toByteArray());

      if(password.length < buffer.length)
        return false;

      for(int i=0;i<buffer.length;i++)
        buffer[i] = (byte)(password[i] ^ buffer[i]);

      buffer = digest.hash(buffer);

      if(stored.length == buffer.length){
        for(int i=0;i<stored.length;i++){
          if(stored[i] != buffer[i])
              return false;
        }

        return true;
      }

    } catch (Exception ioe){
      notifyError(-1, ExtensionException.describe(ioe));
    }

    return false;
  }


  // =======================================================
  // = Data Methods
  // =======================================================


  /**
   * Appends data to the packet buffer, optionally clearing it first.
   **/

  private void bufferInput(byte[] buffer, boolean replace){

    lastSeed = new DateUtil();

    if(packetBuffer == null)
      packetBuffer = new ByteArrayOutputStream();

    if(replace)
      packetBuffer.reset();

    try{
      packetBuffer.write(buffer);
    } catch (IOException ioe){
      return;
    }
  }


  /**
   * Takes the next pending packet and delivers it through onData.
   *
   **/

  private void processPending(){

    try {

      if(pendingPacket == null){
        pendingPacket = extractPacket();
      }

      if(!closed && pendingPacket != null){
        send(pendingPacket);
      }

      pendingPacket = null;

    } catch (Exception ex) {

      notifyError(ERROR_IO, ExtensionException.describe(ex));

    }
  }


  /**
   * Takes one complete packet from the packet buffer and processes it.
   * Returns the response, or null if no complete packet is buffered.
   *
   **/

  private byte[] extractPacket(){

    synchronized(ioLock){

      // Nothing received yet: build the initial response.
      if(packetBuffer == null){
        packetBuffer = new ByteArrayOutputStream();
        return processCommand((byte[])null);
      }

      if(packetBuffer.size() > 0){

        // The header holds a 3 byte payload length and a 1 byte sequence number.
        byte[] packet = packetBuffer.toByteArray();
        int[]  dataLen = {0,0};

        try {

          protocolHandler.parseHeader(packet, dataLen);

        } catch (SqlException dbe){
          notifyError(ExceptionUtil.INTERNAL_ERROR.getCode(), ExtensionException.describe(dbe));
          return protocolHandler.buildErrorPacket((byte)(sequenceId + 1),
              ExceptionUtil.INTERNAL_ERROR.withMessage(ExtensionException.describe(dbe)));
         }

        int pktLength = dataLen[0] + 3 + 1;

        this.sequenceId = (byte)dataLen[1];

        if(pktLength <= packet.length){

          byte[] command = new byte[pktLength];

          byte[] residual = new byte[packet.length - pktLength];

          System.arraycopy(packet, 0, command, 0, pktLength);
          System.arraycopy(packet, pktLength, residual, 0, packet.length - pktLength);

          // Keep only the bytes after this packet
          //
          bufferInput(residual, true);


          byte[] buffer = processCommand(command);
          return buffer;
        }
      }

      return null;
    }
  }


  // =======================================================
  // = Close
  // =======================================================


  /**
   * Marks the session closed and releases the protocol handler and buffers.
   **/

  public void close(){

    synchronized (ioLock) {

      this.closed = true;

      if (protocolHandler != null) {
        protocolHandler.dispose();
      }
      protocolHandler = null;

      pendingPacket = null;

      if (packetBuffer != null) {
        try {
          packetBuffer.close();
        } catch (IOException ioe) {
        }
        packetBuffer = null;
      }
    }
  }


  // =======================================================
  // = Helper Methods
  // =======================================================


  /**
   * Returns the value recorded when the session was initialized.
   *
   **/

  DateUtil getSeed(){
    return seedToken;
  }


  /**
   * Accepts every authentication plugin.
   **/

  public boolean checkAuthPlugin(String plugInName, String username, String clientHost){
    return true;
  }


  // =======================================================
  // = Packet Processing
  // =======================================================


  /**
   * Processes one packet and returns the response. Before authentication
   * this handles the greeting and the client handshake; afterwards it
   * handles commands. Failures produce an error packet.
   *
   **/

  private byte[] processCommand(byte[] bytes) {

    byte[] buffer = null;

    if(bytes != null){
      sequenceId++;
    }

    try {

      // Set when processing failed; its text goes into the error response.
      //
      ExceptionUtil error = null;

      if(!authenticated){

        // No packet yet: send the greeting.
        //
        if(bytes == null){

          try{

            return protocolHandler.buildOkPacket(sequenceId, sessionId);

          } catch(SqlException dbe){
            error = ExceptionUtil.PROTOCOL_ERROR.withMessage(ExtensionException.describe(dbe));
          }

        // Read the client handshake.
        //
        } else {

          boolean isAuth = false;

          try{

            isAuth = protocolHandler.processHandshake(bytes);

            sslRequested = ((protocolHandler.getCapabilities() & 0x800) == 2048);

          } catch (SqlException dbe) {
            error = ExceptionUtil.PROTOCOL_ERROR.withMessage(ExtensionException.describe(dbe));
          } catch (AuthenticationException authEx) {
            error = authEx.getError();
          }

          if(error == null){

            authenticated = isAuth;
            if(authenticated)
              return protocolHandler.buildHandshakeResponse(sequenceId, false);
            else
              return null;

          }
        }

      // This is a command packet, so we process it as such.
      //
      } else {

        try{

          CommandPacket pkt = protocolHandler.decodeCommand(bytes);

          if(pkt != null){

            int type = pkt.getType();

            // Report the command; some types include their argument.
            //
            if(type == 3){
              notifyInfo(0, pkt.getArgument());
            } else if (type == 22) {
              notifyInfo(0, CommandPacket.typeName(type) + ":" + pkt.getArgument());
            } else if(type == 1){
              notifyInfo(0, CommandPacket.typeName(type));
              // This packet terminates the connection.
              terminate();
              return null;
            } else{
              notifyInfo(0, CommandPacket.typeName(type));
            }
          }

          return protocolHandler.buildResultPacket(sequenceId, pkt);

        } catch(SqlException dbe){
          error = ExceptionUtil.INTERNAL_ERROR.withMessage(ExtensionException.describe(dbe));
        }
      }

      if(error == null){
        buffer = protocolHandler.buildErrorPacket(sequenceId, ExceptionUtil.INTERNAL_ERROR);
        notifyError(ERROR_COMMAND, ErrorFactory.message("Unknown command."));
      } else {
        buffer = protocolHandler.buildErrorPacket(sequenceId, error);
        notifyError(ERROR_COMMAND, error.getMessage());
      }

      return buffer;

    } finally {

      sequenceId++;
    }
  }


  /**
   * Reports an informational message to the server.
   *
   * @param code The message code
   * @param message The message text
   **/

  void notifyInfo(int code, String message){
    if(server != null){
      server.sendInfo(getSessionKey(), code, message);
    }
  }


  /**
   * Reports an error to the server.
   *
   * @param code The error code
   * @param message The explanation for the error
   **/

  void notifyError(int code, String message){
    if(server != null){
      server.sendError(getSessionKey(), code, message);
    }
  }


  /**
   * Passes a result object to the server.
   *
   **/

  void notifyResult(Object ob){
    if(server != null){
      server.sendObject(getSessionKey(), ob);
    }
  }


  /**
   * Loads the columns for the current user; leaves the list null if there is none.
   *
   **/

  protected void loadColumns() {

    columns = null;

    if (currentUser != null) {

      columns = new ArrayList();

      ColumnInfo[] columnInfo = server.getColumnsFor(currentUser.getHost());
      for(ColumnInfo dt: columnInfo){
        columns.add(dt);
      }
    }
  }


  /**
   * Returns the command parser for this session.
   **/

  abstract SchemaQueryBase getCommandParser();


  /**
   * Returns the result writer for this session.
   **/

  abstract ResultWriter getResultWriter() throws SqlException;


  /**
   * Clears the cached columns so they are loaded again.
   *
   **/

  void resetColumns() {
    columnsLoaded = false;
    columns = null;
  }


  int getSessionId(){
    return sessionId;
  }

  UserPrivilege getCurrentUser(){
    return currentUser;
  }

  private static int nextSessionId(){
    synchronized(COUNTER_LOCK){

      if(sessionCounter >= MAX_COUNTER)
        sessionCounter = 0;

      sessionCounter++;
      return sessionCounter;
    }
  }

  // ---------------------------------------------------------------------------

  /**
   * Orders columns by name.
   */

  private class NameComparator implements Comparator {

    /**
     * Compares two columns by name.
     * @param o1 an Object.
     * @param o2 an Object to be compared.
     * @return a negative integer, zero, or a positive integer as
     * the first argument is less than, equal to, or greater than
     * the second.
     */

    public int compare(Object o1, Object o2) {
      if (o1 == null || !(o1 instanceof ColumnInfo)) return -1;
      else if (o2 == null || !(o2 instanceof ColumnInfo)) return 1;
      else
        return ((ColumnInfo)o1).getName().compareTo(((ColumnInfo)o2).getName());
    }
  }

}
