/*
 * Adapts a RequestContext to the LanguageService calls: raw output, session items wrapped as
 * schema rows, formatting through named messages and functions, and logging. Lookups that find
 * nothing return null or an empty string instead of throwing.
 */
package DalriNex;

import java.io.IOException;

public class LanguageServiceImpl implements LanguageService {

	private RequestContext service = null;
	
	
	public LanguageServiceImpl(RequestContext service) {
		super();
		this.service = service;
	}
	
	
	
	public void writeRaw(String str) throws IOException {
		
		// With no output stream the text is dropped; otherwise each write is flushed at once.
		if(service.getOutputStream() != null) {
			service.getOutputStream().write(StringUtil.toBytes(str));
			service.getOutputStream().flush();
		}

	}	
	
	public SchemaRow lookupEntry(String uri) {
		
		ResultRowImpl retval = null;
		RsbItem cRow = service.getSession().findItem(uri);
		if(cRow != null) {
			// Wraps the result of cloneItem rather than the session's own item and marks it
			// read-only.
			ResultRowImpl schemaRow = new ResultRowImpl(RsbItem.cloneItem(cRow, true));
			schemaRow.getRow().setReadOnly(true);
			retval = schemaRow;
		}
		
		return retval;
	}
	
	
	public String formatMessage(String lang, String[] placeholders, String[] values) throws DataException {
		String retval = "";
		Evaluable msg = service.getMessage(lang);
		if(msg != null) {
			retval = msg.format(placeholders, values);
		}		
		return retval;
	}	
	

	public String formatEntry(String fnName, SchemaRow entry, String[] fnHandlers) throws DataException {
		String retval = "";
		FunctionDescriptor func = service.getFunction(fnName);
		if(func != null) {
			retval = func.format(entry, fnHandlers);
		}		
		return retval;
	}	
	
	
	public String formatFeed(String mode, String fnName, String[] fnHandlers) throws DataException {

		// The feed is looked up, but the method always throws Not_Implemented.
		service.getFeed(mode);			
		throw new DataException("Not_Implemented", "The formatting for a feed has not yet been implemented in the language service.");
		
	}	
	
	
	public void storeEntry(String uri, SchemaRow schemaRow) throws DataException {
		
		// The row must be a ResultRowImpl, as lookupEntry returns; any other SchemaRow fails the
		// cast.
		RsbItem cRow = ((ResultRowImpl)schemaRow).getRow();	

		service.getSession().setItem(uri, cRow);

	}

	
	public void logMessage(String mode,String level, String blk) throws DataException {

		service.getLogger().log(0, mode, level + ": " + blk);
		
	}	
	

}
