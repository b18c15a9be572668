/*
 * Callback interface for status, row, raw data, connection and completion events.
 */
package DalriNex;

public abstract interface DataListener
{
  public abstract void onStatus(int code, String message);
  
  public abstract void onRow(String name, int index, String value);
  
  public abstract void onData(byte[] data, boolean binary);
  
  public abstract void onConnected(int code, String reason);
  
  public abstract void onDisconnected(int code, String reason);
  
  public abstract void onComplete();
}
