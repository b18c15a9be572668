/*
 * Moves data between a transfer session and a socket stream, in a direction chosen by the state
 * code. In state 2, onStart reads the input stream in chunks, optionally compresses them, sends
 * them and reports progress until the input ends. In other states it marks the handler active, and
 * onBytes decompresses incoming data, then forwards, writes or line-splits it by state. Codes 1-3
 * select binary mode and 4-6 text mode, and every mode change is also pushed to the session.
 */
package DalriNex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class LocalFileHandler extends BaseStreamHandler {

  /**
   * Session that receives errors, progress, decoded lines, log text and mode changes.
   */
  private TransferSession connection = null;
  /**
   * Running byte total, seeded by setByteCount; onStart adds bytes read before compression and
   * onBytes adds bytes after decompression.
   */
  private long byteCount = 0;
  /**
   * Transfer code: 2 drives the upload loop in onStart, 1 and 3-6 pick how onBytes handles data,
   * and onEnd resets it to 0.
   */
  private int state = 0;
  private InputStream input = null;
  private OutputStream output = null;
  private boolean running = false;
  /**
   * Set only between beginTransform(true) and beginTransform(false) or onEnd; while set, outgoing
   * chunks are compressed and incoming ones decompressed.
   */
  private ZlibCodec transformer = null;
  /**
   * Tail of decoded text that did not yet end in CRLF, kept until the next chunk completes it.
   */
  private String pendingLine = null;
  private boolean streaming = false;
  /**
   * Limit handed to each ReadWindow while streaming.
   */
  private int timeout = 1;

  public LocalFileHandler(TransferSession conn, Object source) {
    super(source);
    connection = conn;
    this.setAutoFlush(true);
    this.setBufferLimit(65536);
  }

  public void start() {
    this.setSource(connection.getSource());
    if (!Encoding.isEmpty(connection.charsetName)) {
      this.setLabel(connection.getLabel());
    }
    this.setActive(false);
    // While running is true and the handler is open, onStart only waits, so stop or close must
    // clear the way before any transfer begins.
    running = true;
    updateState(true, false);
  }

  @Override
  public void close(boolean waitForComplete) throws ExtensionException {
    this.setSource(connection.getSource());
    this.setLabel(connection.getLabel());
    this.setActive(false);
    if (waitForComplete) {
      running = true;
    }
    super.close(waitForComplete);
  }

  public void stop() {
    running = false;
  }

  @Override
  public void setCapacity(int newCapacity) {
    super.setCapacity(newCapacity);
  }

  public void setInput(InputStream stream) {
    input = stream;
  }

  public void setOutput(OutputStream stream) {
    output = stream;
  }

  public void setByteCount(long count) {
    byteCount = count;
  }

  @Override
  public void onError(Exception exception) {
    if (exception != null) {
      connection.reportError(exception);
    }
  }

  public int getState() {
    return state;
  }

  /**
   * Codes 1-3 turn auto-flush off before switching to binary mode; codes 4-6 switch to text mode
   * first, then turn auto-flush on. Other codes change only the stored value.
   */
  public void setState(int state) {
    this.state = state;
    switch (state) {
      case 1:
      case 2:
      case 3:
        this.setAutoFlush(false);
        setCurrentMode(binaryMode);
        break;

      case 4:
      case 5:
      case 6:
        setCurrentMode(textMode);
        this.setAutoFlush(true);
        break;

      default:
    }
  }

  public void beginTransform(boolean active, int level) {
    if (active) {
      transformer = new ZlibCodec();
      // Maps a 0-9 level onto 0-6, with 9.0 avoiding integer division: level 9 gives 6, and level
      // 5 gives 5/9*6 = 3.33, truncated to 3.
      double coeff = (level / 9.0);
      transformer.setCompressionLevel((int)(coeff * 6.0));
      this.setAutoFlush(false);
      this.setCurrentMode(binaryMode);
      // A new compressor starts with no partial line carried over.
      pendingLine = null;
    } else if (transformer != null) {
      transformer.close();
      transformer = null;
    }
  }

  public boolean isStreaming() {
    return streaming;
  }

  public void setStreaming(boolean value) {
    streaming = value;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int value) {
    timeout = value;
  }

  /**
   * Only when a compressor is set is the decoded text split on CRLF. Complete lines are written
   * one by one, the first prefixed with any held tail, and a final piece without CRLF is held in
   * pendingLine. Without a compressor the whole chunk goes out as one write.
   */
  private void processLines(byte[] buffer, int state) {
    String text = connection.converter.decode(buffer);
    if (transformer != null) {
      String lines[] = Encoding.split(text, "\r\n");
      for(int i = 0; i < lines.length; i++) {
        if (i == (lines.length - 1) && !text.endsWith("\r\n")) {
          // When the chunk is a single piece with no CRLF, it is appended to the held tail rather
          // than replacing it.
          pendingLine = (i == 0 && pendingLine != null) ? pendingLine + lines[i] : lines[i];
        } else {
          if (i == 0 && pendingLine != null) {
            lines[i] = pendingLine + lines[i];
            pendingLine = null;
          }
          connection.writeLine(lines[i], state);
        }
      }
    } else {
      connection.writeLine(text, state);
    }
  }

  @Override
  protected boolean isBlocked() {
    return (!this.isOpen());
  }

  @Override
  protected boolean onConnect(Socket socket) {
    this.setRemoteAddress(NetUtil.getRemoteAddress(socket));
    this.setRemotePort(NetUtil.getRemotePort(socket));
    this.setReusable(false);
    this.attachSocket(socket);
    this.updateState(true, false);
    return true;
  }

  @Override
  public void onStart(int status, String text) {
    // Blocks until stop clears running or the handler closes.
    while( (running) && this.isOpen()) {
      waitUntilIdle();
    }
    if (!this.isOpen()) {
      // A closed handler with a non-zero status drops back to state 0 and transfers nothing.
      if (status != 0) {
        state = 0;
      }
      return;
    }
    // In mode 2 with phase code 0, the first call only advances the phase code to 2 and resets the
    // phase, leaving the transfer to a later call.
    if (this.getMode() == 2 && this.phaseCode == 0) {
      this.phaseCode = 2;
      this.setPhase(0);   
      return;
    }
    if (connection != null) {
      switch (state) {
        case 2:
          try {
            connection.setStatus(0);
            int n;
            // A buffer size of 0 falls back to 64 KiB chunks.
            byte[] tempBuf = new byte[this.getBufferSize() == 0 ? 65536 : this.getBufferSize()];
            ReadWindow readWindow=new ReadWindow().withLimit(timeout);
            // A positive read always continues the loop. When streaming is false, the first read
            // of 0 or less ends it; when streaming, such reads keep looping while
            // readWindow.elapsedSince(now) is positive.
            while (((n=input.read(tempBuf, 0, tempBuf.length))>0) || (streaming?((n<=0)&&(readWindow.elapsedSince(ReadWindow.now())>0)):false)) {
              if (n <= 0) {
                // streaming: no data yet, keep waiting until the read window expires
                connection.processEvents();
              } else if (this.isOpen()) {
                if (transformer != null) {
                  byte[] packed = transformer.compress(tempBuf, 0, n);
                  sendData(packed, 0, packed.length, 3);
                } else {
                  sendData(tempBuf, 0, n, 3);
                }
                // The count uses n, the bytes read, so with compression on it tracks input size
                // rather than bytes sent.
                byteCount += n ;
                // In streaming mode the total is reported as -1 because the final size is not
                // known.
                connection.notifyProgress(0, streaming?-1:byteCount, binaryMode);
                readWindow=new ReadWindow().withLimit(timeout);
              } else {
                break;
              }
            }
          } catch (IOException exception) {
            String errorMessage;
            errorMessage = "Could not read LocalFile: " + ExtensionException.describe(exception);
            connection.reportError(new ExtensionException(303, errorMessage));
          } catch (Exception exception) {
          } finally {
            // Runs on every exit from the loop, including after a read error, so the session
            // always sees status 0 completed.
            connection.completeStatus(0);
            updateState(false, false);
          }
        break;

        default:
          // Any state other than 2 waits for incoming data: the session gets status 1 and the
          // handler becomes active.
          connection.setStatus(1);
          this.setActive(true);
        break;
      }
    }
  }

  @Override
  public void onEnd(int status, String text) {
    // State 2 already completed its status in onStart's finally block, so only the other states
    // complete status 1 here.
    switch (state) {
      case 2:
      break;

      default:
        connection.completeStatus(1);
      break;
    }

    if (transformer != null) {
      transformer.close();
      transformer = null;
    }
    // With state 0, any bytes arriving later fall into onBytes' default case and are only counted.
    state = 0;
  }

  @Override
  public void onBytes(byte[] buffer, boolean other) {
    if (transformer != null) {
      // Decompression happens before counting, so byteCount reflects the expanded size.
      buffer = transformer.decompress(buffer, 0, buffer.length);
    }
    byteCount += buffer.length;
    try {
      switch (state) {
        case 1:
          // State 1 hands the raw chunk to the session instead of writing it.
          connection.notifyProgress(1, byteCount, buffer);
        break;

        case 3:
          output.write(buffer, 0, buffer.length);
          connection.notifyProgress(1, byteCount, binaryMode);
        break;

        case 4:
        case 5:
        case 6:
          this.processLines(buffer, state);
        break;

        default:
      }
    } catch(IOException exception) {
      String errorMessage;
      errorMessage = "Can't write to LocalFile: " + ExtensionException.describe(exception);
      // Write failures on the output stream surface as error 304, while errors in state 2 reads
      // become error 303.
      throw new ExtensionException(304, errorMessage);
    }
  }

  @Override
  public void onLog(int source, String text) {
    connection.logEvent(source, "[DI] " + text);
  }

  @Override
  public void setCurrentMode(int newState) {
    // The session learns of the mode before the base class switches.
    connection.setMode(newState);
    super.setCurrentMode(newState);
  }

  @Override
  public void logMessage(String message) {
    connection.logLine("[DI] " + message);
  }

}
