/*
 * Splits delimited text into a Vector of rows, each a Vector of String, once at construction. A
 * per-character scanner is used when both delimiter and newline are single characters, and a
 * suffix-matching scanner otherwise; both pad short rows with null up to the widest row. Column
 * names come from the first row, or are generated as c1, c2 and so on, and are lowercased and made
 * unique. readRows works on a fresh Vector of the rows, keeping any header row in front, and
 * applies filters, a multi-key bubble sort, column selection and then offset and limit. Callers
 * fill the filter, sort key and column selection Vectors through their getters before reading.
 */
package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

public class CsvParser
{
	public static final String COMMA_TYPE = "comma";
	public static final String TAB_TYPE = "tab";
	public static final String CSV_TYPE = "CSV";

	private static final char QUOTE_CHAR = '\"';
	private static final String QUOTE_STRING = "\"";

	public static final String COMMA_DELIM = ",";
	public static final String TAB_DELIM = "\t";
	
	/**
	 * Not final, so it can be reassigned, but its value is read only when a parser is constructed
	 * without an explicit newline.
	 */
	public static String LINE_SEPARATOR = System.getProperty("line.separator");

	public static final String COLUMN_PREFIX = "c";
    
	private String delimiter = COMMA_DELIM;
	private String newline = LINE_SEPARATOR;
	private String source;
	private Vector headers;
	private Vector rows;
	private Vector filters = new Vector();
	private Vector columnSelection = new Vector();
	private Vector sortKeys = new Vector();
	
	private boolean hasHeader = true;
	
	// getters
	public Vector getHeaders() { return this.headers; }
	public String getSource() { return this.source; }
	public Vector getRows() { return this.rows; }
	public Vector getFilters() { return this.filters; }
	public Vector getColumnSelection() { return this.columnSelection; }
	public void setColumnSelection(Vector value) {this.columnSelection = value; };	
	public Vector getSortKeys() { return this.sortKeys; }
	public boolean hasData() { return rows.size()>0; }
	public String getDelimiter() { return this.delimiter; }
	public void setDelimiter(String value) { this.delimiter = value; }
	public boolean hasHeaderRow() { return this.hasHeader; }
	/**
	 * The header count is 0 or 1 and is used as the index of the first data row throughout
	 * readRows.
	 */
	public int getHeaderRowCount() { return hasHeader ? 1 : 0; }

	public CsvParser(String source, String delim, boolean useFirstRowAsHeader)
	{
		this(source, delim, LINE_SEPARATOR, useFirstRowAsHeader);
	}
	
	public CsvParser(String csv, String delim, String newline, boolean useFirstRowAsHeader)
	{
		this.delimiter = delim;
		this.newline = newline;
		this.source = csv;
		this.hasHeader = useFirstRowAsHeader;
		
        // single character delimiters are scanned character by character
        if (this.delimiter.length() == 1 && this.newline.length()==1)
        	rows = splitCharDelimited(csv, this.delimiter.charAt(0), this.newline.charAt(0));
        else // multi-character delimiters
        	rows = splitStringDelimited(csv, this.delimiter, this.newline);

		// Runs after rows are split and after hasHeader is assigned, because makeUniqueHeaders
		// reads both; blank input leaves rows and headers empty.
		this.headers = makeUniqueHeaders(rows);
	}
    
	/**
	 * Returns header names rather than data: the names of the selected columns in selection order,
	 * or the full header Vector when no selection is set.
	 */
	public Vector getSelectedRows()
	{
		Vector result = new Vector();
		
		if (this.columnSelection.size() > 0)
		{
			for (int i=0;i<this.columnSelection.size();i++)
				result.add(headers.get(CsvUtil.toInt(columnSelection.get(i))));
			
			return result;
		}
		
		return headers;
	}
	
    public Vector readAll()  
        throws DataException
    {
    		return readRows(0, -1);
    }
    
