/*
 * Adapts a ResultWriter to the Bridge type by building an AbstractBridge whose blob, text and
 * exception writes all forward unchanged to that writer.
 */
package DalriNex;

class BridgeFactory
{
  public static Bridge wrap(ResultWriter writer, Object outputParams)
  {
    return createBridge( writer, outputParams);
  }

  /**
   * Any Throwable from constructing the bridge is swallowed and null is returned, so callers of
   * wrap must check for null.
   */
  private static Bridge createBridge(final ResultWriter writer, Object outputParams)
  {
    try
    {
      return new AbstractBridge(writer, outputParams) {
        @Override
        public void writeBlob(byte[] data, String contentType, String tagName, String name, boolean[] top)
        {
          writer.writeBlob(data, contentType, tagName, name, top);
        }

        @Override
        public void writeText(String data)
        {
          writer.writeText(data);
        }

        @Override
        public void writeException(ExtensionException ex, Object err, Object data)
        {
          writer.writeException(ex, err, data);
        }
      };
    }
    catch(Throwable ex)
    {
      return null;
    }
  }
}
