/*
 * Points at one record inside a CharRingBuffer: a char at address, another at address + 1, and a
 * reference stored with writeInt32 at address + 2, where 0 stands for null. Shorts pass through
 * char casts, so their 16 bits survive. copy and asView both return a separate pointer to the same
 * spot.
 */
package DalriNex;

class MemoryPointer
{
  private CharRingBuffer memory;
  int address;
  
  public MemoryPointer(CharRingBuffer memory, int address)
  {
    this.memory = memory;
    this.address = address;
  }
  
  public MemoryPointer copy() {
    return new MemoryPointer(memory, address);
  }
  
  public short readShort() {
    return (short)memory.readChar(address);
  }
  
  public void writeShort(short value) {
    memory.writeChar(address, (char)value);
  }
  
  public short readNextShort() {
    return (short)memory.readChar(address + 1);
  }
  
  public void writeNextShort(short value) {
    memory.writeChar(address + 1, (char)value);
  }
  
  /**
   * The sum wraps through the short cast: 32767 plus 1 stores -32768.
   */
  public void addToNextShort(short value) {
    writeNextShort((short)(readNextShort() + value));
  }
  
  public BufferPosition readRef() {
    int i = (int)memory.readInt32(address + 2);
    if (i == 0) return null;
    return new BufferPosition(memory, i);
  }
  
  public void writeRef(BufferPosition position) {
    memory.writeInt32(address + 2, position == null ? 0L : position.getOffset());
  }
  
  public MemoryPointer asView() {
    return new MemoryPointer(memory, address);
  }
}