    /**
     * startIndex counts data rows from 0 and rowCount -1 means no limit; null is returned when
     * there is no data, when startIndex is negative or not below the data row count, or when
     * rowCount is below -1. Example: one header and five data rows with readRows(2, 2) gives the
     * header followed by the third and fourth data rows.
     */
    public Vector readRows(int startIndex, int rowCount)
    	throws DataException
    {
		if (!hasData())
			return null;
		
		Vector roll = new Vector(); // output rows
		// One table is shared by every filter match and sort comparison within this call.
		Hashtable masterTable = new Hashtable();
		
		// Filters
		if (filters.size() > 0)
		{			
			if (hasHeaderRow())
			{
				// Header rows are copied ahead of the filtered rows without being tested.
				for (int i = 0; i < getHeaderRowCount(); i++)
					roll.add(rows.get(i));
			}
			
			for (int i = getHeaderRowCount(); i < rows.size(); i++) // skip headers if any
			{
				Vector tempRoll = (Vector)rows.get(i);

				boolean pass = true;
				// all filters required to return a record
				for (int f=0;f<filters.size();f++)
				{
					FilterCriterion fr = (FilterCriterion)filters.get(f);
					// Every filter must pass; the first failing filter stops testing that row.
					pass = fr.matches2((String)tempRoll.get(fr.getColumnIndex()), masterTable);
					if (!pass)
						break;
				}

				if (pass)
					roll.add(tempRoll);
			}
		}
		else
		{ //return all
			roll.addAll(rows);
		}

		// multikey bubble sort
		if (roll.size() > getHeaderRowCount() + 1 && sortKeys.size() > 0)
		{
			// Sorting runs only with at least two data rows; because j stays above i and i starts
			// at the header count, the header row never moves.
			int count = roll.size();
			for (int i=getHeaderRowCount(); i <= count - 1 - getHeaderRowCount(); i++)
			{
				for (int j=count - 1; j > i; j--)
				{
					for (int h=0;h<sortKeys.size();h++)
					{
						SortKey sk = (SortKey)sortKeys.get(h);

						int rv = CsvUtil.compareValues(
							(String)((Vector)roll.get(j)).get(sk.getColumnIndex()),
							(String)((Vector)roll.get(j-1)).get(sk.getColumnIndex()), masterTable);

						// A tie on this key falls through to the next key; the first key that
						// differs decides the order and ends the comparison for this pair.
						if (rv==0)
						{
							continue;
						}
						else
						{
							// switch rows
							if ((sk.isAscending() && rv < 0) || (!sk.isAscending() && rv > 0 ))
							{
								// Swaps the adjacent pair when the lower row should come first,
								// comparing values through CsvUtil.compareValues.
								Vector temp = (Vector)roll.get(j);
								roll.setElementAt(roll.get(j - 1), j); // copy lower one up
								roll.setElementAt(temp, j-1); // copy upper one down
							}
							break; // continue outer loop
						}
					}
				}
			}
		}

		// SELECT
		if (roll.size() > getHeaderRowCount() && columnSelection.size() > 0)
		{
			// loop rows
			for (int i=0;i<roll.size();i++)
			{
				// Selection also reshapes the header row, since the loop starts at 0; each row
				// becomes a new Vector, so the Vectors held in rows keep all their columns.
				Vector tempRoll = new Vector();
				// loop columns
				for (int k=0;k < columnSelection.size();k++)
					tempRoll.add(((Vector)roll.get(i)).get(CsvUtil.toInt(columnSelection.get(k))));

				roll.setElementAt(tempRoll, i);
			}
		}

		// LIMIT & OFFSET
		if (startIndex != 0)
		{
			// Example: with five data rows, startIndex 5 returns null while startIndex 4 keeps
			// only the last data row.
			if (startIndex < 0 || startIndex >= roll.size() - getHeaderRowCount())
				return null;//send no records back 
			else
			{ //offset the records
				// Repeatedly removing the element just after the header drops the first startIndex
				// data rows.
				for (int i = getHeaderRowCount(); i < getHeaderRowCount() + startIndex ; i++) 
					roll.removeElementAt(getHeaderRowCount());//each time remove the first record after header
			}
		}
		// Trims data rows from the end until rowCount remain; rowCount 0 leaves only the header
		// row.
		if (rowCount > -1 && rowCount<roll.size() - getHeaderRowCount())
		{
			//remove the remaining records
			while (rowCount < roll.size() - getHeaderRowCount()) 
				roll.removeElementAt(roll.size() - 1);
		}
		else if (rowCount < -1)
		{
			// invalid row count
			return null;
		}			

		return roll;
	}
    
	public int indexOfColumn(String column)
		throws DataException
	{
		// Lowercased to match the header names, which makeUniqueHeaders stores in lower case.
		if (column != null) column = column.toLowerCase();
		
		CsvUtil.checkColumn(column, headers);
		
		return headers.indexOf(column);
	}

    /**
     * The column count comes from the first row, which padding has made as wide as any other. A
     * repeated name gets the number of earlier occurrences as a suffix: headers A, a, A become a,
     * a1, a2. Blank header cells are named from their one-based position, such as c3.
     */
    private Vector makeUniqueHeaders(Vector rows)
	{
    	if (rows.size() > 0)
    	{
			Vector headers = new Vector();
			Hashtable table = new Hashtable();

			String temp;
			int count = 0;
			while (count < ((Vector)rows.get(0)).size())
			{
				if (hasHeaderRow())
				{
					// With a header row, the header count is 1, so this reads row 0.
					temp = (String)((Vector)rows.get(getHeaderRowCount()-1)).get(count);
					if (CsvUtil.isBlank(temp))
					{
						temp = COLUMN_PREFIX + (count + 1);
					}
				}
				else
					temp = COLUMN_PREFIX + (count + 1);

				temp = temp.toLowerCase();

				if (table.containsKey(temp))
				{
					headers.add(temp + table.get(temp));
					table.put(temp, new Integer(CsvUtil.toInt(table.get(temp)) + 1));
				}
				else
				{
					headers.add(temp);
					table.put(temp, new Integer(1));
				}

				count++;
			}

			return headers;
    	}
		
		return new Vector();
	}
   
