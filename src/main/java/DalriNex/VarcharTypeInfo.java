/*
 * SQL type description for varchar columns: an empty prefix, the size in parentheses,
 * double-quoted names, and values formatted by ValueFormatter.
 */
package DalriNex;

class VarcharTypeInfo extends SqlTypeInfo {

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public String getTypeName(int size) {
        // getTypeName(255) gives varchar(255).
        return "varchar(" + size + ")";
    }

    @Override
    public String getQuoteFormat() {
        // Used as a format pattern, this turns id into "id" with the quotes.
        return "\"%s\"";
    }

    @Override
    public String formatValue(String name, String value) throws Exception {
        return ValueFormatter.format(name, value, this.getSettings());
    }

    @Override
    protected SqlTypeInfo newInstance() {
        return new VarcharTypeInfo();
    }
}
