/*
 * Base for the SDK managers: keeps an ordered listener list that subclasses iterate to notify.
 */
package tv.buka.sdk.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a manager's listeners.
 */
public class Manager<T> {
    private List<T> listenerArr = new ArrayList<>();

    protected List<T> getListenerArr() {
        return listenerArr;
    }

    public void addListener(T listener) {
        // Null and already-registered listeners, compared with equals, are ignored, so a listener
        // is called once per event.
        if (listener != null && !listenerArr.contains(listener)) {
            listenerArr.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeListener(T listener) {
        listenerArr.remove(listener);
    }
}
