/*
 * Implements the rsb:check tag by turning its arguments into expressions when the template is
 * parsed, then deciding at run time whether the tag's children execute. The constructor accepts
 * only attr, item, action and value, matched without regard to case. It requires attr or value and
 * rejects value combined with attr. Without value, apply defers to ConditionalTag using the
 * hasvalue test. With value, the expression is evaluated here, and either the children or the else
 * node runs.
 */
package DalriNex;

import java.util.Enumeration;

/// <summary>
/// rsb:check
/// Applies the enclosing template if the value of the
/// specified attribute is a non-empty string and
/// not the boolean value of false.
/// </summary>
class CheckTag extends ConditionalTag {
    /**
     * Stays null unless a value argument is given; when it is set, apply skips ConditionalTag's
     * logic entirely.
     */
    private Expression valueExpression = null;

    public CheckTag(ParsedTokens tags) throws SourceLocationException {
        tokens = tags;
        elseNode = null;
        // Process arguments
        int nItem = 0;
        for (Enumeration e = tokens.entries.elements(); e.hasMoreElements();) {
            ParsedEntry entry = (ParsedEntry) e.nextElement();
            String name = entry.getName();
            String value = entry.getValue();
            if (name.equalsIgnoreCase("attr")) {
                this.attribute = new Expression(value, tags);
            } else if (name.equalsIgnoreCase("item")) {
                this.item = new Expression(value, tags);
            } else if (name.equalsIgnoreCase("action")) {
                this.action = value;
            } else if (name.equalsIgnoreCase("value")) {
                this.valueExpression = new Expression(value, tags);
            } else {
                // Any other argument name fails parsing, with the tag's source location attached.
                throw new SourceLocationException("rsb:check", "Unknown attribute " + name + ".", tags);
            }
            nItem += 1;
        }
        // Selects the test ConditionalTag applies when no value expression is given.
        this.test = "hasvalue";
        if (this.attribute == null && this.valueExpression == null)
            throw new SourceLocationException("rsb:check", "Attribute 'attr' or 'value' must be specified for rsb:check.", tags);
        else if (this.valueExpression != null && (this.attribute != null || this.select != null))
            throw new SourceLocationException("rsb:check", "If 'value' is specified 'attr' may not be specfied in rsb:check.", tags);
    }

    /// Runs the child nodes when the value is non-empty and not false;
    /// otherwise runs the else node, if any.
    @Override
    public void apply(Connection3 xc) throws DataException {
        if (this.valueExpression == null) {
            super.apply(xc);
        } else {
            String value = this.valueExpression.evaluate(xc);
            // Only an empty string or false, in any letter case, counts as unset, so values such
            // as 0 or no still run the children.
            if (value.equals("") || value.equalsIgnoreCase("false")) {
                if (this.elseNode != null)
                    elseNode.execute(xc);
            } else {
                Enumeration childList = this.tokens.getChildren().elements();
                for (; childList.hasMoreElements();) {
                    ParsedTokens t = (ParsedTokens) childList.nextElement();
                    // Children whose token has no handler are skipped; the rest execute in token
                    // order.
                    ScriptElement node = (ScriptElement) t.handler;
                    if (node != null)
                        node.execute(xc);
                }
            }
        }
    }

} // CheckTag
