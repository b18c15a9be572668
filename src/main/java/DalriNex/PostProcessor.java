package DalriNex;

/** A keyword inside rsb:call that runs once, after the last item (as rsb:last). */
interface PostProcessor extends ScriptElement
{
}
