package DalriNex;

class BaseStub
  extends AbstractHandler
{
  public BaseStub()
  {
    super();
  }
 }
