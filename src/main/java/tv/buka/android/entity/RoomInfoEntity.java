/*
 * Room and user details that can be written to an Android Parcel and rebuilt from one, with public
 * fields and int code constants for role, room type and join verification. writeToParcel and the
 * Parcel constructor form one fixed sequence that must match field for field. RoomLoginInfoEntity
 * extends it by calling both and appending its own data after them. CREATOR turns a parcel back
 * into an instance through that constructor.
 */
package tv.buka.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教室内用信息
 */

public class RoomInfoEntity implements Parcelable {

    public int user_area;
    public String user_nickname;
    public int user_identity;
    public String room_sdk_id;
    public String room_alias;
    public long room_create_time;
    public String room_description;
    public int user_room_max_user_num;
    public String phone_num;
    public String room_name;
    public int role;  // 1 自己房间  2 别人房间
    public int room_id;
    public int user_id;
    public String user_birthday;
    public int user_sex;
    public int room_encryption;
    public String user_avatar_url;
    public int room_type;

    public int room_like_num;
    public String room_img_url;
    public String room_ban_json;
    public String teacher_nickame;
    /**
     * Included in the parcel like every other field, so its value survives a round trip.
     */
    public boolean isSelect;
    public String room_password;
    /**
     * 用户在教室里的身份
     */
    public static final int ROOM_ROLE_MY = 1;
    public static final int ROOM_ROLE_OTHER = 2;

    /**
     * 教室类型
     */
    public static final int ROOM_TYPE_INRERACTION = 1;
    public static final int ROOM_TYPE_PPT = 2;
    public static final int ROOM_TYPE_LIVE = 3;

    /**
     * 加入教室需要验证
     */
    public static final int ROOM_ENCRYPTION_VERIFICATION_NO = 0;
    public static final int ROOM_ENCRYPTION_VERIFICATION_PASSWORD = 1;
    public static final int ROOM_ENCRYPTION_VERIFICATION_WHITELIST = 2; // 自定义
    public static final int ROOM_ENCRYPTION_VERIFICATION_CALLBACK = 3;


    @Override
    public String toString() {
        // Prints every field in declaration order, with string fields in single quotes.
        return "RoomInfoEntity{" +
                "user_area=" + user_area +
                ", user_nickname='" + user_nickname + '\'' +
                ", user_identity=" + user_identity +
                ", room_sdk_id='" + room_sdk_id + '\'' +
                ", room_alias='" + room_alias + '\'' +
                ", room_create_time=" + room_create_time +
                ", room_description='" + room_description + '\'' +
                ", user_room_max_user_num=" + user_room_max_user_num +
                ", phone_num='" + phone_num + '\'' +
                ", room_name='" + room_name + '\'' +
                ", role=" + role +
                ", room_id=" + room_id +
                ", user_id=" + user_id +
                ", user_birthday='" + user_birthday + '\'' +
                ", user_sex=" + user_sex +
                ", room_encryption=" + room_encryption +
                ", user_avatar_url='" + user_avatar_url + '\'' +
                ", room_type=" + room_type +
                ", room_like_num=" + room_like_num +
                ", room_img_url='" + room_img_url + '\'' +
                ", room_ban_json='" + room_ban_json + '\'' +
                ", teacher_nickame='" + teacher_nickame + '\'' +
                ", isSelect=" + isSelect +
                ", room_password='" + room_password + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no special contents such as file descriptors are flattened here.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the parcel format, and the constructor must read the same types
        // in the same order. For example, adding a field after room_name needs a matching write
        // here and a read at the same spot there, or every later read is shifted.
        dest.writeInt(this.user_area);
        dest.writeString(this.user_nickname);
        dest.writeInt(this.user_identity);
        dest.writeString(this.room_sdk_id);
        dest.writeString(this.room_alias);
        dest.writeLong(this.room_create_time);
        dest.writeString(this.room_description);
        dest.writeInt(this.user_room_max_user_num);
        dest.writeString(this.phone_num);
        dest.writeString(this.room_name);
        dest.writeInt(this.role);
        dest.writeInt(this.room_id);
        dest.writeInt(this.user_id);
        dest.writeString(this.user_birthday);
        dest.writeInt(this.user_sex);
        dest.writeInt(this.room_encryption);
        dest.writeString(this.user_avatar_url);
        dest.writeInt(this.room_type);
        dest.writeInt(this.room_like_num);
        dest.writeString(this.room_img_url);
        dest.writeString(this.room_ban_json);
        dest.writeString(this.teacher_nickame);
        // One byte, 1 for true and 0 for false; the reader treats any nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        // Last value of the base record; RoomLoginInfoEntity writes its extra data right after
        // this.
        dest.writeString(this.room_password);
    }

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public RoomInfoEntity() {
    }

    /**
     * Protected so a subclass can call super(in) to consume the base fields and then keep reading
     * from the same position.
     */
    protected RoomInfoEntity(Parcel in) {
        this.user_area = in.readInt();
        this.user_nickname = in.readString();
        this.user_identity = in.readInt();
        this.room_sdk_id = in.readString();
        this.room_alias = in.readString();
        this.room_create_time = in.readLong();
        this.room_description = in.readString();
        this.user_room_max_user_num = in.readInt();
        this.phone_num = in.readString();
        this.room_name = in.readString();
        this.role = in.readInt();
        this.room_id = in.readInt();
        this.user_id = in.readInt();
        this.user_birthday = in.readString();
        this.user_sex = in.readInt();
        this.room_encryption = in.readInt();
        this.user_avatar_url = in.readString();
        this.room_type = in.readInt();
        this.room_like_num = in.readInt();
        this.room_img_url = in.readString();
        this.room_ban_json = in.readString();
        this.teacher_nickame = in.readString();
        this.isSelect = in.readByte() != 0;
        this.room_password = in.readString();
    }

    /**
     * The static creator Android looks up by field name to rebuild instances; its methods only
     * delegate to the constructor or allocate an empty array.
     */
    public static final Parcelable.Creator<RoomInfoEntity> CREATOR = new Parcelable.Creator<RoomInfoEntity>() {
        @Override
        public RoomInfoEntity createFromParcel(Parcel source) {
            return new RoomInfoEntity(source);
        }

        @Override
        public RoomInfoEntity[] newArray(int size) {
            return new RoomInfoEntity[size];
        }
    };
}
