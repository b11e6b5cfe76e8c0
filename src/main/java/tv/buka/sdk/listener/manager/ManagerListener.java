/*
 * Generic contract for registering and unregistering listeners of type T.
 */
package tv.buka.sdk.listener.manager;

public interface ManagerListener<T> {
    void addListener(T listener);

    void removeListener(T listener);
}
