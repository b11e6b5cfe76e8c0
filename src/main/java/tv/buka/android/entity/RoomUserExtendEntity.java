/*
 * Holds user, session and client details for a room, all set through one ten-argument constructor
 * and then read or changed through plain getters and setters. toString prints every field.
 */
package tv.buka.android.entity;

public class RoomUserExtendEntity {

    /**
     * user_id is a String here while role and sdk are ints, so ids taken from the int user_id of
     * AddRoomResp need converting.
     */
    private String user_id;

    private int role;

    private String user_nickname;

    private String login_id;

    /**
     * Typed Object, so any value is accepted; callers must cast to use it, and toString prints it
     * through its own toString.
     */
    private Object privilege;

    private String session_token;

    private String version_code;

    private String os;

    private int sdk;

    private String device;

    /**
     * The only constructor, with no no-argument form, so every instance needs all ten values.
     * Parameters are positional and seven are Strings, so swapping e.g. user_id and login_id still
     * compiles but stores each in the wrong field.
     */
    public RoomUserExtendEntity(String user_id,
                                int role,
                                String user_nickname,
                                String login_id,
                                Object privilege,
                                String session_token,
                                String version_code,
                                String os,
                                int sdk,
                                String device) {
        this.user_id = user_id;
        this.role = role;
        this.user_nickname = user_nickname;
        this.login_id = login_id;
        this.privilege = privilege;
        this.session_token = session_token;
        this.version_code = version_code;
        this.os = os;
        this.sdk = sdk;
        this.device = device;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public Object getPrivilege() {
        return privilege;
    }

    public void setPrivilege(Object privilege) {
        this.privilege = privilege;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public int getSdk() {
        return sdk;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Quotes the String fields, prints role and sdk raw, and prints privilege through its own
     * toString, or null when it is null.
     */
    @Override
    public String toString() {
        return "RoomUserExtendEntity{" +
                "user_id='" + user_id + '\'' +
                ", role=" + role +
                ", user_nickname='" + user_nickname + '\'' +
                ", login_id='" + login_id + '\'' +
                ", privilege=" + privilege +
                ", session_token='" + session_token + '\'' +
                ", version_code='" + version_code + '\'' +
                ", os='" + os + '\'' +
                ", sdk=" + sdk +
                ", device='" + device + '\'' +
                '}';
    }
}
