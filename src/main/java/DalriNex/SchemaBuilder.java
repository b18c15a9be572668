/*
 * Builds schema result rows, one Hashtable per output column of a query, from per-table lists of
 * SchemaRow metadata. A constructor first copies the requested attribute names. For SELECT
 * statements it then expands the select list into parallel name and alias lists. It then builds
 * rows from the selected columns, from every column for a lone star, or from key columns for
 * deleted-row queries; otherwise it copies each schema row. Formula and constant columns get
 * generated metadata. A selected column that was never added raises SqlException 400.
 */
package DalriNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SchemaBuilder
{
  /**
   * The output: one map per result column, keyed by the requested attribute names.
   */
  public List<Hashtable> rows;
  /**
   * Parallel to columnAliases: entry i holds the output name, and the alias at the same index is
   * its upper-case, possibly table-qualified form.
   */
  private List<String> columnNames;
  private List<String> columnAliases;
  protected ServerInfo source;
  /**
   * Upper-case aliases of the columns already emitted, used by the final check that every selected
   * column was found.
   */
  List<String> addedColumns;
  protected String[] columns;
  private Connection2 context;
  /**
   * Position given to generated formula and constant rows. addColumn advances it, and each build
   * method resets it to 0 at the end.
   */
  private int columnIndex;
  
  /**
   * Tables are keyed by lower-case name. addAllColumns has to run before buildColumns, because
   * buildColumns reads the name and alias lists it fills.
   */
  public SchemaBuilder(ColumnDefinition2[] columns, Hashtable<String, List<SchemaRow>> tables, ServerInfo source, Connection2 context)
    throws Exception
  {
    this(columns, context);
    this.source = source;
    if ((source instanceof SelectStatement)) {
      addAllColumns(tables);
    }
    buildColumns(tables, source);
  }
  
  public SchemaBuilder(ColumnDefinition2[] columns, List<SchemaRow> tableDoc, Connection2 context, ServerInfo source)
    throws Exception
  {
    this(columns, context);
    this.source = source;
    String schemaStyle = context.getProperty("ResultsIncludeSchema");
    // Only the ColumnsOnly setting with a known source builds rows per column. Any other setting
    // copies the table list as it is.
    if ((this.source != null) && (schemaStyle.equalsIgnoreCase("ColumnsOnly")))
    {
      // Puts the single list in a map under the lower-case table name, so addAllColumns can expand
      // star columns against it.
      Hashtable<String, List<SchemaRow>> tables = new Hashtable();
      tables.put(source.tableName.toLowerCase(), tableDoc);
      if ((this.source instanceof SelectStatement)) {
        addAllColumns(tables);
      }
      buildColumnsFromList(tableDoc, source);
    }
    else
    {
      buildRowsFromList(tableDoc);
    }
  }
  
  public SchemaBuilder(ColumnDefinition2[] columns, Connection2 context)
  {
    this.columnNames = new ArrayList();
    this.columnAliases = new ArrayList();
    
    this.addedColumns = new ArrayList();
    
    this.columnIndex = 0;
    
    // Only each definition's name is kept, and the build methods later uppercase these in place.
    this.columns = new String[columns.length];
    int i = 0;
    for (ColumnDefinition2 def : columns) {
      this.columns[(i++)] = def.name;
    }
    this.context = context;
  }
  
  private void addAllColumns(Hashtable<String, List<SchemaRow>> tables)
    throws Exception
  {
    // A true result from validateStarSelect leaves both lists empty.
    if (SchemaUtils.validateStarSelect((SelectStatement)this.source)) {
      return;
    }
    Hashtable<String, Integer> usedCatalogs = new Hashtable();
    for (int i = 0; i < this.source.columns.size(); i++)
    {
      ColumnInfo col = this.source.columns.get(i);
      
      String tableName = this.source.tableName;
      String columnName = col.table;
      // col.table holds the selected text, and a qualifier is split off at the last dot.
      // Orders.Total gives table Orders and column Total, and db.Orders.* gives table db.Orders
      // and column *.
      int index = col.table.lastIndexOf(".");
      if (index > -1)
      {
        tableName = col.table.substring(0, index);
        columnName = col.table.substring(index + 1);
      }
      if (columnName.equals("*"))
      {
        String catalog = TypeResolver.resolveTableKey(this.source, tableName);
        // A table is expanded only once, even if its star appears twice. The keys are compared in
        // lower case.
        if (!usedCatalogs.containsKey(catalog.toLowerCase()))
        {
          usedCatalogs.put(catalog.toLowerCase(), Integer.valueOf(1));
          List<SchemaRow> table = tables.get(catalog.toLowerCase());
          if (table == null) {
            throw new Exception("Unknown table [" + tableName + "encountered.");
          }
          for (SchemaRow rows : table)
          {
            String colName = SchemaUtils.getColumnName(rows);
            // Expanded columns get an upper-case TABLE.COLUMN alias: Orders.* with columns Id and
            // Total adds Id with ORDERS.ID and Total with ORDERS.TOTAL.
            this.columnAliases.add(tableName.toUpperCase() + "." + colName.toUpperCase());
            
            this.columnNames.add(colName);
          }
        }
      }
      else
      {
        this.columnNames.add(col.name);
        this.columnAliases.add(col.table.toUpperCase());
      }
    }
  }
  
  private void buildColumns(Hashtable<String, List<SchemaRow>> tables, ServerInfo source)
    throws Exception
  {
    this.rows = new ArrayList();
    // With no tables the rows stay empty, and the existence check at the end is skipped.
    if (tables.size() < 1) {
      return;
    }
    for (int i = 0; i < this.columns.length; i++) {
      this.columns[i] = this.columns[i].toUpperCase();
    }
    // For deleted-row queries, listed columns are matched by name in list order. With none listed,
    // each column whose ISKEY value is true is added.
    if ((source instanceof GetDeletedStatement))
    {
      List<SchemaRow> p = tables.get(source.tableName.toLowerCase());
      if (source.columns.size() > 0)
      {
        for (ColumnInfo col : source.columns) {
          for (SchemaRow row : p)
          {
            String colName = row.getValue("COLUMN_NAME");
            if (colName.equalsIgnoreCase(col.table))
            {
              addColumn(colName, colName, this.columns, this.rows, row);
              break;
            }
          }
        }
      }
      else {
        for (SchemaRow row : p) {
          if (TypeResolver.isTrue(row.getValue("ISKEY")))
          {
            String colName = row.getValue("COLUMN_NAME");
            
            addColumn(colName, colName, this.columns, this.rows, row);
          }
        }
      }
    }
    else if ((source.columns.size() == 1) && (source.columns.get(0).table.equals("*")))
    {
      List<SchemaRow> columnList = tables.get(source.tableName.toLowerCase());
      for (SchemaRow columnRow : columnList)
      {
        String colName = columnRow.getValue("COLUMN_NAME");
        addColumn(colName, colName, this.columns, this.rows, columnRow);
      }
    }
    else
    {
      // Each name and alias pair is tried as a formula column, then as a constant, then as a real
      // column.
      for (int i = 0; i < this.columnNames.size(); i++)
      {
        String columnName = this.columnNames.get(i);
        String columnAlias = this.columnAliases.get(i);
        
        FormulaColumn tExpr = null;
        if (this.context != null) {
          tExpr = this.context.getFormulaColumn(columnName);
        }
        if (tExpr != null)
        {
          TypedExpression exp = tExpr.getExpression();
          
          // The length defaults to the connection's default column size, or 2000 without a
          // connection, and the precision defaults to 6. The expression replaces them only with a
          // positive length or a non-negative precision.
          String catalogName = this.context != null ? "" + this.context.getDefaultColumnSize() : "2000";
          String acuracy = "6";
          if ((exp instanceof TypedExpression))
          {
            TypedExpression ae = (TypedExpression)exp;
            if (ae.length > 0) {
              catalogName = "" + ae.length;
            }
            if (ae.precision >= 0) {
              acuracy = "" + ae.precision;
            }
          }
          SchemaRow row1 = SchemaUtils.createColumn(this.context.getCatalog(), this.context.getSchema(), this.source.tableName, columnAlias, catalogName, this.columnIndex, exp.dataType, false, false, null, "This column is automatically generated and maps to the formula " + exp.text, null, acuracy, false, null, false);
          
          addColumn(columnName, columnAlias, this.columns, this.rows, row1);
        }
        else
        {
          Term lit = null;
          if (this.context != null) {
            lit = this.context.getConstantTerm(columnName);
          }
          if (lit == null)
          {
            String tableName = source.tableName;
            int idx;
            // A qualified alias is resolved to a table. Entries of source.tables with a null or
            // empty value match on the table name; any other entry triggers a lookup of the
            // qualifier in source.aliases. The qualifier is then stripped, so O.NAME, with alias O
            // for Orders, becomes NAME looked up in orders.
            if ((idx = columnAlias.indexOf('.')) > -1)
            {
              String catName = columnAlias.substring(0, idx);
              for (Map.Entry tcat : this.source.tables.entrySet())
              {
                String tname = (String)tcat.getKey();
                String cat = (String)tcat.getValue();
                if ((cat == null) || (cat.equals("")))
                {
                  if (tname.equalsIgnoreCase(catName))
                  {
                    tableName = (String)tcat.getKey();
                    columnAlias = columnAlias.substring(idx + 1);
                    break;
                  }
                }
                else
                {
                  boolean found = false;
                  for (Map.Entry acat : this.source.aliases.entrySet()) {
                    if (((String)acat.getKey()).equalsIgnoreCase(catName))
                    {
                      tableName = (String)acat.getValue();
                      columnAlias = columnAlias.substring(idx + 1);
                      found = true;
                      break;
                    }
                  }
                  if (found) {
                    break;
                  }
                }
              }
            }
            List<SchemaRow> columnList1 = tables.get(tableName.toLowerCase());
            for (int j = 0; j < columnList1.size(); j++)
            {
              SchemaRow columnRow1 = columnList1.get(j);
              // Only the first matching column is added. If none matches, nothing is added here
              // and the check at the end reports the column.
              if (columnRow1.getValue("COLUMN_NAME").equalsIgnoreCase(columnAlias))
              {
                addColumn(columnName, columnAlias, this.columns, this.rows, columnRow1);
                break;
              }
            }
          }
          else
          {
            String dataType = "string";
            // A number literal becomes int if Integer.parseInt accepts it and double otherwise. So
            // 42 is int, while 4.2, or 3000000000, which is beyond int range, is double.
            if (lit.tokenType == TokenType.Number)
            {
              try
              {
                Integer.parseInt(lit.text);
                dataType = "int";
              }
              catch (Exception ex)
              {
                dataType = "double";
              }
            }
            else if (lit.tokenType == TokenType.Bool)
            {
              dataType = "bool";
            }
            SchemaRow row1 = SchemaUtils.createColumnRowWithProps(this.context.getCatalog(), this.context.getSchema(), source.tableName, columnAlias, this.columnIndex, dataType, false, false, "This column ia automatically generated and maps to a constant.");
            
            addColumn(columnName, columnAlias, this.columns, this.rows, row1);
          }
        }
      }
    }
    // Resets the position, then requires each selected column other than * to have been added
    // under either its unqualified or its full upper-case name.
    this.columnIndex = 0;
    for (ColumnInfo columnInfo : source.columns)
    {
      String previousColumn = ColumnIndex.unqualify(columnInfo.table);
      if ((!this.addedColumns.contains(previousColumn.toUpperCase())) && 
        (!previousColumn.equals("*")) && 
        (!this.addedColumns.contains(columnInfo.table.toUpperCase()))) {
        throw new SqlException(400, "Column \"" + columnInfo.table + "\" doesn't exist.");
      }
    }
  }
  
  /**
   * Works like buildColumns for a single table list. Every lookup goes to tableDoc, so a qualifier
   * is only stripped when it names a known table or alias.
   */
  private void buildColumnsFromList(List<SchemaRow> tableDoc, ServerInfo source)
    throws Exception
  {
    this.rows = new ArrayList();
    if (tableDoc.size() < 1) {
      return;
    }
    for (int i = 0; i < this.columns.length; i++) {
      this.columns[i] = this.columns[i].toUpperCase();
    }
    if ((source instanceof GetDeletedStatement))
    {
      if (source.columns.size() > 0)
      {
        for (ColumnInfo col : source.columns) {
          for (SchemaRow row : tableDoc)
          {
            String colName = row.getValue("COLUMN_NAME");
            if (colName.equalsIgnoreCase(col.table))
            {
              addColumn(colName, colName, this.columns, this.rows, row);
              break;
            }
          }
        }
      }
      else {
        for (SchemaRow row : tableDoc) {
          if (TypeResolver.isTrue(row.getValue("ISKEY")))
          {
            String colName = row.getValue("COLUMN_NAME");
            
            addColumn(colName, colName, this.columns, this.rows, row);
          }
        }
      }
    }
    else if ((source.columns.size() == 1) && (source.columns.get(0).table.equals("*")))
    {
      for (SchemaRow row : tableDoc)
      {
        String colName = row.getValue("COLUMN_NAME");
        addColumn(colName, colName, this.columns, this.rows, row);
      }
    }
    else
    {
      for (int i = 0; i < this.columnNames.size(); i++)
      {
        String columnName = this.columnNames.get(i);
        String columnAlias = this.columnAliases.get(i);
        
        FormulaColumn tExpr = null;
        if (this.context != null) {
          tExpr = this.context.getFormulaColumn(columnName);
        }
        if (tExpr != null)
        {
          TypedExpression exp = tExpr.getExpression();
          
          String l = this.context != null ? "" + this.context.getDefaultColumnSize() : "2000";
          String prec = "6";
          if ((exp instanceof TypedExpression))
          {
            TypedExpression ae = (TypedExpression)exp;
            if (ae.length > 0) {
              l = "" + ae.length;
            }
            if (ae.precision >= 0) {
              prec = "" + ae.precision;
            }
          }
          SchemaRow row = SchemaUtils.createColumn(this.context.getCatalog(), this.context.getSchema(), this.source.tableName, columnAlias, l, this.columnIndex, exp.dataType, false, false, null, "This column is automatically generated and maps to the formula " + exp.text, null, prec, false, null, false);
          
          addColumn(columnName, columnAlias, this.columns, this.rows, row);
        }
        else
        {
          Term lit = null;
          if (this.context != null) {
            lit = this.context.getConstantTerm(columnName);
          }
          if (lit == null)
          {
            String tableName = source.tableName;
            int idx;
            if ((idx = columnAlias.indexOf('.')) > -1)
            {
              String catName = columnAlias.substring(0, idx);
              for (Map.Entry tcat : this.source.tables.entrySet())
              {
                String tname = (String)tcat.getKey();
                String cat = (String)tcat.getValue();
                if ((cat == null) || (cat.equals("")))
                {
                  if (tname.equalsIgnoreCase(catName))
                  {
                    tableName = (String)tcat.getKey();
                    columnAlias = columnAlias.substring(idx + 1);
                    break;
                  }
                }
                else
                {
                  boolean found = false;
                  for (Map.Entry acat : this.source.aliases.entrySet()) {
                    if (((String)acat.getKey()).equalsIgnoreCase(catName))
                    {
                      String tableAlias = (String)acat.getValue();
                      columnAlias = columnAlias.substring(idx + 1);
                      found = true;
                      break;
                    }
                  }
                  if (found) {
                    break;
                  }
                }
              }
            }
            for (int j = 0; j < tableDoc.size(); j++)
            {
              SchemaRow row = tableDoc.get(j);
              if (row.getValue("COLUMN_NAME").equalsIgnoreCase(columnAlias))
              {
                addColumn(columnName, columnAlias, this.columns, this.rows, row);
                break;
              }
            }
          }
          else
          {
            String dataType = "string";
            if (lit.tokenType == TokenType.Number)
            {
              try
              {
                Integer.parseInt(lit.text);
                dataType = "int";
              }
              catch (Exception ex)
              {
                dataType = "double";
              }
            }
            else if (lit.tokenType == TokenType.Bool)
            {
              dataType = "bool";
            }
            SchemaRow row = SchemaUtils.createColumnRowWithProps(this.context.getCatalog(), this.context.getSchema(), source.tableName, columnAlias, this.columnIndex, dataType, false, false, "This column ia automatically generated and maps to a constant.");
            
            addColumn(columnName, columnAlias, this.columns, this.rows, row);
          }
        }
      }
    }
    this.columnIndex = 0;
    for (ColumnInfo columnInfo : source.columns)
    {
      String previousColumn = ColumnIndex.unqualify(columnInfo.table);
      if ((!this.addedColumns.contains(previousColumn.toUpperCase())) && 
        (!previousColumn.equals("*")) && 
        (!this.addedColumns.contains(columnInfo.table.toUpperCase()))) {
        throw new SqlException(400, "Column \"" + columnInfo.table + "\" doesn't exist.");
      }
    }
  }
  
  /**
   * Copies each schema row using the requested attributes as upper-case keys. COLUMN_NAME is
   * always put, and the other attributes only when the row has a value.
   */
  private void buildRowsFromList(List<SchemaRow> tableDoc)
    throws DataException
  {
    this.rows = new ArrayList();
    if (tableDoc.size() < 1) {
      return;
    }
    for (int i = 0; i < this.columns.length; i++) {
      this.columns[i] = this.columns[i].toUpperCase();
    }
    for (SchemaRow row : tableDoc)
    {
      Hashtable<String, String> tableRow = new Hashtable();
      for (String sColumn : this.columns) {
        if (sColumn.equalsIgnoreCase("COLUMN_NAME"))
        {
          tableRow.put(sColumn.toUpperCase(), row.getValue(sColumn));
        }
        else
        {
          String value = row.getValue(sColumn);
          if (value != null) {
            tableRow.put(sColumn.toUpperCase(), value);
          }
        }
      }
      this.rows.add(tableRow);
    }
  }
  
  /**
   * COLUMN_NAME or ColumnName in the output takes columnName, the select-list name, rather than
   * the schema's own name. Other attributes are copied from the schema row when it has them, and
   * the alias is recorded once in upper case.
   */
  private void addColumn(String columnName, String columnAlias, String[] columns, List<Hashtable> rows, SchemaRow row)
    throws DataException
  {
    if (!this.addedColumns.contains(columnAlias.toUpperCase())) {
      this.addedColumns.add(columnAlias.toUpperCase());
    }
    Hashtable<String, String> tableRow = new Hashtable();
    for (String sColumn : columns) {
      if ((sColumn.equalsIgnoreCase("COLUMN_NAME")) || (sColumn.equalsIgnoreCase("ColumnName")))
      {
        tableRow.put(sColumn, columnName);
      }
      else if (row.getValue(sColumn) != null)
      {
        tableRow.put(sColumn, row.getValue(sColumn));
      }
    }
    rows.add(tableRow);
    
    this.columnIndex += 1;
  }
  
  /**
   * Returns the alias of the first name that matches without regard to case, or the input
   * unchanged. After an Orders.* expansion, Total gives ORDERS.TOTAL.
   */
  protected String resolveAlias(String column)
  {
    for (int i = 0; i < this.columnNames.size(); i++) {
      if (this.columnNames.get(i).equalsIgnoreCase(column)) {
        return this.columnAliases.get(i);
      }
    }
    return column;
  }
}
