// Stand-in for the GeekBean Android helper library (not on Maven Central): device facts.
package com.geekbean.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class GB_DeviceUtils {

    /**
     * The Android id, or else a random id kept in the app's preferences, so it stays the same.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (GB_StringUtils.isNotBlank(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("gb_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getOperatingSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
