package DalriNex;

/** A keyword inside rsb:call that runs once, before the first item (as rsb:first). */
interface HeaderWriter extends ScriptElement
{
}
