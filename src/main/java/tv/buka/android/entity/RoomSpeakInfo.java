package tv.buka.android.entity;

/**
 * Room speaking state; live is kept as a plain int.
 */
public class RoomSpeakInfo {

    public int live;
    public boolean room_speak;  // true禁言  false 不禁言

}
