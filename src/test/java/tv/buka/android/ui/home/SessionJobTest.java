/*
 * Tests the home screen's session handling with Robolectric. The first test logs in, disconnects
 * the signalling as a new process would be, and builds MainActivity from a plain intent. It then
 * checks that the screen reconnects, and that it logs out when the same user id connects
 * elsewhere. The second test checks that a first back press shows a toast and does not finish the
 * screen. The controller is kept in a field so that the @After method can destroy any home screen
 * a test left alive.
 */
package tv.buka.android.ui.home;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.SignalServer;
import standin.StandIns;
import tv.buka.android.Screens;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's session: resuming a stored login, being logged out from elsewhere, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // A screen that is already destroyed is skipped, so the controller never destroys it a
        // second time.
        if (main != null && !main.get().isDestroyed()) {
            main.destroy();
        }
    }

    @Test
    public void storedLoginReconnectsAsItsUserAndALoginElsewhereLogsOut() throws Exception {
        String phone = Screens.newPhone();
        int id = StandIns.app().addUser(phone, "secret1", "Sam").user_id;
        Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "secret1");
        // A new process keeps the preferences but starts with the signalling not connected.
        BukaSDKManager.getConnectManager().disconnect();

        // The intent carries no login extras, so the home screen must resume from what the login
        // stored in the preferences.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity home = main.get();
        Screens.await(() -> BukaSDKManager.getConnectManager().isConnect());
        // This drains every intent the home screen has started so far, so the later
        // getNextStartedActivity returns the one started by the logout.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home tab's permission request
        }

        // The same account subscribes from elsewhere: only a session of this user id is pushed off.
        try (SignalServer.Client elsewhere = StandIns.signal().client(String.valueOf(id))) {
            // The wait runs inside the try, so the other client stays connected while the screen
            // reacts and is closed only afterwards.
            Screens.await(home::isFinishing);
        }
        assertEquals("您的账号在其他终端登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // SPUtil.get returns true as its default, so reading false proves that isLogin was written
        // as false.
        assertEquals(false, SPUtil.get(home, "isLogin", true));
        // The logout also drops the signalling connection that was awaited at the start.
        assertFalse(BukaSDKManager.getConnectManager().isConnect());
    }

    @Test
    public void firstBackOnHomeAsksForASecond() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Sue");
        Intent next = Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "secret1");
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity home = main.get();
        // Both the down and the up event are dispatched, as in a real key press, and Screens.idle
        // runs the posted work before the toast is read.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }
}
