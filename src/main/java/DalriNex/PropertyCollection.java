/*
 * Reads consecutive Property[1], Property[2], ... children below the navigator's current XPath
 * into PropertyEntry objects. It stops at the first missing index.
 */
package DalriNex;

import java.util.Vector;

class PropertyCollection extends TreeNode {

    private Vector properties = new Vector();

    public Vector getProperties() {
        return properties;
    }

    public PropertyCollection(String tree, XmlNavigator tt) {
        super(tree, tt);
        String root = tt.getXPath();
        int i = 1;
        while (tt.hasXPath(root + "/Property[" + (i++) + "]")) {
            properties.add(new PropertyEntry(getTree(), tt));
        }
        // Restores the navigator to the XPath it had on entry, since the navigator is shared with
        // the caller and the entries.
        tt.setXPath(root);
    }
    
}
