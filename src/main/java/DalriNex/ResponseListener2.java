/*
 * Callback interface for records, tables, status and result codes, transferred blocks, counts and
 * warnings.
 */
package DalriNex;

public abstract interface ResponseListener2
{
  public abstract void onRecord(String name, int index, String value);
  
  public abstract void onTable(String name, String value, boolean flag, long size, String text);
  
  public abstract void onStatus(int code, String message);
  
  public abstract void onCode(int code);
  
  public abstract void onBlock(int direction, long total, int length, byte[] data);
  
  public abstract void onCount(int count);
  
  public abstract void onWarning(int code, String message);
}
