package tv.buka.android.entity;

/**
 * Permission rpc (4016/4017) payload: which user, and whether it is enabled (1) or not (0).
 */
public class RpcSreakInfo {

    private String userId;
    private int enabled;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
