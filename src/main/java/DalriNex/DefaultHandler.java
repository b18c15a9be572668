/*
 * Empty SAX handler; all behavior comes from HandlerBase.
 */
package DalriNex;

import org.xml.sax.HandlerBase;

class DefaultHandler extends HandlerBase { }
