package DalriNex;

/**
 * Holds two short values that are set together through setValues, which always returns 0, and read
 * back with getFirst and getSecond.
 */
class ShortPair extends AbstractValue
{
  public static int maxValue = 0xFE;  

  public ShortPair()
  {
    super();
  }

  public int setValues(short command, short cursors)
  {
    this.command = command;
    this.cursors = cursors;
    
    return 0;
  }

  public short getFirst()
  {
    return command;
  }

  public short getSecond()
  {
    return cursors;
  }
  
  private short command;
  private short cursors;
}
