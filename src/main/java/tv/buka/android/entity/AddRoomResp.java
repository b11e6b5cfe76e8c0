/*
 * Serializable holder for a room record, exposing each field through a getter and setter pair with
 * no logic of its own. Field names copy the snake_case keys of the sample in the class comment, so
 * they line up one to one with that data.
 */
package tv.buka.android.entity;

import java.io.Serializable;
import java.util.List;

public class AddRoomResp implements Serializable {

    /**
     * user_id : 9
     * room_id : 5
     * room_alias : 测试
     * room_sign_json : [{"ban_type":0,"ban_reason":"11","ban_action":["200","210"]},{"ban_type":1,"ban_reason":"22","ban_action":["202","211"]},{"ban_type":2,"ban_reason":"22","ban_action":["401","402","403","404"]},{"ban_type":3,"ban_reason":"22","ban_action":["405","406","407"]},{"ban_type":4,"ban_reason":"22","ban_action":["409","410","411"]},{"ban_type":5,"ban_reason":"22","ban_action":["208","212","213"]},{"ban_type":8,"ban_reason":"22","ban_action":["500","501"]}]
     * room_screen_type : 1
     * room_like_num : 0
     * room_create_time : 1493263515
     * room_name : sendToRoom
     * room_type : 2
     * room_encryption : 0
     * room_role_encryption : []
     */

    private int user_id;
    private int room_id;
    private String room_alias;
    private int room_like_num;
    private long room_create_time;
    private String room_name;
    /**
     * Plain int; nothing here checks it against the room type constants declared in
     * RoomInfoEntity.
     */
    private int room_type;
    private int room_screen_type;
    /**
     * Kept as a String even though the sample shows an array of objects, so any structure inside
     * has to be parsed by whoever reads it.
     */
    private String room_sign_json;
    private int room_encryption;

    /**
     * Fixed explicitly so serialized instances stay readable after compatible field changes;
     * changing it makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -1716123515820703387L;

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public long getRoom_create_time() {
        return room_create_time;
    }

    public void setRoom_create_time(long room_create_time) {
        this.room_create_time = room_create_time;
    }

    public int getRoom_like_num() {
        return room_like_num;
    }

    public void setRoom_like_num(int room_like_num) {
        this.room_like_num = room_like_num;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getRoom_alias() {
        return room_alias;
    }

    public void setRoom_alias(String room_alias) {
        this.room_alias = room_alias;
    }

    public int getRoom_screen_type() {
        return room_screen_type;
    }

    public void setRoom_screen_type(int room_screen_type) {
        this.room_screen_type = room_screen_type;
    }

    public String getRoom_sign_json() {
        return room_sign_json;
    }

    public void setRoom_sign_json(String room_sign_json) {
        this.room_sign_json = room_sign_json;
    }

    public int getRoom_encryption() {
        return room_encryption;
    }

    public void setRoom_encryption(int room_encryption) {
        this.room_encryption = room_encryption;
    }


    public int getRoom_type() {
        return room_type;
    }

    public void setRoom_type(int room_type) {
        this.room_type = room_type;
    }

    /**
     * The element type is a wildcard, so callers can only read elements as Object; the sample
     * shows it empty.
     */
    public List<?> getRoom_role_encryption() {
        return room_role_encryption;
    }

    public void setRoom_role_encryption(List<?> room_role_encryption) {
        this.room_role_encryption = room_role_encryption;
    }

    /**
     * Declared after the accessors, but it is instance state like the fields above, so Java
     * serialization writes it too.
     */
    private List<?> room_role_encryption;
}
