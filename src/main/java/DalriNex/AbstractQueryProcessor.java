package DalriNex;

abstract class AbstractQueryProcessor extends CacheSession {
    
    protected String catalog;
    protected String schema2;
    protected Connection2 processor;
    
    public AbstractQueryProcessor(String schema, String filter) throws Exception {
        super(schema, filter);
        
        catalog = schema;
        schema2 = filter;
        String alt = DriverConfig.PROPERTIES.get("AltQueryProcessor");
        if (alt.length() > 0) {
            String[] names = StringUtil.split(alt, true, ';');
            super.getDriver().getQueryProcessor().setAlternates(names);
        }
        
    }

    protected void setProcessor(Connection2 processor) {
        this.processor = processor;
    }

    protected String assertNotInChangeSet() {
        return catalog;
    }
    
    protected String countTransaction() {
        return schema2;
    }
    
}
