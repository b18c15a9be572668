/*
 * Kinds of schema object, with helpers to copy the values and look one up by name.
 */
package DalriNex;

enum ObjectType
{
  ST_STORED_PROCEDURE,  ST_TABLE,  ST_VIEW;  
  
  public static final ObjectType[] valuesCopy()
  {
    return (ObjectType[])values().clone();
  }
  
  public static ObjectType parse(String name)
  {
    return Enum.valueOf(ObjectType.class, name);
  }
}
