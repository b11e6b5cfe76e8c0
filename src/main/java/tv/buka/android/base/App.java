/*
 * Boots the app through the Tinker loader, which runs the delegate class named by the string
 * argument.
 */
package tv.buka.android.base;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class App extends TinkerApplication {


    public App() {
        super(ShareConstants.TINKER_ENABLE_ALL, "tv.buka.android.base.ApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
