/*
 * Declares fifteen callbacks an implementer receives: start and end, a total size, notices, debug
 * text, errors and faults that carry a numeric code and a message, and several record shapes with
 * strings, numbers, byte data and boolean flag arrays. The interface itself fixes no call order,
 * and every method must be implemented.
 */
package DalriNex;

public interface MessageListener2
{
	void onNotice(String xmlType, int text, String xml);

	void onDebug(int text, String xml);

	void onError(int sqlErrCode, String sqlErrStr);

	void onStart();

	void onFault(int sqlErrCode, String sqlErrStr);

	void onGroup(int text, String xml);

	void onRecord(String label1, String label2, String labelA, String labelB, int num1, String labelC, String labelD, String labelE, String labelF, String labelG);

	void onEntry(String label1, String label2, String labelH, int num, String labelJ);

	void onFlagList(String label1, String stringA, boolean[] metaList);

	void onFlagEntry(String label1, String label2, String label3, String label4, boolean[] flags);

	void onEnd();

	void onSize(int totalSize);

	void onTableRow(int certain_id, String org_id, String prod_opc, String label_date, String PVgroup, String[] measurement, String value_orig, long orig_date_tick, boolean[] flags);

	void onBlock(int position, String stringA, String stringB, long offset, int size, byte[] data, boolean[] flags);

	void onToggle(int metaList, String stringA, String stringB, boolean flag);
}
