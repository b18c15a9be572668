/*
 * Turns an XML document of sync blocks into SyncEntry objects by reacting to InfoFileReader parse
 * callbacks with a small state machine. Each <sync> starts an entry, and <before> and <after>
 * inside it open a TableChange. The first element inside those blocks names the table and supplies
 * values from its attributes and child elements. The first error found is stored, later callbacks
 * are ignored, and read throws it once parsing ends.
 */
package DalriNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class XmlSchemaReader implements InfoSource {
    /**
     * START is outside any sync, SYNC is directly inside one, BEFORE and AFTER are inside those
     * blocks, and VALUES is inside a table element, where child elements become keys.
     */
    private static final int STATE_START = 0;
    private static final int STATE_BEFORE = 1;
    private static final int STATE_AFTER = 2;
    private static final int STATE_VALUES = 3;
    private static final int STATE_SYNC = 4;
    private String source;
    private InfoFileReader reader;
    private int state;
    private String currentValue;
    private String currentKey;
    private List<SyncEntry> results;
    private SyncEntry current;
    private Hashtable<String, String> currentValues;
    private Exception error;

    public XmlSchemaReader(String source) {
        this.source = (String)null;
        this.currentKey = "";
        this.currentValue = "";
        this.results = new ArrayList();
        this.current = null;
        this.reader = new InfoFileReader(this, new Object());
        this.reader.reset();
        this.reader.setConfig("CacheContent=false");
        this.state = STATE_START;
        this.source = source;
    }

    public SyncEntry[] read() throws Exception {
        // Parsing runs to the end even after an error; the error is raised only afterwards.
        this.reader.parse(this.source);
        if(this.error != null) {
            throw this.error;
        } else {
            return (SyncEntry[])this.results.toArray(new SyncEntry[0]);
        }
    }

    public void onText(String s) {
        if(this.state == STATE_VALUES) {
            // Text counts only inside a table element, and each call replaces the current value
            // rather than appending to it.
            this.currentValue = StringUtil.normalize(s);
        }

    }

    public void onComment(String s) {
    }

    public void onEndElement(String uri, String localName, String name, boolean isEmpty) {
        if(this.error == null) {
            String nms = stripNamespace(localName);
            // Closing a child element stores its value under its key in the before or after map
            // chosen at the table element.
            if(this.state == STATE_VALUES && nms.equalsIgnoreCase(this.currentKey)) {
                if(this.currentValues != null) {
                    this.currentValues.put(this.currentKey, this.currentValue);
                }
            } else if(nms.equalsIgnoreCase("after")) {
                if(this.current != null) {
                    // Ending <after> clears the change, so the next block starts a new
                    // TableChange, while a <before> followed by an <after> share one.
                    this.current.change = (TableChange)null;
                }

                this.state = STATE_AFTER;
            } else if(nms.equalsIgnoreCase("before")) {
                this.state = STATE_BEFORE;
            } else if(nms.equalsIgnoreCase("sync")) {
                this.current = null;
                this.currentValues = null;
                this.state = STATE_START;
            }

        }
    }

    public void onCData(String s) {
    }

    public void onLog(int level, String s) {
    }

    public void onDirective(String connectionString, String[] options) {
    }

    public void onDocType(String s) {
    }

    public void onEntity(String s) {
    }

    public void onWhitespace(String s) {
    }

    public void onNamespace(String uri, String localName) {
    }

    public void onStartElement(String uri, String localName, String name, boolean isEmpty) {
        if(this.error == null) {
            String nms = stripNamespace(localName);
            if(this.current == null && (nms.equalsIgnoreCase("after") || nms.equalsIgnoreCase("before"))) {
                this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. Error Position: (" + this.reader.line + "," + this.reader.getColumn() + ").");
            } else if(nms.equalsIgnoreCase("after")) {
                // An <after> that follows a <before> reuses its change; a lone <after> gets a new
                // one.
                if(this.current.change == null) {
                    this.current.change = this.current.newChange();
                }

                this.state = STATE_AFTER;
            } else if(nms.equalsIgnoreCase("before")) {
                this.current.change = this.current.newChange();
                this.state = STATE_BEFORE;
            } else if(nms.equalsIgnoreCase("sync")) {
                this.current = new SyncEntry();
                this.results.add(this.current);
                this.state = STATE_SYNC;
            } else if(this.state != STATE_AFTER && this.state != STATE_BEFORE) {
                if(this.state == STATE_VALUES) {
                    this.currentKey = nms;
                    this.currentValue = "";
                } else if(this.state != STATE_START) {
                    this.error = new Exception("Unexpected element encountered: [" + localName + "]");
                }
            } else {
                // Change is null here when a table element follows a closed <after> with no new
                // <before> or <after>.
                if(this.current.change == null) {
                    this.error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" + this.reader.line + "," + this.reader.getColumn() + ").");
                    return;
                }

                TableChange oldColumnValues = this.current.change;
                String matchTableName = oldColumnValues.tableName;
                // The first table element fixes the name, and a later one must match it ignoring
                // case: <before><orders/></before><after><ORDERS/></after> passes, while
                // <customers/> in the after block fails.
                if(matchTableName.length() == 0) {
                    oldColumnValues.tableName = nms;
                } else if(!matchTableName.equalsIgnoreCase(nms)) {
                    this.error = new Exception("The table name does not match. Expected: [" + matchTableName + "]. Error Position: (" + this.reader.line + "," + this.reader.getColumn() + ").");
                }

                // State AFTER selects afterValues and any other state selects beforeValues;
                // attributes are stored first, normalized.
                this.currentValues = this.state == STATE_AFTER?oldColumnValues.afterValues:oldColumnValues.beforeValues;

                for(int i = 0; i < this.reader.getAttributeCount(); ++i) {
                    this.currentValues.put(this.reader.getAttributeName(i), StringUtil.normalize(this.reader.getAttributeValue(i)));
                }

                this.state = STATE_VALUES;
            }

        }
    }

    public void onAttribute(String attrName, String attrValue) {
    }

    /**
     * Returns the text after the first separator character it searches for, or the whole name when
     * there is none.
     */
    private static String stripNamespace(String name) {
        String rtn = name;
        int v;
        if((v = rtn.indexOf(58)) > -1) {
            rtn = name.substring(v + 1);
        }

        return rtn;
    }
}
