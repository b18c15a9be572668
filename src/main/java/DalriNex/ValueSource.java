package DalriNex;

/**
 * A source of protocol values; ProtocolEventHandler is one.
 */
interface ValueSource
{
}
