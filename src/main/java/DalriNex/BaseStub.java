package DalriNex;

class BaseStub
  extends StandardBase
{
  public BaseStub()
  {
    super();
  }
 }
