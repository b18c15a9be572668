/*
 * Callback interface with two methods: one for plain messages and one for packets that carry many
 * fields and raw bytes.
 */
package DalriNex;

public interface ProtocolListener2 {
    void onMessage(int code, String message);

    void onPacket(int code, String name, int type, String text, String value, String detail, String extra, boolean enabled, byte[] data, String info, int size);
}
