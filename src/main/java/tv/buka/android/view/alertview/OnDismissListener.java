/*
 * Single-method callback receiving one untyped object, returning nothing.
 */
package tv.buka.android.view.alertview;

public interface OnDismissListener {

    void onDismiss(Object o);

}
