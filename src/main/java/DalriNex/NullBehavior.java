/*
 * Parses a comma-separated list of null-handling mode names into one int of OR-ed bit flags, using
 * one byte each for read, update and insert behavior. parseNull and parseEmpty differ only in the
 * defaults they fill into groups left unset. Both reject a group that holds two modes. The getters
 * turn each byte back into its mode name through the reverse table.
 */
package DalriNex;

import java.util.Hashtable;

// Flags hold the read mode in bits 16-23, the update mode in bits 8-15 and the insert mode in bits 0-7.
class NullBehavior
{
    public static final String UpdateToNull = "UPDATETONULL";
    public static final String UpdateToEmpty = "UPDATETOEMPTY";
    public static final String IgnoreInUpdate = "IGNOREINUPDATE";
    public static final String InsertAsNull = "INSERTASNULL";
    public static final String InsertAsEmpty = "INSERTASEMPTY";
    public static final String IgnoreInInsert = "IGNOREININSERT";
    public static final String ReadAsNull = "READASNULL";
    public static final String ReadAsEmpty = "READASEMPTY";
    private static final Hashtable<String, Integer> modeByName;
    private static final Hashtable<Integer, String> nameByMode;
    public static final NullBehavior NULL_DEFAULT;
    public static final NullBehavior EMPTY_DEFAULT;
    int flags;
    
    private NullBehavior(final int flags) {
        this.flags = flags;
    }
    
    public static NullBehavior parseEmpty(final String src) throws Exception {
        // The defaults array is ordered read, update, insert, matching the order of the checks in
        // parse.
        return (src != null && src.length() > 0) ? parse(src, new int[] { NullBehavior.modeByName.get("READASEMPTY"), NullBehavior.modeByName.get("UPDATETOEMPTY"), NullBehavior.modeByName.get("INSERTASEMPTY") }) : NullBehavior.EMPTY_DEFAULT;
    }
    
    public static NullBehavior parseNull(final String src) throws Exception {
        return (src != null && src.length() > 0) ? parse(src, new int[] { NullBehavior.modeByName.get("READASNULL"), NullBehavior.modeByName.get("UPDATETONULL"), NullBehavior.modeByName.get("INSERTASNULL") }) : NullBehavior.NULL_DEFAULT;
    }
    
    private static NullBehavior parse(final String src, final int[] def) throws Exception {
        final NullBehavior nb = new NullBehavior(0);
        nb.parseModes(src);
        int mode = nb.readMode();
        if (mode == 0) {
            final NullBehavior nullBehavior = nb;
            // Example: parseNull("ReadAsEmpty") sets 131072, then fills in 256 and 1 for the empty
            // groups, giving 131329, whose update name is UPDATETONULL.
            nullBehavior.flags |= def[0];
        }
        else if (bitCount(mode) > 1) {
            throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are ReadAsNull and ReadAsEmpty.", new Object[0]);
        }
        mode = nb.updateMode();
        if (mode == 0) {
            final NullBehavior nullBehavior2 = nb;
            nullBehavior2.flags |= def[1];
        }
        else if (bitCount(mode) > 1) {
            throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are UpdateToNull, UpdateToEmpty, and IgnoreInUpdate.", new Object[0]);
        }
        mode = nb.insertMode();
        if (mode == 0) {
            final NullBehavior nullBehavior3 = nb;
            nullBehavior3.flags |= def[2];
        }
        else if (bitCount(mode) > 1) {
            throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are InsertAsNull, InsertAsEmpty, and IgnoreInInsert.", new Object[0]);
        }
        return nb;
    }
    
    /**
     * Counts set bits by clearing the lowest one on each pass: 3 takes two passes, 4 takes one.
     */
    private static int bitCount(int i) {
        int count = 0;
        while (i != 0) {
            ++count;
            i &= i - 1;
        }
        return count;
    }
    
    public void parseModes(final String src) throws Exception {
        final String[] modes = StringUtil.splitChar(src, true, ',');
        for (final String m : modes) {
            this.addMode(m);
        }
    }
    
    private void addMode(final String mode) throws Exception {
        // Names match regardless of case; one unknown name aborts the whole parse.
        final String key = mode.toUpperCase();
        if (!NullBehavior.modeByName.containsKey(key)) {
            throw ErrorFactory.create("ConnectionException", "Unknown mode encountered: [{0}]", new Object[] { mode });
        }
        this.flags |= (int)NullBehavior.modeByName.get(key);
    }
    
    private int readMode() {
        // Shifted down to 0-255 for counting; the name getters mask without shifting instead,
        // because the nameByMode keys are unshifted flag values.
        return this.flags >> 16 & 0xFF;
    }
    
    private int updateMode() {
        return this.flags >> 8 & 0xFF;
    }
    
    private int insertMode() {
        return this.flags & 0xFF;
    }
    
    public String getReadName() {
        // Returns null when the read byte holds no bit or several bits; parse never leaves that
        // state, but a later parseModes call can.
        return NullBehavior.nameByMode.get(this.flags & 0xFF0000);
    }
    
    public String getUpdateName() {
        return NullBehavior.nameByMode.get(this.flags & 0xFF00);
    }
    
    public String getInsertName() {
        return NullBehavior.nameByMode.get(this.flags & 0xFF);
    }
    
    static {
        modeByName = new Hashtable<String, Integer>();
        nameByMode = new Hashtable<Integer, String>();
        NullBehavior.modeByName.put("READASNULL", 65536);
        NullBehavior.modeByName.put("READASEMPTY", 131072);
        NullBehavior.modeByName.put("UPDATETONULL", 256);
        NullBehavior.modeByName.put("UPDATETOEMPTY", 512);
        NullBehavior.modeByName.put("IGNOREINUPDATE", 1024);
        NullBehavior.modeByName.put("INSERTASNULL", 1);
        NullBehavior.modeByName.put("INSERTASEMPTY", 2);
        NullBehavior.modeByName.put("IGNOREININSERT", 4);
        NullBehavior.nameByMode.put(65536, "READASNULL");
        NullBehavior.nameByMode.put(131072, "READASEMPTY");
        NullBehavior.nameByMode.put(256, "UPDATETONULL");
        NullBehavior.nameByMode.put(512, "UPDATETOEMPTY");
        NullBehavior.nameByMode.put(1024, "IGNOREINUPDATE");
        NullBehavior.nameByMode.put(1, "INSERTASNULL");
        NullBehavior.nameByMode.put(2, "INSERTASEMPTY");
        NullBehavior.nameByMode.put(4, "IGNOREININSERT");
        // 65793 is 65536+256+1, the three NULL modes, and 131586 is 131072+512+2, the three EMPTY
        // modes; both are shared instances returned for null or empty input.
        NULL_DEFAULT = new NullBehavior(65793);
        EMPTY_DEFAULT = new NullBehavior(131586);
    }
}
