/*
 * A narrower sink for replies: status with affected rows, acks, errors, long-packet announcements,
 * closes and warnings.
 */
package DalriNex;

public interface ReplySink
{
	public void sendStatus(final String finalPayloadMessage, int affectedRows, final String lastInsertRowId);

	public void sendAck(int payloadId);

	public void sendErrorMessage(int errno, final String errmsg);

	public void sendLongPacket(int pending, long totalReplyPayloads, final int mincapacity);

	public void sendClose(int payloadId);

	public void sendWarning(int level, final String message);
}
