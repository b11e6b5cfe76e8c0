package tv.buka.android.base;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * Tinker starts the app through this class and loads the delegate by its class name, so renaming
 * or moving ApplicationLike breaks startup.
 */
public class App extends TinkerApplication {


    public App() {
        super(7, "tv.buka.android.base.ApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
