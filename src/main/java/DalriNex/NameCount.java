/*
 * Mutable name and count pair that defaults to an empty name and zero; clone is made public and
 * defers to CloneableBase's clone.
 */
package DalriNex;

public class NameCount
  extends CloneableBase
{
  public NameCount()
  {
    this("", 0);
  }

  public NameCount(String name)
  {
    this(name, 0);
  }

  public NameCount(String name, int count)
  {
    this.name = name;
    this.count = count;
  }

  public String getName()
  {
    return this.name;
  }  

  public int getCount()
  {
    return this.count;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  private String name;
  private int count;
}
