package tv.buka.android.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.ui.interaction.InteractionActivity;
import tv.buka.android.ui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a room from the home screen and editing one from the list's swipe menu. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomJobTest {

    @Test
    public void createdPasswordRoomIsListedAndEntered() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        MainActivity main = home(phone);
        Screens.await(() -> Screens.text(main).contains("暂无教室"));

        Screens.click(main, R.id.iv_create);
        CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class, next(main)).setup().get();
        assertTrue(Screens.text(form).contains("创建互动教室"));
        Screens.click(form, R.id.btn_finish);
        assertEquals("教室名称不能为空", ShadowToast.getTextOfLatestToast());
        Screens.type(form, R.id.et_name, "Maths");
        Screens.click(form, R.id.btn_finish);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        noScreenStarted(form);

        Screens.type(form, R.id.et_pwd, "pw1234");
        Screens.click(form, R.id.btn_finish);
        Intent room = next(form);
        assertEquals(InteractionActivity.class.getName(), room.getComponent().getClassName());
        RoomLoginInfoEntity entered = room.getParcelableExtra("room_login_info");
        assertEquals("Maths", entered.room_name);
        assertEquals(1, entered.room_encryption);
        assertEquals(1, entered.role);
        assertTrue(form.isFinishing());
        AppServer.Room made = StandIns.app().room(entered.room_id);
        assertEquals(uid, made.user_id);
        assertEquals("pw1234", made.password);
        Screens.await(() -> Screens.text(main).contains("Maths"));
    }

    @Test
    public void editOpensTheFormFilledInAndTheListShowsTheNewName() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        AppServer.Room old = StandIns.app().addRoom(uid, "Old name", 1, 0, null);
        MainActivity main = home(phone);
        RecyclerView list = main.findViewById(R.id.list);
        Screens.await(() -> Screens.text(main).contains("Old name"));

        menu(list, "Old name", "编辑");
        CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class, next(main)).setup().get();
        assertTrue(Screens.text(form).contains("编辑互动教室"));
        assertEquals("Old name", ((TextView) form.findViewById(R.id.et_name)).getText().toString());
        assertFalse(((Switch) form.findViewById(R.id.switch1)).isChecked());

        Screens.type(form, R.id.et_name, "New name");
        form.findViewById(R.id.switch1).performClick();
        Screens.type(form, R.id.et_pwd, "pw1234");
        Screens.click(form, R.id.btn_finish);
        Screens.await(form::isFinishing);
        assertEquals("New name", StandIns.app().room(old.room_id).room_name);
        assertEquals(1, StandIns.app().room(old.room_id).room_encryption);
        Screens.await(() -> Screens.text(main).contains("New name"));
        assertFalse(Screens.text(main).contains("Old name"));
    }

    private static MainActivity home(String phone) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent next = Screens.login(login, phone, "secret1");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private static void noScreenStarted(Activity screen) {
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) assertEquals(PERMISSIONS, i.getAction());
    }

    /** The next activity the app starts, waited for; the list's permission request is passed over. */
    private static Intent next(Activity screen) {
        final Intent[] next = new Intent[1];
        Screens.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
                && !PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** Swipes the list row showing the text to the left and taps the item of the menu it opens. */
    private static void menu(RecyclerView list, String rowText, String menuItem) {
        View item = null;
        for (int i = 0; i < list.getChildCount() && item == null; i++) {
            if (find(list.getChildAt(i), rowText) != null) item = list.getChildAt(i);
        }
        float x = list.getWidth() * 0.9f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        View v = find(item, menuItem);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
