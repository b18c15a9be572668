package DalriNex;

public class DefaultDispatcher extends AbstractDispatcher
{

    public DefaultDispatcher()
    {
    }
}
