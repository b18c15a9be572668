package DalriNex;

class BaseSessionState extends AbstractSessionState
{
    BaseSessionState()
    {
    }
}
