/*
 * Callbacks with one method per event kind: server info, level, message, notice, login, password,
 * code and payload details. Each method returns nothing.
 */
package BelraNia;

public interface EventListener
{
    void onServerInfo(String dbVersion, int serverId, String serverName);
	
    void onLevel(int level);

    void onMessage(int platformId, String message);

    void onNotice(int platformId, String message);

    void onLogin(byte[] dbVersion, String user, String password, String database, boolean[] flags);

    void onPassword(String password);

    void onCode(int err9);

    void onPayload(int payloadId, long contentTypeId, int byteSize);
}
