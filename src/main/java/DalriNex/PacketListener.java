/*
 * Callbacks a packet source raises for warnings, notices, received data, info, failure and
 * completion.
 */
package DalriNex;

public interface PacketListener {
    void onWarning(int seq, String warning);
    void onNotice(String source, int seq, String msg);
    void onData(byte[] data, boolean reset);
    void onInfo(int seq, String msg);
    void onFailure(int code, String msg);
    void onComplete();
}
