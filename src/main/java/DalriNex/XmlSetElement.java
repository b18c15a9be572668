/*
 * Script element that sets an attribute on an item, adds a namespace to it, or copies another
 * item's content into it. Construction turns the item, attr, value, ns and copyfrom parameters
 * into Expressions. It rejects unknown parameter names, the lack of both attr and item, and
 * copyfrom combined with attr. At run time applySet evaluates the expressions against a
 * Connection3 and picks the target item. It then applies the requested changes in a fixed order:
 * attribute, then namespace, then copy.
 */
package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

public class XmlSetElement implements ScriptElement {

    private Expression namespace;
    private Expression copyFrom;
    private Expression itemName;
    private Expression attrName;

    protected ParsedTokens element;
    protected Expression content = null;


    public XmlSetElement(ParsedTokens element) throws SourceLocationException {
        this.element = element;
        String item = null, attr = null, value = null, ns = null;

        String copyfrom = null;

        int i = 0;

        // Each parsed entry is matched by exact name. Any other name fails construction.
        for (Enumeration<ParsedEntry> e = this.element.entries.elements(); e.hasMoreElements(); ) {
            ParsedEntry a = e.nextElement();

            String name = a.getName();

            String val = a.getValue();

            if (name.equals("item")) {
                item = val;
            } else if (name.equals("attr")) {
                attr = val;
            } else if (name.equals("value")) {
                value = val;
            } else if (name.equals("ns"))
                ns = val;
            else if (name.equals("copyfrom"))
                copyfrom = val;
            else
                throw new SourceLocationException(getName(), "Unknown attribute \"" + name + "\".", this.element);

            i++;

        }

        init(item, attr, value, ns, copyfrom);


    }

    /**
     * Built without parsed tokens, element stays null. evaluateContent then returns an empty
     * string when no value is given.
     */
    public XmlSetElement(String item, String attr, String value, String prefix, String copyfrom) throws SourceLocationException {
        init(item, attr, value, prefix, copyfrom);
    }

    /**
     * Parameters that were not given stay null, and the checks below are made on the resulting
     * Expressions.
     */
    private void init(String item, String attr, String value, String prefix, String copyfrom) throws SourceLocationException {

        if (item != null)
            this.itemName = new Expression(item, this.element);


        if (attr != null)
            this.attrName = new Expression(attr, this.element);


        if (value != null)
            this.content = new Expression(value, this.element);

        if (prefix != null)
            this.namespace = new Expression(prefix, this.element);

        if (copyfrom != null) {
            this.copyFrom = new Expression(copyfrom, this.element);
        }


        // If both the attribute name and the item name are not available throw an exception.
        if (this.attrName == null && this.itemName == null)
            throw new SourceLocationException(getName(), "The 'attr' or the 'item' parameter  must be specified.", this.element);


        // copyfrom is only allowed with an item target, since copying needs an item to receive the
        // content.
        if (this.copyFrom != null && this.attrName != null)
            throw new SourceLocationException(getName(), "You cannot copy an item into an attribute.", this.element);
    }


    @Override
    public void execute(Connection3 context) throws DataException {
        // A new scope is pushed and entered under the element name before the set is applied.
        context.pushScope();
        context.enterScope(getName());
        applySet(this, context);
    }


    public static void applySet(XmlSetElement xmlSetElement, Connection3 context) throws DataException {
        RsbItem r = null;
        // With no item parameter, the context's current item is the target.
        if (xmlSetElement.itemName != null) {
            String itemName = xmlSetElement.itemName.evaluate(context);
            r = context.getItem(itemName);
        } else
            r = context.getCurrentItem();


        // Set an attribute/column on an item
        String attrName = null;
        if (xmlSetElement.attrName != null)
            attrName = xmlSetElement.attrName.evaluate(context);

        // if there is a column name set the cell value
        if (attrName != null) {
            // The value is evaluated only when an attribute is set. With no value expression, the
            // element's children are run to produce it.
            String val = xmlSetElement.evaluateContent(context);

            int p = attrName.indexOf(('.'));

            // A dot in attr names the item as well, so using it together with the item parameter
            // is an error.
            if (xmlSetElement.itemName != null && p != -1) {
                throw new SourceLocationException(xmlSetElement.getName(),
                        "You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is " + xmlSetElement.itemName.evaluate(context) +
                                " and attr parameter specified is " + attrName + ".",
                        xmlSetElement.element);
            } else if (p != -1) {
                // The split is at the first dot, so "a.b.c" sets attribute "b.c" on item "a".
                RsbItem i = context.getItem(attrName.substring(0, p));
                i.setAttrChecked(attrName.substring(p + 1), val);
            } else
                r.setAttrChecked(attrName, val);
        }


        // The ns text is parsed into a declaration. A null declaration is rejected; otherwise its
        // prefix and uri are added to the target.
        if (xmlSetElement.namespace != null) {
            XmlNamespaceDecl ns = new XmlNamespaceDecl(xmlSetElement.namespace.evaluate(context));
            if (ns.declaration == null)
                throw new SourceLocationException(xmlSetElement.getName(), "Invalid namespace: " + xmlSetElement.namespace.evaluate(context), xmlSetElement.element);
            r.addNamespace(ns.prefix, ns.uri);
        }


        if (xmlSetElement.copyFrom != null) {
            // findItem's null result is reported as a missing item before anything is copied.
            RsbItem cw1 = context.findItem(xmlSetElement.copyFrom.evaluate(context));

            if (cw1 == null)
                throw new SourceLocationException(xmlSetElement.getName(),
                        "The item " + xmlSetElement.copyFrom.evaluate(context) + " does not exist.",
                        xmlSetElement.element);

            r.appendFrom(cw1, true);
        }


    }

    /**
     * This name appears in every error and is the name of the scope that execute enters.
     */
    protected String getName() {
        return "rsb:set";
    }


    /**
     * Children run with the context output redirected into a byte buffer, and what they write,
     * read as UTF-8, becomes the value. The finally block restores the previous stream even when a
     * child throws.
     */
    protected String evaluateContent(Connection3 context) throws DataException {
        String val = "";
        if (this.content == null && this.element != null) {
            OutputStream current = null;
            try {
                // When there is no 'value' expression.
                // Get the 'value' from the content of the element.
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // push the output to the byte stream
                current = context.getOutputStream();
                context.setOutput(out);

                // Now execute the current elements children
                for (Enumeration<ParsedTokens> ce = this.element.getChildren().elements(); ce.hasMoreElements(); ) {
                    ParsedTokens te = ce.nextElement();
                    // Children with no handler are skipped.
                    ScriptElement el = (ScriptElement) te.handler;
                    if (el != null)
                        el.execute(context);
                }

                // Get the value as a string.
                val = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // Switch back the output writer to originally use.
                context.setOutput(current);
            }
        } else if (this.content != null)
            // use the value expression
            val = this.content.evaluate(context);

        return val;
    }
}
