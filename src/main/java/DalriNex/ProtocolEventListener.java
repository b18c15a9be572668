package DalriNex;

/**
 * Callbacks for protocol events. No method has a default body, so an implementer must supply every
 * one, even as an empty body.
 */
public interface ProtocolEventListener {
    
    void onDone();
    
    void onHandshake(
            String fullVersion, 
            String version, 
            String vendor2, 
            String flavor, 
            int major, 
            int minor, 
            int patch, 
            String sig, 
            int[] raw
            );
    
    void onMessage(String source, int code, String msg);
    
    void onLogin(
            String os, 
            int details, 
            int code, 
            String msg
            );
    
    void onError(int code, String msg);
    
    void onPacket(
            int type, 
            byte[] packet, 
            int sz, 
            int dbgFlags, 
            String hex, 
            String b64, 
            int bSz
            );
    
    void onInfo(int seq, String msg);
    
    void onDebug(int code, String msg);
    
}
