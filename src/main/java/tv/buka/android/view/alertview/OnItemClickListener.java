/*
 * Single-method callback receiving an untyped object and an integer position.
 */
package tv.buka.android.view.alertview;

public interface OnItemClickListener {

    void onItemClick(Object o, int position);

}
