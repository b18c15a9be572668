/*
 * Moves data between a local stream and a socket connection for a ConnectionSession, and reports
 * each step through the session's fire methods. The state value picks the work done. State 2 reads
 * the input stream and sends it. States 1 and 3 hand received data to listeners or write it to the
 * output stream. States 4 to 6 decode received text into lines. start leaves the handler paused,
 * and onConnected waits for resume or a disconnect before it transfers anything. An optional
 * ZlibCodec compresses outgoing bytes and decompresses incoming ones.
 */
package DalriNex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class LocalFileHandler2 extends SocketComponent
{
  private ConnectionSession session = null;
  private long bytesRead = 0;
  private int state = 0;
  private InputStream input = null;
  private OutputStream output = null;
  private boolean paused = false;
  private ZlibCodec transformer = null;
  private String pendingLine = null;
  private boolean lengthUnknown = false;
  /**
   * Number of seconds the send loop keeps waiting for more input when the length is unknown.
   */
  private int timeout = 1;
  
  public LocalFileHandler2(ConnectionSession session, Object ssl)
  {
    super(ssl);
    this.session = session;
    
    setSingleLineMode(true);
    
    setMaxLineLength(65536);
  }
  
  public void start()
  {
    setConnectTimeout(session.getConnectTimeout());
    if (!Encoding.isEmpty(session.localHost)) {
      setLocalHost(session.getLocalHost());
    }
    setAcceptData(false);
    
    // Keeps onConnected in its wait loop until resume clears this flag.
    this.paused = true;
    
    setConnected(true, false);
  }
  
  @Override
  public void finish(boolean wait)
    throws ExtensionException
  {
    setConnectTimeout(session.getConnectTimeout());
    setLocalHost(session.getLocalHost());
    setAcceptData(false);
    if (wait) {
      this.paused = true;
    }
    super.finish(wait);
  }
  
  public void resume()
  {
    this.paused = false;
  }
  
  @Override
  public void onIdle(int elapsed)
  {
    super.onIdle(elapsed);
  }
  
  public void setInput(InputStream value)
  {
    this.input = value;
  }
  
  public void setOutput(OutputStream value)
  {
    this.output = value;
  }
  
  public void setBytesRead(long value)
  {
    this.bytesRead = value;
  }
  
  @Override
  public void onError(Exception ex)
  {
    if (ex != null) {
      this.session.fireError(ex);
    }
  }
  
  public int getState()
  {
    return this.state;
  }
  
  public void setState(int value)
  {
    this.state = value;
    // States 1 to 3 switch to raw reads with an empty end-of-line marker. States 4 to 6 restore
    // line mode split on lineBreak. Any other value is only stored.
    switch (this.state)
    {
    case 1: 
    case 2: 
    case 3: 
      setSingleLineMode(false);
      setEol(emptyBytes);
      break;
    case 4: 
    case 5: 
    case 6: 
      setEol(lineBreak);
      setSingleLineMode(true);
    }
  }
  
  public void toggleTransformer(boolean enabled, int readBufferSize)
  {
    if (enabled)
    {
      this.transformer = new ZlibCodec();
      // The level is the buffer size scaled by 6/9 and truncated, so 9 gives 6 and 4 gives 2. Raw
      // mode is forced so that received chunks reach onData unsplit, and any held partial line is
      // dropped.
      this.transformer.setCompressionLevel((int)(readBufferSize / 9.0D * 6.0D));
      setSingleLineMode(false);
      setEol(emptyBytes);
      
      this.pendingLine = null;
    }
    else if (this.transformer != null)
    {
      this.transformer.close();
      this.transformer = null;
    }
  }
  
  public boolean isLengthUnknown()
  {
    return this.lengthUnknown;
  }
  
  public void setLengthUnknown(boolean value)
  {
    this.lengthUnknown = value;
  }
  
  public int getTimeout()
  {
    return this.timeout;
  }
  
  public void setTimeout(int value)
  {
    this.timeout = value;
  }
  
  /**
   * Decodes a chunk with the session's text codec. Without a codec the whole chunk is fired as one
   * line. With a codec a line is fired only once its CRLF has arrived.
   */
  private void handleLines(byte[] data, int rowType)
  {
    String s = this.session.textCodec.decode(data);
    if (this.transformer != null)
    {
      String[] lines = Encoding.split(s, "\r\n");
      for (int i = 0; i < lines.length; i++) {
        // an unterminated last line is kept and prepended to the next chunk
        if ((i == lines.length - 1) && (!s.endsWith("\r\n"))) {
          // If the chunk holds no CRLF at all, the new text is appended to the text already held.
          this.pendingLine = (((i == 0) && (this.pendingLine != null)) ? this.pendingLine : "") + lines[i];
        } else {
          if ((i == 0) && (this.pendingLine != null))
          {
            lines[i] = (this.pendingLine + lines[i]);
            this.pendingLine = null;
          }
          this.session.fireLine(lines[i], rowType);
        }
      }
    }
    else
    {
      this.session.fireLine(s, rowType);
    }
  }
  
  @Override
  protected boolean isFinished()
  {
    return !isConnected();
  }
  
  @Override
  protected boolean onConnect(Socket socket)
  {
    setRemoteHost(NetUtil.getRemoteAddress(socket));
    setRemotePort(NetUtil.getRemotePort(socket));
    
    setSslEnabled(false);
    
    attachSocket(socket);
    setConnected(true, false);
    return true;
  }
  
  @Override
  public void onConnected(int code, String reason)
  {
    // Runs the event loop while paused, so the transfer starts only after resume, or never starts
    // if the connection drops first.
    while ((this.paused) && (isConnected())) {
      doEvents();
    }
    if (!isConnected())
    {
      if (code != 0) {
        this.state = 0;
      }
      return;
    }
    // When SSL is to start at this point, the handshake begins and the method returns without
    // transferring.
    if ((getSslStartMode() == 2) && (this.sslState == 0))
    {
      this.sslState = 2;
      startSsl(0);
      return;
    }
    if (this.session != null) {
      switch (this.state)
      {
      case 2: 
        try
        {
          this.session.fireStartTransfer(0);
          
          // An out-buffer size of 0 falls back to 65536-byte reads.
          byte[] buffer = new byte[getOutBufferSize() == 0 ? 65536 : getOutBufferSize()];
          
          DateUtil timeout = new DateUtil().addSeconds(this.timeout);
          while (true)
          {
            int count;
            if (((count = this.input.read(buffer, 0, buffer.length)) > 0) && (isConnected()))
            {
              if (this.transformer != null)
              {
                byte[] packed = this.transformer.compress(buffer, 0, count);
                sendBytes(packed, 0, packed.length, 3);
              }
              else
              {
                sendBytes(buffer, 0, count, 3);
              }
              this.bytesRead += count;
              // Reports -1 instead of the running count when the length is unknown.
              this.session.fireTransfer(0, this.lengthUnknown ? -1L : this.bytesRead, emptyBytes);
              
              // Each successful read moves the deadline forward, so the timeout counts from the
              // last data received, not from the start.
              timeout = new DateUtil().addSeconds(this.timeout);
              continue;
            }
            // with an unknown length, keep polling for more data until the timeout has passed
            boolean pending = (this.lengthUnknown) && (count <= 0) && (timeout.compareWith(DateUtil.now()) > 0);
            if (pending) {
              this.session.doEvents();
            }
            if (!pending) {
              break;
            }
          }
        }
        catch (IOException ex)
        {
          String message = "Could not read LocalFile: " + ExtensionException.describe(ex);
          this.session.fireError(new ExtensionException(303, message));
        }
        catch (Exception ex) {}
        finally
        {
          // Runs on success and on failure, ending the transfer and closing the connection.
          this.session.fireEndTransfer(0);
          setConnected(false, false);
        }
        break;
      default: 
        this.session.fireStartTransfer(1);
        setAcceptData(true);
      }
    }
  }
  
  @Override
  public void onDisconnected(int code, String reason)
  {
    // State 2 already fired its end event in onConnected, so only the other states fire it here.
    switch (this.state)
    {
    case 2: 
      break;
    default: 
      this.session.fireEndTransfer(1);
    }
    if (this.transformer != null)
    {
      this.transformer.close();
      this.transformer = null;
    }
    this.state = 0;
  }
  
  @Override
  public void onData(byte[] data, boolean binary)
  {
    if (this.transformer != null) {
      // bytesRead counts decompressed bytes, which is the payload size rather than the size on the
      // wire.
      data = this.transformer.decompress(data, 0, data.length);
    }
    this.bytesRead += data.length;
    switch (this.state)
    {
    case 1: 
      this.session.fireTransfer(1, this.bytesRead, data);
      break;
    case 3: 
      try
      {
        this.output.write(data, 0, data.length);
        
        this.session.fireTransfer(1, this.bytesRead, emptyBytes);
        break;
      }
      catch (IOException ex)
      {
        String message = "Can't write to LocalFile: " + ExtensionException.describe(ex);
        // A write failure is raised out of onData as ExtensionException 304.
        throw new ExtensionException(304, message);
      }
    case 4: 
    case 5: 
    case 6: 
      handleLines(data, this.state);
      break;
    }
  }
  
  @Override
  public void onInfo(int code, String info)
  {
    this.session.fireInfo(code, "[DI] " + info);
  }
  
  @Override
  public void onProgress(int progress)
  {
    this.session.fireProgress(progress);
    
    super.onProgress(progress);
  }
  
  @Override
  public void onMessage(String info)
  {
    this.session.fireLog("[DI] " + info);
  }
}
