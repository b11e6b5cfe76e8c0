/*
 * Starts the Buka signalling SDK as the process comes up, then saves values for later screens in
 * shared preferences: a flag that the media SDK was set up, the app's version code, the OS release
 * and a device id. Tinker hands its launch arguments to this delegate and calls onCreate, where
 * init has to run before start.
 */
package tv.buka.android.base;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.tinker.entry.DefaultApplicationLike;

import tv.buka.android.util.ConstantUtil;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKVersion;

/**
 * Tinker's delegate for App: starts the signalling SDK and stores the device values the room screen reads.
 */
public class ApplicationLike extends DefaultApplicationLike {

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        // No organisation cipher ships with this tree, so none is passed.
        BukaSDK.init("", app, BukaSDKVersion.BukaSDKVersion3);
        BukaSDK.start();
        // Written only after start returns, so a reader that sees true knows both SDK calls have
        // run.
        SPUtil.put(app, ConstantUtil.INIT_BUKA_MEDIA, true);
        // Stays 0 when the package lookup fails, so VERSION_CODE is then stored as "0" rather than
        // left unset.
        int versionCode = 0;
        try {
            versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SPUtil.put(app, ConstantUtil.VERSION_CODE, String.valueOf(versionCode));
        SPUtil.put(app, ConstantUtil.OS, "Android " + Build.VERSION.RELEASE);
        SPUtil.put(app, ConstantUtil.DEVICE, PackageUtil.getIMEI(app));
    }
}
