/*
 * Holds at most one pending operation for a Channel and runs it later. Each queue method stores
 * its arguments in fields and sets an action code; execute dispatches the stored action to the
 * target, then calls NetUtil.notifyAllWaiters on target2. Queuing again before execute replaces
 * the earlier action, and queueRow and queueBlob share the value field.
 */
package DalriNex;

class DeferredCall
{
  DeferredCall(Channel target, Object target2)
  {
    this.target = target;
    this.target2 = target2;
  }

  void execute()
  {
    // The action is copied and reset before dispatch, so an action queued from inside the called
    // Channel method survives until the next execute.
    int action = this.action;
    this.action = 0;

    switch (action)
    {
      case CLOSECURSOR:
      {
        this.target.closeCursor(closeCursor);
        break;
      }

      case SENDROW:
      {
        this.target.sendRow(colName, colValue, nulls, value, tableName);
        break;
      }

      case SENDBLOB:
      {
        this.target.sendBlob(sqlType, value, contents);
        break;
      }

      case FETCHROWS:
      {
        target.fetchRows( rowNumber);
        break;
      }
    }

    // Reached on every call, including when nothing was queued.
    NetUtil.notifyAllWaiters(target2);
  }

  boolean isIdle()
  {
    return (action == NOACTION);
  }

  void queueClose(int closeCursor)
  {
    this.closeCursor = closeCursor;
    action = CLOSECURSOR;
  }

  void queueRow(String colName, String colValue, boolean nulls, long value, String tableName)
  {
    this.colName = colName;
    this.colValue = colValue;
    this.nulls = nulls;
    this.value = value;
    this.tableName = tableName;
    action = SENDROW;
  }

  void queueBlob(int sqlType, long value, byte[] contents)
  {
    this.sqlType = sqlType;
    this.value = value;
    this.contents = contents;
    action = SENDBLOB;
  }

  void queueFetch(int rowNumber)
  {
    this.rowNumber = rowNumber;
    action = FETCHROWS;
  }

  private Channel target = null;
  private Object target2 = null;
  private int action = NOACTION;
  private int closeCursor = 0;
  private String colName = "";
  private String colValue = "";
  private boolean nulls = false;
  private long value = 0;
  private byte[] contents = new byte[0];
  private int sqlType = 0;
  private String tableName = "";
  private int rowNumber = 0;

  /**
   * Action codes; NOACTION is the idle state that isIdle checks for.
   */
  private static final int NOACTION = 0;
  private static final int CLOSECURSOR = 1;
  private static final int SENDROW = 2;
  private static final int SENDBLOB = 3;
  private static final int FETCHROWS = 4;
}
