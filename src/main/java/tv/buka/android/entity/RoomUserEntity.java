/*
 * Wraps an SDK User together with a cup count and eight boolean per-room flags. It is a plain
 * mutable holder with no logic of its own. The constructor sets only the user, and every other
 * field starts at 0 or false until its setter runs.
 */
package tv.buka.android.entity;

import tv.buka.sdk.entity.User;

public class RoomUserEntity {

    private User user;

    /**
     * 奖杯数量
     */
    private int cupCount;

    /**
     * 是否在黑板区举手
     */
    private boolean isHansUp;

    /**
     * 音频权限
     */
    private boolean audioStatus;

    /**
     * 视频权限
     */
    private boolean videoStatus;

    /**
     * Stored and returned only; no method here ties it to audioStatus or videoStatus.
     */
    private boolean grantStatus;

    /**
     * 老师是否禁言
     * 没禁言
     */
    private boolean allMuteStatus;

    /**
     * 老师是否重置摄像头
     */
    private boolean videoResetStatus;

    /**
     * 是否是失效用户
     */
    private boolean hasStream;

    /**
     * 融云禁言
     */
    private boolean allGagStatus;

    /**
     * Only user is set here; a null user is accepted, and toString then prints user=null.
     */
    public RoomUserEntity(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getCupCount() {
        return cupCount;
    }

    public void setCupCount(int cupCount) {
        this.cupCount = cupCount;
    }

    public boolean isHansUp() {
        return isHansUp;
    }

    public void setHansUp(boolean hansUp) {
        isHansUp = hansUp;
    }

    public boolean isAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        this.audioStatus = audioStatus;
    }

    public boolean isVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        this.videoStatus = videoStatus;
    }

    public boolean isGrantStatus() {
        return grantStatus;
    }

    public void setGrantStatus(boolean grantStatus) {
        this.grantStatus = grantStatus;
    }

    public boolean isAllMuteStatus() {
        return allMuteStatus;
    }

    /**
     * allMuteStatus and allGagStatus are separate flags; setting one never changes the other.
     */
    public void setAllMuteStatus(boolean allMuteStatus) {
        this.allMuteStatus = allMuteStatus;
    }

    public boolean isVideoResetStatus() {
        return videoResetStatus;
    }

    public void setVideoResetStatus(boolean videoResetStatus) {
        this.videoResetStatus = videoResetStatus;
    }

    public boolean isHasStream() {
        return hasStream;
    }

    /**
     * hasStream is only a stored boolean; nothing here derives it from the user.
     */
    public void setHasStream(boolean hasStream) {
        this.hasStream = hasStream;
    }

    public boolean isAllGagStatus() {
        return allGagStatus;
    }

    public void setAllGagStatus(boolean allGagStatus) {
        this.allGagStatus = allGagStatus;
    }

    /**
     * The user part comes from User's own toString, or null when user is null.
     */
    @Override
    public String toString() {
        return "RoomUserEntity{" +
                "user=" + user +
                ", cupCount=" + cupCount +
                ", isHansUp=" + isHansUp +
                ", audioStatus=" + audioStatus +
                ", videoStatus=" + videoStatus +
                ", grantStatus=" + grantStatus +
                ", allMuteStatus=" + allMuteStatus +
                ", videoResetStatus=" + videoResetStatus +
                ", hasStream=" + hasStream +
                '}';
    }
}
