package DalriNex;

/** A keyword inside rsb:call that runs after each item, whether or not it failed (as rsb:finally). */
interface FinallyBlock extends ScriptElement
{
}
