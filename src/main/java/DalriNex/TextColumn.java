/*
 * A BaseElement holding one text value that starts as null; isPersisted always reports true.
 */
package DalriNex;

class TextColumn extends BaseElement implements ValueHolder
{
    public String text;
    
    public TextColumn(final Parent p) throws Exception {
        super(p);
        this.text = null;
    }
    
    public String getText() {
        return this.text;
    }
    
    public void setText(final String value) {
        this.text = value;
    }
    
    public boolean isPersisted() {
        return true;
    }
}
