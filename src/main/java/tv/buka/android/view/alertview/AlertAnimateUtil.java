/*
 * Maps a dialog gravity to its enter or exit animation resource: bottom gravity slides, center
 * gravity fades.
 */
package tv.buka.android.view.alertview;

import android.view.Gravity;

import tv.buka.android.R;

public class AlertAnimateUtil {

    private static final int INVALID = -1;

    /**
     * Any other gravity, such as TOP, yields INVALID (-1) rather than a resource id.
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            case Gravity.CENTER:
                return isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
        }
        return INVALID;
    }
}
