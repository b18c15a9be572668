package DalriNex;

/**
 * Subclasses decide which FilterBuilder getSource hands back; the base class holds no state.
 */
abstract class SourceProvider {
    public abstract FilterBuilder getSource();
}
