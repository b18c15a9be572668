/*
 * Base for query processors that run on a cache session. The constructor keeps its schema and
 * filter arguments for subclasses. When the AltQueryProcessor property is set, it passes the
 * listed alternates to the driver.
 */
package DalriNex;

abstract class AbstractQueryProcessor extends CacheSession {
    
    protected String catalog;
    protected String schema2;
    protected Connection2 processor;
    
    public AbstractQueryProcessor(String schema, String filter) throws Exception {
        super(schema, filter);
        
        catalog = schema;
        schema2 = filter;
        String alt = DriverConfig.PROPERTIES.getValue("AltQueryProcessor");
        // An empty property leaves the driver's alternates unchanged. Otherwise the value is split
        // on semicolons, so "A;B" yields two names.
        if (alt.length() > 0) {
            String[] names = StringUtil.splitChar(alt, true, ';');
            super.getDriver().setAlternates(names);
        }
        
    }

    protected void setProcessor(Connection2 processor) {
        this.processor = processor;
    }

    /** Opens the processor's connection to its cache; stop closes it. */
    protected void start() throws Exception {
        openConnection();
    }

    protected void stop() throws Exception {
        disconnect();
    }

    protected String assertNotInChangeSet() {
        return catalog;
    }
    
    protected String countTransaction() {
        return schema2;
    }
    
}
