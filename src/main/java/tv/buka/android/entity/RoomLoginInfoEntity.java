/*
 * Extends the room record with a nested UserConfigInfo holding one server_group string, and keeps
 * both parcelable by appending the nested object after the base fields.
 */
package tv.buka.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomLoginInfoEntity extends RoomInfoEntity {

    public UserConfigInfo user_config_json;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then the nested object, matching the read order in the Parcel
        // constructor; a null user_config_json is written as a null marker and reads back as null.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user_config_json, flags);
    }


    public RoomLoginInfoEntity() {
    }

    protected RoomLoginInfoEntity(Parcel in) {
        super(in);
        // Uses UserConfigInfo's class loader so the nested class can be found when the parcel is
        // read back.
        this.user_config_json = in.readParcelable(UserConfigInfo.class.getClassLoader());
    }

    /**
     * Its own CREATOR, so a parcel written for this subclass is rebuilt as RoomLoginInfoEntity
     * rather than as the base class.
     */
    public static final Creator<RoomLoginInfoEntity> CREATOR
            = new Creator<RoomLoginInfoEntity>() {
        @Override
        public RoomLoginInfoEntity createFromParcel(Parcel source) {
            return new RoomLoginInfoEntity(source);
        }

        @Override
        public RoomLoginInfoEntity[] newArray(int size) {
            return new RoomLoginInfoEntity[size];
        }
    };


    public static class UserConfigInfo implements Parcelable {

        public String server_group;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.server_group);
        }

        public UserConfigInfo() {
        }

        protected UserConfigInfo(Parcel in) {
            this.server_group = in.readString();
        }

        public static final Creator<UserConfigInfo> CREATOR
                = new Creator<UserConfigInfo>() {
            @Override
            public UserConfigInfo createFromParcel(Parcel source) {
                return new UserConfigInfo(source);
            }

            @Override
            public UserConfigInfo[] newArray(int size) {
                return new UserConfigInfo[size];
            }
        };
    }
}
