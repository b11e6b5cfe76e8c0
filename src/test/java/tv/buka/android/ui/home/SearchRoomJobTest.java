/*
 * Drives the home screen's room search with Robolectric. A user is created through StandIns.app()
 * and the home screen is reached with home(phone). The search screen is then built from the intent
 * the home screen started, and text typed into its field leads to a lookup whose result row or
 * no-data view the tests check. The first test compares an exact ID with one that has a leading
 * zero and then enters a password room through its dialog. The second holds every IO-scheduled
 * request in a list so that it can choose the order in which answers arrive, and it restores the
 * scheduler in finally.
 */
package tv.buka.android.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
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

/** Finding a room by its ID from the home screen's search and entering it. */
@RunWith(RobolectricTestRunner.class)
public class SearchRoomJobTest {

    @Test
    public void typedIdFindsTheRoomAndAPasswordRoomIsEnteredWithItsPassword() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Tom");
        // The room belongs to a second user, so the result row must show the owner's nickname Ann
        // and not the searcher's.
        int other = StandIns.app().addUser(Screens.newPhone(), "secret1", "Ann").user_id;
        // The last argument is the room's password, which is later typed into the dialog that
        // appears when the result is tapped.
        AppServer.Room room = StandIns.app().addRoom(other, "Physics", 1, 1, "pw1234");
        MainActivity main = home(phone);

        Screens.click(main, R.id.iv_bar_right);
        // next(main) is the intent the home screen started after its right bar button was tapped,
        // so building the activity from it follows the real navigation.
        SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class, next(main)).setup().get();
        // The alias with a leading 0 is a different text, so the lookup must find nothing: the
        // no-data view shows and the result row stays hidden.
        Screens.type(search, R.id.et_search, "0" + room.room_alias);
        // The lookup answers asynchronously, so the test polls until the no-data view is shown
        // before it checks the result row.
        Screens.await(() -> search.findViewById(R.id.rl_nodata).isShown());
        assertFalse(search.findViewById(R.id.rl_result).isShown());

        Screens.type(search, R.id.et_search, room.room_alias);
        Screens.await(() -> search.findViewById(R.id.rl_result).isShown());
        assertFalse(search.findViewById(R.id.rl_nodata).isShown());
        // Screens.text joins the screen's texts one per line, so the owner and room name appear as
        // two consecutive lines.
        String shown = Screens.text(search);
        assertTrue(shown, shown.contains("Ann\nPhysics\n") && shown.contains("ID: " + room.room_alias) && shown.contains("互动"));

        Screens.click(search, R.id.rl_result);
        // Tapping a room that has a password opens a dialog, and the latest dialog is that prompt.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.et_description)).setText("pw1234");
        ask.findViewById(R.id.tv_certain).performClick();
        // next(search) is the intent the search screen started once the password was accepted.
        Intent entered = next(search);
        assertEquals(InteractionActivity.class.getName(), entered.getComponent().getClassName());
        // The room login info parcelled into the intent must carry the found room's id.
        assertEquals(room.room_id, ((RoomLoginInfoEntity) entered.getParcelableExtra("room_login_info")).room_id);
        assertTrue(search.isFinishing());
    }

    @Test
    public void aLateAnswerForAnEarlierTextDoesNotReplaceTheResultOfTheLastText() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        AppServer.Room room = StandIns.app().addRoom(uid, "Chemistry", 1, 0, null);
        MainActivity main = home(phone);
        // The wait ensures the home list's own loading has ended before the IO handler is swapped,
        // so the held list ends up containing only the search's requests.
        Screens.await(() -> Screens.text(main).contains("没有更多数据"));
        Screens.click(main, R.id.iv_bar_right);
        ActivityController<SearchRoomActivity> screen = Robolectric.buildActivity(SearchRoomActivity.class, next(main)).setup();
        SearchRoomActivity search = screen.get();

        // Each typed text's request is held, then the answers arrive last text first.
        List<Runnable> requests = new CopyOnWriteArrayList<>();
        // Schedulers.from wraps the list's add method as an Executor, so each IO task is stored
        // instead of run, and the test runs them later by index.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(requests::add));
        try {
            Screens.type(search, R.id.et_search, room.room_alias.substring(0, 4));
            Screens.type(search, R.id.et_search, room.room_alias);
            // Two typed texts give exactly two held requests: index 0 for the four-character
            // prefix and index 1 for the full alias.
            assertEquals(2, requests.size());
            // The answer for the last text is run first, and Screens.idle then delivers its result
            // on the main thread.
            requests.get(1).run();
            Screens.idle();
            assertTrue(search.findViewById(R.id.rl_result).isShown());
            // The earlier prefix's answer arrives late; the screen must keep the full alias's
            // result and must not switch to the no-data view.
            requests.get(0).run();
            Screens.idle();
            assertTrue(search.findViewById(R.id.rl_result).isShown());
            assertFalse(search.findViewById(R.id.rl_nodata).isShown());
            assertTrue(Screens.text(search).contains("Chemistry"));

            // The user types again and leaves before the answer: it reaches the screen no more.
            Screens.type(search, R.id.et_search, room.room_alias.substring(0, 5));
            // The screen is destroyed while the third request, at index 2, is still held.
            screen.pause().stop().destroy();
            requests.get(2).run();
            Screens.idle();
            // The no-data view stays GONE, so the answer that comes after destroy does not change
            // the screen.
            assertEquals(View.GONE, search.findViewById(R.id.rl_nodata).getVisibility());
        } finally {
            // Resetting the handler to null gives later tests the default IO scheduler again.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }
}
