/*
 * Robolectric checks of the login screen. The first test resolves the manifest's launch intent and
 * confirms that App is the application class, that BukaSDKManager already holds a connect manager,
 * and that the launcher opens LoginActivity with its phone and password fields shown. The second
 * types only a password and expects the dialog text for an empty phone.
 */
package tv.buka.android.ui.login;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.base.App;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void appStartsFromItsManifestToTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertNotNull(BukaSDKManager.getConnectManager());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Building from the launch Intent, not a bare setupActivity, gives the screen exactly what
        // the launcher would send.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(screen.findViewById(R.id.tv_phone).isShown());
        assertTrue(screen.findViewById(R.id.tv_pwd).isShown());
        assertTrue(Screens.text(screen).contains(screen.getString(R.string.loginRegister)));
    }

    @Test
    public void emptyPhoneGetsItsDialog() {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        Screens.type(screen, R.id.tv_pwd, "123456");
        Screens.click(screen, R.id.btn_login);
        assertTrue(Screens.text(screen).contains("手机号不能为空"));
    }
}
