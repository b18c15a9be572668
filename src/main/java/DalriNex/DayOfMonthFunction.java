/*
 * Turns a date string into its day of the month as decimal text, taking an optional input format.
 * Both evaluate forms end in one parse call, and any failure comes back as a DataException
 * carrying the registered function name.
 */
package DalriNex;

public class DayOfMonthFunction extends FunctionBase implements Function {
	public String getInfo() {
		return 
			"<rsb:info title='[rss:attr | " +  FunctionRegistry.nameOf(this) + "([inputformat])]' " 
		  +		"desc='Returns the day component, expressed as a value between 1 and 31, of the date represented by the attribute value.'>" //$NON-NLS-3$
		  +		"<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" //$NON-NLS-2$
		  +		"<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" //$NON-NLS-2$
		  +		"<output desc='The number representation of the day of the month.'/>" //$NON-NLS-1$
		  + "</rsb:info>"; //$NON-NLS-1$
	}
	
	@Override
	public String evaluate(String outval, String[] args) throws DataException {
		String result = "";
		
		try {
			String inputFormat = null;
			// With no arguments the format stays null and is passed on as such.
			if (args != null && args.length > 0)
				inputFormat = args[0];
			
			result = String.valueOf(StringUtil.parseDate(outval, DateUtil.now(), inputFormat).getDayOfMonth());
		} catch (Exception e) {
			throw new DataException(FunctionRegistry.nameOf(this), ExtensionException.describe(e));
		}
		
		return result;

	}
	
	public String evaluate(String[] args) throws DataException {
		// args[0] is the date and args[1] the optional format, and later entries are dropped; an
		// empty array throws ArrayIndexOutOfBoundsException here, outside the try block.
		return this.evaluate(args[0], args.length > 1 ? new String[] { args[1] } : new String[0]);
	}
}
