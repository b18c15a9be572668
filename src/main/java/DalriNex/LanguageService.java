package DalriNex;

import java.io.IOException;

/** What a script language reaches of the engine: its output, entries by URI, messages, formatters and the log. */
interface LanguageService
{
	void writeRaw(String str) throws IOException;
	SchemaRow lookupEntry(String uri);
	String formatMessage(String lang, String[] placeholders, String[] values) throws DataException;
	String formatEntry(String fnName, SchemaRow entry, String[] fnHandlers) throws DataException;
	String formatFeed(String mode, String fnName, String[] fnHandlers) throws DataException;
	void storeEntry(String uri, SchemaRow schemaRow) throws DataException;
	void logMessage(String mode, String level, String blk) throws DataException;
}
