package DalriNex;

/**
 * The receiver of the events of an InfoFileReader: elements with their attributes, text, comments and the other
 * parts of an XML-like document.
 */
interface InfoSource
{
	/** An element starts; its attributes can be read from the reader until the next event. */
	void onStartElement(String uri, String localName, String name, boolean isEmpty);
	/** An element ends (also right after the start of an empty element). */
	void onEndElement(String uri, String localName, String name, boolean isEmpty);
	void onAttribute(String attrName, String attrValue);
	void onNamespace(String uri, String localName);
	void onText(String s);
	void onCData(String s);
	void onComment(String s);
	void onWhitespace(String s);
	void onDocType(String s);
	void onEntity(String s);
	void onDirective(String connectionString, String[] options);
	void onLog(int level, String s);
}
