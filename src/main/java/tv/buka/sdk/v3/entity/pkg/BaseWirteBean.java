/*
 * Read-only pair of last_index and current_index strings, each exposed through its own getter.
 */
package tv.buka.sdk.v3.entity.pkg;

public class BaseWirteBean {
    private String last_index;
    private String current_index;

    public String getLast_index() {
        return last_index;
    }

    public String getCurrent_index() {
        return current_index;
    }
}
