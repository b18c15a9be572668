/*
 * Callback interface with five notifications that a caller implements to receive keyed data,
 * flagged data, plain messages, codes and named items.
 */
package DalriNex;

public abstract interface CallbackHandler2
{
	public abstract void onKeyedData(byte[] data, String key, String cid, String cid2, int keyType, int flags);

	public abstract void onFlaggedData(byte[] comments, String cid, String cid2, String prevId, boolean ttl);

	public abstract void onMessage(String string);

	public abstract void onCode(int type, String code);

	public abstract void onNamedItem(String string, int attrIdx, String name, int attrCount);	
}
