package tv.buka.android.entity;

/**
 * Roll-call rpc (1030) payload: the roll call id.
 */
public class QianDaoInfo {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
