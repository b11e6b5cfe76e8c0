/*
 * Drives CreateRoomActivity from a logged-in home screen in its two modes. In create mode the form
 * is submitted with one more field each time and then followed into the room screen. In edit mode
 * it is opened from a row's swipe menu. Results are checked both in the intents and in the room
 * that StandIns.app() holds.
 */
package tv.buka.android.ui.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

import static tv.buka.android.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Creating a room from the home screen and editing one from the list's swipe menu. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomJobTest {

    @Test
    public void createdPasswordRoomIsListedAndEntered() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        MainActivity main = home(phone);
        // Awaited because the list loads asynchronously; the empty text confirms the list has
        // loaded before anything is created.
        Screens.await(() -> Screens.text(main).contains("暂无教室"));

        Screens.click(main, R.id.iv_create);
        // Home.next waits for the started intent and skips the list's permission request; the form
        // is then built from that intent.
        CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class, next(main)).setup().get();
        assertTrue(Screens.text(form).contains("创建互动教室"));
        // The name is checked before the password, so the second toast appears only once a name is
        // filled in.
        Screens.click(form, R.id.btn_finish);
        assertEquals("教室名称不能为空", ShadowToast.getTextOfLatestToast());
        Screens.type(form, R.id.et_name, "Maths");
        Screens.click(form, R.id.btn_finish);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        noScreenStarted(form);

        Screens.type(form, R.id.et_pwd, "pw1234");
        Screens.click(form, R.id.btn_finish);
        // Submitting a complete form starts the room screen itself, so creating a room also enters
        // it.
        Intent room = next(form);
        assertEquals(InteractionActivity.class.getName(), room.getComponent().getClassName());
        RoomLoginInfoEntity entered = room.getParcelableExtra("room_login_info");
        assertEquals("Maths", entered.room_name);
        assertEquals(1, entered.room_encryption);
        assertEquals(1, entered.role);
        assertTrue(form.isFinishing());
        // Fetched by the intent's room_id, so the owner and the stored password are checked on the
        // room that was entered.
        AppServer.Room made = StandIns.app().room(entered.room_id);
        assertEquals(uid, made.user_id);
        assertEquals("pw1234", made.password);
        // Awaited, since the home list behind the form shows the new room only some time later.
        Screens.await(() -> Screens.text(main).contains("Maths"));
    }

    @Test
    public void editOpensTheFormFilledInAndTheListShowsTheNewName() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        // Fourth argument 0 and no password; the form's switch1 must start unchecked for this
        // room.
        AppServer.Room old = StandIns.app().addRoom(uid, "Old name", 1, 0, null);
        MainActivity main = home(phone);
        RecyclerView list = main.findViewById(R.id.list);
        Screens.await(() -> Screens.text(main).contains("Old name"));

        menu(list, "Old name", "编辑");
        CreateRoomActivity form = Robolectric.buildActivity(CreateRoomActivity.class, next(main)).setup().get();
        // Editing reuses CreateRoomActivity, with a different title and the name field already
        // filled in.
        assertTrue(Screens.text(form).contains("编辑互动教室"));
        assertEquals("Old name", ((TextView) form.findViewById(R.id.et_name)).getText().toString());
        assertFalse(((Switch) form.findViewById(R.id.switch1)).isChecked());

        Screens.type(form, R.id.et_name, "New name");
        // Clicking the switch turns it on before the password is typed.
        form.findViewById(R.id.switch1).performClick();
        Screens.type(form, R.id.et_pwd, "pw1234");
        Screens.click(form, R.id.btn_finish);
        // The save is awaited through the form finishing, then checked in the stored room.
        Screens.await(form::isFinishing);
        assertEquals("New name", StandIns.app().room(old.room_id).room_name);
        assertEquals(1, StandIns.app().room(old.room_id).room_encryption);
        Screens.await(() -> Screens.text(main).contains("New name"));
        assertFalse(Screens.text(main).contains("Old name"));
    }
}