    /**
     * Works on the suffix of the growing token, so multi-character column and row delimiters are
     * matched as they are completed. Quote handling is tested first, then the column delimiter,
     * then the row delimiter. A quote toggles quoted mode and is dropped, and inside quotes a
     * doubled quote yields one literal quote. Delimiters inside quotes stay in the token.
     */
    private static Vector splitStringDelimited(String value, String columnDelimiter, String rowDelimiter) 
    {
    	Vector set = new Vector();
    	
		if (CsvUtil.isBlank(value))
			return set;
    	
		Vector query = new Vector();
        
        StringBuffer token = new StringBuffer();
                
        boolean inQuotes = false;
        int continuous = -1;
        
		// length in case of multi char quotes (look at startsWith and endsWith)
		int quoteSize = CsvParser.QUOTE_STRING.length();
		int newlineSize = rowDelimiter.length();
		int columnSize = columnDelimiter.length();
		
		// make sure the last row is terminated
		if (!value.endsWith(rowDelimiter))
			value += rowDelimiter;
		
        for (int i = 0; i < value.length(); i++)
        {
        	char currentChar = value.charAt(i);
        	token.append(currentChar);
        	
			if (token.length() >= quoteSize && CsvParser.QUOTE_STRING.equals(token.substring(token.length() - quoteSize, token.length())))
			{  // consume quotes for the token
				// Example: the input "a""b" gives a"b, since the first quote of the pair stays in
				// the token and the second is skipped.
				if (inQuotes && value.length() >= i + 1 + quoteSize && CsvParser.QUOTE_STRING.equals(value.substring(i+1, i+1+quoteSize)))
				{
					i += quoteSize; // skip the escaped quote
				}
				else
				{
					token.delete(token.length() - quoteSize, token.length());
					inQuotes = !inQuotes;
				}
			}
			else if (!inQuotes && token.length() >= columnSize && columnDelimiter.equals(token.substring(token.length() - columnSize, token.length())))
			{  // add to list
				token.delete(token.length() - columnSize, token.length()); // clear out the column delim				
				query.add(token.toString());
				token.setLength(0);
			}
			else if (!inQuotes && token.length() >= newlineSize && rowDelimiter.equals(token.substring(token.length() - newlineSize, token.length()))) 
			{
				// add last of token
				token.delete(token.length() - newlineSize, token.length()); 
				query.add(token.toString());
				set.add(query);
				// Tracks the widest row seen; it also serves as the capacity of the next row
				// Vector and as the padding target below.
				continuous = Math.max(continuous, query.size());
				query = new Vector(continuous);
				token.setLength(0);
			}
        }
        
        for (int i=0;i<set.size();i++)
        {
        	Vector roll = (Vector)set.get(i);
        	
        	// Short rows are padded with null rather than empty strings, so readers of a cell must
        	// allow for null.
        	while (roll.size() < continuous)
        		roll.add(null);
        }
        
		return set;
    }
    
    /**
     * Applies the same quoting and padding rules as splitStringDelimited, but compares single
     * characters, so quotes are never kept unless doubled inside a quoted section.
     */
    private static Vector splitCharDelimited(String value, char columnDelimiter, char rowDelimiter)
    {
    	Vector set = new Vector();
    	
        if (CsvUtil.isBlank(value))
        	return set;
    	
        Vector query = new Vector();
        
        StringBuffer token = new StringBuffer();
                
        boolean inQuotes = false;
        int continuous = -1;
		
		// make sure the last row is terminated
		if (!value.endsWith(""+rowDelimiter))
			value += rowDelimiter;
		
		char currentChar;
        
        for (int i = 0; i < value.length(); i++)
        {
        	currentChar = value.charAt(i);
        	
        	if (currentChar == QUOTE_CHAR)
        	{ 
				// The length test keeps charAt(i+1) within bounds when a quote is the last
				// character.
				if (inQuotes && value.length() >= i + 2 && QUOTE_CHAR == value.charAt(i+1))
				{
					i++; // skip the escaped quote
					token.append(currentChar);
				}
				else
					inQuotes = !inQuotes;
			}
			else if (!inQuotes && currentChar == columnDelimiter)
			{  // add to list
				query.add(token.toString());
				token.setLength(0);
			}
			else if (!inQuotes && currentChar == rowDelimiter) 
			{
				query.add(token.toString());
				set.add(query);
				continuous = Math.max(continuous, query.size());
				query = new Vector(continuous);
				token.setLength(0);
			}
        	else
        		token.append(currentChar);
        }
        
        for (int i = 0; i < set.size(); i++)
        {
        	Vector roll = (Vector)set.get(i);
        	
        	while (roll.size() < continuous)
        		roll.add(null);
        }
        
        return set;
    }   
}
