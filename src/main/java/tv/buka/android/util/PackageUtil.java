/*
 * Static helpers for checking digit-only text and 11-digit mobile numbers, reading a device id,
 * converting dp, checking network state and formatting times.
 */
package tv.buka.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Input checks, device id, network state and time helpers.
 */
public class PackageUtil {

    public static boolean isNumeric(String str) {
        // The whole string must be one or more digits, so null, "" and "12a" all give false.
        return str != null && str.matches("\\d+");
    }

    public static boolean isMobileNO(String mobile) {
        // The whole string must be 11 digits: a 1, then a digit from 3 to 9, then nine more
        // digits, so a 10- or 12-digit string fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * The device id sent with every request; falls back to ANDROID_ID and never returns null.
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no permission or no phone (API 29+ refuses it to apps)
        }
        // Any exception and an empty id both end up at ANDROID_ID.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static int dip2px(Context context, float dpValue) {
        return UIUtil.dip2px(context, dpValue);
    }

    public static boolean isNetWorkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String transitionTime(String pattern, long millis) {
        // Makes a new formatter on each call because SimpleDateFormat is not safe to share between
        // threads; an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
