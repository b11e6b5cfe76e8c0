// Stand-in for the GeekBean Android helper library (not on Maven Central): library start-up.
package com.geekbean.android;

import android.content.Context;
import android.util.Log;

public class GB_GeekBeanStatic {
    /**
     * The helpers here need no set-up; this only logs that the library is ready.
     */
    public static void welcomeToGeekBean(String tag, Context context) {
        Log.d(tag, "GeekBean ready");
    }
}
