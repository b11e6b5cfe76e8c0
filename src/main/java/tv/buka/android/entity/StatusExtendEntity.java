package tv.buka.android.entity;

/**
 * Extend of a "stream" status; both fields hold JSON text (StreamInfoEntity, RoomUserExtendEntity).
 */
public class StatusExtendEntity {

    private String stream_info;
    private String user_extend;

    public StatusExtendEntity(String stream_info, String user_extend) {
        this.stream_info = stream_info;
        this.user_extend = user_extend;
    }

    public String getStream_info() {
        return stream_info;
    }

    public String getUser_extend() {
        return user_extend;
    }
}
