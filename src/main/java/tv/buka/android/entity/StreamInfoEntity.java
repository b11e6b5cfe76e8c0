package tv.buka.android.entity;

/**
 * A published stream: its room, publisher, audio and video ids and content type (3 = teacher's second stream).
 */
public class StreamInfoEntity {

    private String room_id;
    private String user_id;
    private long aid;
    private long vid;
    private int content_type;

    public StreamInfoEntity(String room_id, String user_id, long aid, long vid, int content_type) {
        this.room_id = room_id;
        this.user_id = user_id;
        this.aid = aid;
        this.vid = vid;
        this.content_type = content_type;
    }

    public long getAid() {
        return aid;
    }

    public long getVid() {
        return vid;
    }

    public int getContent_type() {
        return content_type;
    }
}
