/*
 * Login flows run against the StandIns backend. Each test adds a fresh phone number through
 * StandIns.app() and drives LoginActivity with Screens.login. That call returns the next started
 * Intent, or null once the expected message appears instead. The tests then inspect that Intent,
 * the BukaSDKManager connection and the values SPUtil stored.
 */
package tv.buka.android.ui.login;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import tv.buka.android.Screens;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void knownAccountLogsInConnectsAndReachesHomeAgainAfterLoggingOut() throws Exception {
        String phone = Screens.newPhone();
        // The server-side user id is kept so the id stored locally after login can be compared
        // with it.
        int userId = StandIns.app().addUser(phone, "secret1", "Tom").user_id;

        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        Intent next = Screens.login(screen, phone, "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(BukaSDKManager.getConnectManager().isConnect());
        assertEquals(true, SPUtil.get(screen, "isLogin", false));
        assertEquals(userId, SPUtil.get(screen, "userId", 0));
        assertEquals("Tom", SPUtil.get(screen, "nickname", ""));
        // Only a difference from the typed password is asserted, so the plain text must not be
        // what is stored.
        assertNotEquals("secret1", SPUtil.get(screen, "password", ""));
        // The connect manager's session id must be known to StandIns.signal(), linking the local
        // connection to the signalling side.
        assertTrue(StandIns.signal().sessions().containsKey(BukaSDKManager.getConnectManager().getSession().getSession_id()));

        // Logging out and disconnecting first checks that login works again from the logged-out,
        // disconnected state.
        SPUtil.logout(screen);
        BukaSDKManager.getConnectManager().disconnect();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        next = Screens.login(again, phone, "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(BukaSDKManager.getConnectManager().isConnect());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Tom");
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        assertNull(Screens.login(screen, phone, "wrong99", "密码错误"));
        assertEquals(false, SPUtil.get(screen, "isLogin", false));
    }

    @Test
    public void noAnswerFromTheServerShowsItsToast() throws Exception {
        String phone = Screens.newPhone();
        // Stopping StandIns leaves the request unanswered; the finally block restarts it so later
        // tests still find it running.
        StandIns.stop();
        try {
            LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
            assertNull(Screens.login(screen, phone, "secret1", "登录失败，请重新登录"));
            assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIns.start();
        }
    }
}
