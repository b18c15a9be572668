/*
 * Writes a formatted response to a feed's output stream in three phases. begin sends the
 * formatter's header, writeItem sends each formatted item, and finish sends the footer. Each phase
 * appends only non-empty text and flushes at once, so the buffer holds at most one piece between
 * calls.
 */
package DalriNex;

public class XmlResponseWriter implements FeedWriter {

  private static final String CONTENT_TYPE = "application/xml";

  private Formatter handler = null;
  /**
   * Replaced with an empty buffer after every successful flush.
   */
  private StringBuffer buffer = new StringBuffer();

  public XmlResponseWriter(Formatter formatter) {
    handler = formatter;
  }

  public void writeItem(Connection3 feed, RsbItem item) throws DataException{
    ResultRowImpl rowItem = new ResultRowImpl(item);
    // Null fields are kept so the formatter sees every field of the item.
    rowItem.setOmitNulls(false);
    String data = handler.formatItem(rowItem);
    if ((data != null) && !data.equals("")) {
      buffer.append(data);
      flushBuffer(feed);
    }
  }

  public void finish(Connection3 feed) throws DataException {
    String data = handler.getFooter();
    if ((data != null) && !data.equals("")) {
      buffer.append(data);
      flushBuffer(feed);
    }
  }

  private void flushBuffer(Connection3 feed) throws DataException {
    try {
      byte[] buff = StringUtil.toBytes(buffer.toString());
      // With no output stream the text is dropped, yet the buffer is still reset.
      if (feed.outputStream != null) {
        feed.outputStream.write(buff);
        feed.outputStream.flush();
      }
      buffer = new StringBuffer();
    } catch (Exception ex) {
      throw new DataException("rsb:repsonse", "Unable to write to the response."
          + "The write failed because of the following error."
          + ExtensionException.describe(ex));
    }
  }

  public void handleError(Connection3 feed, DataException error)
      throws DataException {
    // Errors are not written into the response; the caller receives them unchanged.
    throw error;
  }

  public void begin(Connection3 feed) throws DataException {
    String data = handler.getHeader(new ResultRowImpl(feed.getItem()), null);
    if ((data != null) && !data.equals("")) {
      buffer.append(data);
      flushBuffer(feed);
    }
  }

}
