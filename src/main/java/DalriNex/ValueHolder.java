package DalriNex;

/** A node of a parsed data-changing statement. */
interface ValueHolder
{
}
