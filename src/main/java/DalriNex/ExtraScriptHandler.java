package DalriNex;

/** A handler a host adds to every script Connection2 runs (first of two). */
interface ExtraScriptHandler extends ScriptHandler
{
}
