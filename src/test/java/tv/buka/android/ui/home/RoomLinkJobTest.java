/*
 * link builds a view intent with the given query, checks that the manifest's filter routes it to
 * MainActivity, and builds MainActivity from it. Each test then follows the first screen started:
 * the room screen, either directly or after a password dialog; the room entered with the link's
 * own account; or the login screen when nobody has logged in.
 */
package tv.buka.android.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;
import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.manager.secret.BaseConnectManager;

import static tv.buka.android.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Room links (ACTION_VIEW with ?room_id=) opened in the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomLinkJobTest {

    @Test
    public void openRoomLinkEntersDirectlyAndPasswordRoomLinkAsksFirst() throws Exception {
        String phone = Screens.newPhone();
        // The viewer logs in first; both rooms belong to Ann.
        login(phone);
        int other = StandIns.app().addUser(Screens.newPhone(), "secret1", "Ann").user_id;
        AppServer.Room open = StandIns.app().addRoom(other, "Open", 1, 0, null);
        // The two rooms differ only in the fourth argument and the password, and that difference
        // decides direct entry versus the password prompt below.
        AppServer.Room locked = StandIns.app().addRoom(other, "Locked", 1, 1, "pw1234");

        MainActivity main = link("room_id=" + open.room_id);
        assertEquals(open.room_id, room(next(main)).room_id);
        assertTrue(main.isFinishing());

        MainActivity again = link("room_id=" + locked.room_id);
        // The prompt is awaited, and et_description tells the password dialog apart from any other
        // latest dialog.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_description) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.et_description)).setText("pw1234");
        // tv_certain submits the typed password, and the room screen then starts from again, the
        // second home screen.
        ask.findViewById(R.id.tv_certain).performClick();
        assertEquals(locked.room_id, room(next(again)).room_id);
    }

    @Test
    public void callbackRoomLinkLogsInWithTheLinksAccountAndConnectsAsIt() throws Exception {
        String phone = Screens.newPhone();
        int uid = login(phone);
        // Keeps the token that login stored, then logs the app out and drops the SDK connection,
        // so only the link's token and login_id can restore both.
        String token = (String) SPUtil.get(RuntimeEnvironment.getApplication(), "token", "");
        SPUtil.logout(RuntimeEnvironment.getApplication());
        BukaSDKManager.getConnectManager().disconnect();
        int other = StandIns.app().addUser(Screens.newPhone(), "secret1", "Ann").user_id;
        // Fourth argument 3 is the kind of room the list refuses with a toast, yet it is still
        // entered through this link.
        AppServer.Room trial = StandIns.app().addRoom(other, "Trial", 1, 3, null);

        MainActivity main = link("room_id=" + trial.room_id + "&token=" + token + "&login_id=" + uid + "&nickname=Bobby&role=2");
        RoomLoginInfoEntity entered = room(next(main));
        assertEquals(trial.room_id, entered.room_id);
        assertEquals(2, entered.role);
        assertEquals("Bobby", StandIns.app().user(uid).user_nickname);
        assertTrue(BukaSDKManager.getConnectManager().isConnect());
        Object subscribe = ((BaseConnectManager) BukaSDKManager.getConnectManager()).getSubscribe();
        // Serialized with Gson and read back as JSON, so use_id can be checked without knowing the
        // subscription's class; it must equal the link's login_id.
        assertEquals(String.valueOf(uid), new JSONObject(new Gson().toJson(subscribe)).getString("use_id"));
    }

    @Test
    public void linkOpenedWhileLoggedOutGoesToTheLoginScreen() throws Exception {
        // Called only to start StandIns; this test never logs in before the link arrives.
        Screens.newPhone();
        int other = StandIns.app().addUser(Screens.newPhone(), "secret1", "Ann").user_id;
        AppServer.Room open = StandIns.app().addRoom(other, "Open", 1, 0, null);
        MainActivity main = link("room_id=" + open.room_id);
        Intent next = next(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Logs the account in through the login screen; returns its user id. */
    private static int login(String phone) {
        // The returned user_id is what the callback link sends as login_id.
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        // Screens.login returns once the login screen starts its next activity, and that activity
        // is never built.
        Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "secret1");
        return uid;
    }

    /** The home screen started by a room link, as the system starts it for a tapped link. */
    private static MainActivity link(String query) {
        // Only the query varies; the scheme, host and path must fit the manifest's filter, so a
        // filter that stops routing such links to MainActivity fails the check below.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.classroom.example/room?" + query));
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), to.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, view).setup().get();
    }
}
