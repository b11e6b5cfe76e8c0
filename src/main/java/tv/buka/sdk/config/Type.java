/*
 * Single-character message type codes. SignalJNI compares the type parsed from each incoming
 * packet with the S2C codes to pick a listener; the C2S codes 'S' and 'T' have no case in that
 * receiving switch.
 */
package tv.buka.sdk.config;

public class Type {

    public static final char V3_S2C_SESSION = 'R'; // 下发会话
    public static final char V3_S2C_USER_IN = 'a'; // 用户加入房间
    public static final char V3_S2C_SESSION_OFF = 'b'; // 下线通知
    public static final char V3_S2C_USER_NUM = 'c'; // 房间人数
    public static final char V3_S2C_USER_UPDATE = 'd'; // 用户信息变更
    public static final char V3_S2C_USER_OUT = 'e'; // 用户退出房间
    public static final char V3_S2C_CHAT_RECEIVE = 'f'; // 下发聊天消息
    public static final char V3_S2C_USER_DISCONNECT = 'g'; // 用户掉线
    public static final char V3_S2C_RPC_RECEIVE = 'h'; // 广播/单播
    public static final char V3_S2C_STATUS_ADD = 'i'; // 创建data
    public static final char V3_S2C_STATUS_DELETE = 'p'; // 删除data
    public static final char V3_S2C_STATUS_UPDATE = 'q'; // 更新data
    public static final char V3_C2S_RPC_BROADCAST = 'S'; // 广播
    public static final char V3_C2S_RPC_UNICAST = 'T'; // 单播
    /**
     * Handled by seeding the packet sequence check without its empty-sequence error log.
     */
    public static final char V3_S2C_USER_PACKAGE_INDEX = '`'; // 下发最新消息包ID

}
