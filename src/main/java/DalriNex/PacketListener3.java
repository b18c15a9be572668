/*
 * Callback for warning messages and for row records with their table names.
 */
package DalriNex;

public interface PacketListener3 {
    void onWarning(String str);

    void onRecord(byte[] outRow, String schema, String table, String originalTable, boolean[] blankRow);
}
