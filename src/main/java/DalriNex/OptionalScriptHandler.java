package DalriNex;

/** A handler a host adds to every script Connection2 runs (second of two). */
interface OptionalScriptHandler extends ScriptHandler
{
}
