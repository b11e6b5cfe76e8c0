/*
 * Forwards each broadcast it is registered for to one listener. It reports the connectivity state
 * read at that moment, not anything carried in the intent.
 */
package tv.buka.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.buka.android.util.PackageUtil;

/**
 * Tells its listener whether the network is up whenever connectivity changes.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private NetContentListener mNetContentListener;

    public void setNetContentListener(NetContentListener listener) {
        mNetContentListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, broadcasts are dropped; setting a new listener replaces the old
        // one.
        if (mNetContentListener != null) {
            mNetContentListener.netContent(PackageUtil.isNetWorkConnected(context));
        }
    }

    public interface NetContentListener {
        void netContent(boolean isOpenNet);
    }
}
