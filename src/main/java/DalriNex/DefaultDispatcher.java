package DalriNex;

/**
 * Has no fields or methods beyond its no-argument constructor.
 */
public class DefaultDispatcher
{

    public DefaultDispatcher()
    {
    }
}
