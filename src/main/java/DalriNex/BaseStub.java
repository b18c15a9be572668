/*
 * Pkcs12Attribute subclass that adds nothing; its only constructor just calls the superclass one.
 */
package DalriNex;

class BaseStub
  extends Pkcs12Attribute
{
  public BaseStub()
  {
    super();
  }
 }
