/*
 * Builds the column list for a parsed statement by loading schema columns for its main table and
 * its joined tables from the Connection2, then turning each selected expression into a column
 * entry. The constructor does all the work once, in a fixed order: aliases are copied, tables are
 * loaded into a map keyed by lowercase name, and only then are statement columns resolved, because
 * resolution reads both maps. Star selects accepted by SchemaUtils.validateStarSelect and
 * GetDeleted statements take loaded table columns directly. Other statements map each column to a
 * formula, a constant or a real table column, and the results land in the public columns list.
 */
package DalriNex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ColumnCollection
{
    /**
     * Keyed by lowercased table name and filled by loadTable; each value holds the wrapped schema
     * rows of that table.
     */
    private Hashtable<String, List<ColumnEntry>> columnsByName;
    /**
     * Maps a lowercased alias to the table name as the statement wrote it; resolveColumn
     * lowercases that name again before looking it up.
     */
    private Hashtable<String, String> aliasMap;
    private Connection2 dataSource;
    private ColumnIndex owner;
    private ServerInfo table;
    /**
     * Set by loadColumns: true only for a SelectStatement that SchemaUtils.validateStarSelect
     * accepts.
     */
    public boolean readOnly;
    public List<ColumnEntry> columns;
    
    public ColumnCollection(final ColumnIndex owner, final Connection2 dataSource) throws Exception {
        this.columnsByName = new Hashtable<String, List<ColumnEntry>>();
        this.aliasMap = new Hashtable<String, String>();
        this.columns = new ArrayList<ColumnEntry>();
        this.owner = owner;
        this.table = owner.statement;
        this.dataSource = dataSource;
        this.loadColumns();
    }
    
    public List<ColumnEntry> columnsNamed(final String name) {
        // Lookup ignores case because all keys are lowercased; an unknown table yields a fresh
        // empty list, never null.
        final String t = name.toLowerCase();
        if (this.columnsByName.containsKey(t)) {
            return this.columnsByName.get(t);
        }
        return new ArrayList<ColumnEntry>();
    }
    
    public List<ColumnEntry> getColumns() {
        return this.columnsNamed(this.getTableName());
    }
    
    public String getTableName() {
        return this.table.tableName;
    }
    
    public ColumnIndex getOwner() {
        return this.owner;
    }
    
    private void loadColumns() throws Exception {
        final Enumeration keys = this.table.aliases.keys();
        while (keys.hasMoreElements()) {
            final String key = (String) keys.nextElement();
            final String value = this.table.aliases.get(key);
            this.aliasMap.put(key.toLowerCase(), value);
        }
        // Tables must be loaded before the column loop below, since resolveColumn only searches
        // tables already present in columnsByName.
        this.loadTable(this.table.tableName);
        if (this.table.joins.size() > 0) {
            for (final JoinClause join : this.table.joins) {
                // Joins without a table name are skipped; a join naming an already loaded table
                // replaces that table's entry with a fresh list.
                if (join.tableName != null && join.tableName.length() > 0) {
                    this.loadTable(join.tableName);
                }
            }
        }
        this.readOnly = (this.table instanceof SelectStatement && SchemaUtils.validateStarSelect((SelectStatement)this.table));
        final boolean isgetDeleted = this.table instanceof GetDeletedStatement;
        if (this.readOnly || isgetDeleted) {
            // Columns come out in Hashtable key order, not in the order the tables appear in the
            // statement.
            final Enumeration tablekeys = this.columnsByName.keys();
            while (tablekeys.hasMoreElements()) {
                final String tablekey = (String) tablekeys.nextElement();
                for (final ColumnEntry cn : this.columnsByName.get(tablekey)) {
                    // GetDeleted keeps only key columns, while the star-select case keeps every
                    // column.
                    if (isgetDeleted && !cn.isKey()) {
                        continue;
                    }
                    this.columns.add(cn);
                }
            }
        }
        else {
            int index = 0;
            for (final ColumnInfo col : this.table.columns) {
                ColumnEntry cn = null;
                if (col.type == ExpressionType.Formula) {
                    final Formula formula = this.dataSource.findFormula(col.name);
                    if (formula != null) {
                        final FormulaFunction func = formula.getFunction();
                        // These defaults stay when the function is not numeric, or when its size
                        // is 0 or less or its scale is negative.
                        String sz = "2000";
                        String scale = "6";
                        boolean isKey = false;
                        if (func instanceof NumericFunction) {
                            final NumericFunction numeric = (NumericFunction)func;
                            if (numeric.size > 0) {
                                sz = "" + numeric.size;
                            }
                            if (numeric.scale >= 0) {
                                scale = "" + numeric.scale;
                            }
                            // The formula's first argument must be a ColumnInfo; the key flag is
                            // copied from the column it resolves to, and resolveColumn throws if
                            // that column is unknown.
                            final ColumnInfo param = (ColumnInfo) formula.call.getArguments().get(0);
                            isKey = this.resolveColumn(param).isKey();
                        }
                        final SchemaRow cc = SchemaUtils.createColumn(this.dataSource.getCatalog(), this.dataSource.getSchema(), this.table.tableName, col.table, sz, index, func.description, isKey, false, null, "This column is automatically generated and maps to the formula " + func.name, null, scale, false, null, false);
                        cn = new ColumnEntry(cc);
                    }
                }
                else if (col.type == ExpressionType.Constant) {
                    final Term val = col.sqlType;
                    String type = "string";
                    // A number literal becomes int when Integer.parseInt accepts its text,
                    // otherwise double: 42 gives int, while 3.5 or 3000000000 gives double.
                    if (val.tokenType == TokenType.Number) {
                        try {
                            Integer.parseInt(val.text);
                            type = "int";
                        }
                        catch (Exception ex) {
                            type = "double";
                        }
                    }
                    else if (val.tokenType == TokenType.Bool) {
                        type = "bool";
                    }
                    final SchemaRow cc2 = SchemaUtils.createColumnRowWithProps(this.dataSource.getCatalog(), this.dataSource.getSchema(), this.table.tableName, col.table, index, type, false, false, "This column ia automatically generated and maps to a constant.");
                    cn = new ColumnEntry(cc2);
                }
                else {
                    cn = this.resolveColumn(col);
                }
                // A formula name that findFormula does not know leaves cn null, so that column is
                // dropped while index still advances for the next one.
                if (cn != null) {
                    cn.columnInfo = col;
                    this.columns.add(cn);
                }
                ++index;
            }
        }
    }
    
    private void loadTable(final String tableName) throws Exception {
        final List<SchemaRow> ccs = this.dataSource.getColumnsOf(tableName);
        this.columnsByName.put(tableName.toLowerCase(), wrapColumns(ccs));
    }

    private static List<ColumnEntry> wrapColumns(List<SchemaRow> ccs) {
        List<ColumnEntry> ret = new ArrayList<>();
        for (SchemaRow cc:ccs)
            ret.add(new ColumnEntry(cc));
        return ret;
    }
    
    private ColumnEntry findColumn(final String columnName, final List<ColumnEntry> columns) {
        for (final ColumnEntry c : columns) {
            final String name = c.getName();
            if (columnName.equalsIgnoreCase(name)) {
                // The first name match, ignoring case, wins; the method returns null when no entry
                // matches.
                return c.copy();
            }
        }
        return null;
    }
    
    // Resolves "alias.column" against the aliased table first, then searches all loaded tables.
    private ColumnEntry resolveColumn(final ColumnInfo col) throws Exception {
        String colName = col.table;
        // Only the first '.' splits the reference: "a.b.c" gives the prefix "a" and the column
        // "b.c".
        final int p = colName.indexOf(46);
        if (p > -1) {
            String tableName = colName.substring(0, p).toLowerCase();
            colName = colName.substring(p + 1);
            // An alias is replaced by its real table; a prefix that is not an alias is tried
            // directly as a table name.
            if (this.aliasMap.containsKey(tableName.toLowerCase())) {
                tableName = this.aliasMap.get(tableName).toLowerCase();
            }
            if (this.columnsByName.containsKey(tableName)) {
                final List<ColumnEntry> columns = this.columnsByName.get(tableName);
                final ColumnEntry cn = this.findColumn(colName, columns);
                if (cn != null) {
                    return cn;
                }
            }
        }
        // This fallback also runs when the prefixed table lacks the column. It searches every
        // table with the prefix stripped and returns the first match in Hashtable order, so a name
        // shared by two tables may resolve to either.
        final Enumeration keys = this.columnsByName.keys();
        while (keys.hasMoreElements()) {
            final String key = ((String) keys.nextElement()).toLowerCase();
            if (this.columnsByName.containsKey(key)) {
                final List<ColumnEntry> columns2 = this.columnsByName.get(key);
                final ColumnEntry cn2 = this.findColumn(colName, columns2);
                if (cn2 != null) {
                    return cn2;
                }
            }
        }
        // The message reports the full original reference, prefix included.
        throw ErrorFactory.create("QueryException", "The column [{0}] does not exist", new Object[] { col.table });
    }
}
