/*
 * Most tests place an account and its rooms through StandIns.app(), log in to the home screen and
 * drive its list as a user would, awaiting answers that arrive asynchronously. The private helpers
 * read row texts, tell lock icons apart by resource id and perform a pull-down gesture. The
 * scheduler test captures io work so it can release it after the screen is destroyed.
 */
package tv.buka.android.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import standin.AppServer;
import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.util.SPUtil;

import static tv.buka.android.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's own room list: pages, refresh, empty and offline views, entering and deleting rooms. */
@RunWith(RobolectricTestRunner.class)
public class RoomListJobTest {

    @Test
    public void ownRoomsPageInUntilAShortPageAndPullToRefreshReloads() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        // With PAGE_SIZE p, the rooms arrive as a full page of p and then a short page of 2, which
        // ends paging.
        int rooms = AppServer.PAGE_SIZE + 2;
        AppServer.Room last = null;
        // Only Room rooms-1 gets 1 as its fourth argument. All rooms share pw1234, so the lock
        // icons checked below follow that argument, not the password.
        for (int i = 1; i <= rooms; i++) last = StandIns.app().addRoom(uid, "Room " + i, 1, i == rooms - 1 ? 1 : 0, "pw1234");
        MainActivity main = home(phone);
        RecyclerView list = main.findViewById(R.id.list);
        // Rooms come newest first: Room rooms is on the first page, and Room 1 appears only after
        // paging.
        Screens.await(() -> Screens.text(main).contains("Room " + rooms));
        View top = row(list, "Room " + rooms);
        assertEquals("Tom", text(top, R.id.tv_name));
        assertEquals("ID: " + last.room_alias, text(top, R.id.tv_time));
        assertEquals("互动", text(top, R.id.tv_type));
        assertEquals(R.drawable.jiama_false, lock(top));
        assertEquals(R.drawable.jiama_true, lock(row(list, "Room " + (rooms - 1))));

        // Each pass scrolls to the current last item, whose position grows as pages arrive, until
        // the end text shows.
        Screens.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.text(main).contains("没有更多数据");
        });
        // Every room plus one footer row: p + 2 rooms give p + 3 items.
        assertEquals(rooms + 1, list.getAdapter().getItemCount());
        // The newline that Screens.text appends after each text rules out matches such as Room 10.
        assertTrue(Screens.text(main).contains("Room 1\n"));

        StandIns.app().addRoom(uid, "Room new", 1, 0, null);
        // Back at the top, so the drag starts with the first row in view.
        list.scrollToPosition(0);
        Screens.idle();
        pull(main.findViewById(R.id.swipeLayout));
        Screens.await(() -> Screens.text(main).contains("Room new"));
        // The refresh keeps only the first page again: p of the p + 3 rooms, plus the footer.
        assertEquals(AppServer.PAGE_SIZE + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsNoNetworkAndItsRetryLoadsTheListShownEmpty() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Tom");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Login happens while online; the network is cut only for the home screen.
        Intent next = Screens.login(login, phone, "secret1");
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo now returns null, which is the offline case; the saved value is put
        // back before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(Screens.text(main).contains("网络未连接，点击重试"));
        assertFalse(main.findViewById(R.id.list).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // tv_again retries now that a network is back; the account has no rooms, so the empty text
        // follows.
        Screens.click(main, R.id.tv_again);
        Screens.await(() -> Screens.text(main).contains("暂无教室"));
        assertFalse(Screens.text(main).contains("网络未连接"));
    }

    @Test
    public void openRoomsEnterDirectlyPasswordRoomsAskTrialRoomsAreRefused() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        int other = StandIns.app().addUser(Screens.newPhone(), "secret1", "Ann").user_id;
        StandIns.app().addRoom(uid, "Open", 1, 0, null);
        StandIns.app().addRoom(uid, "Trial", 1, 3, null);
        AppServer.Room locked = StandIns.app().addRoom(other, "Locked", 1, 1, "pw1234");
        // Locked belongs to Ann. This membership with role 2 puts it in Tom's list, and the
        // entered room carries that role.
        locked.members.put(uid, 2);
        MainActivity main = home(phone);
        RecyclerView list = main.findViewById(R.id.list);
        Screens.await(() -> Screens.text(main).contains("Open"));

        row(list, "Trial").performClick();
        assertEquals("房间类型不支持", ShadowToast.getTextOfLatestToast());

        row(list, "Open").performClick();
        assertEquals("Open", room(next(main)).room_name);

        row(list, "Locked").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming with an empty field is refused with a toast right away.
        ask.findViewById(R.id.tv_certain).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((TextView) ask.findViewById(R.id.et_description)).setText("wrong1");
        ask.findViewById(R.id.tv_certain).performClick();
        // The wrong-password error is awaited and read from the window's views, not from a toast,
        // and no room screen may start.
        Screens.await(() -> Screens.text(main).contains("教室密码错误"));
        noScreenStarted(main);
        clickText(main.getWindow().getDecorView(), "确定");

        row(list, "Locked").performClick();
        ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.et_description)).setText("pw1234");
        ask.findViewById(R.id.tv_certain).performClick();
        RoomLoginInfoEntity entered = room(next(main));
        assertEquals(locked.room_id, entered.room_id);
        assertEquals(2, entered.role);
    }

    @Test
    public void deleteAsksFirstCancelKeepsTheRoomConfirmRemovesIt() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        StandIns.app().addRoom(uid, "Keep", 1, 0, null);
        AppServer.Room gone = StandIns.app().addRoom(uid, "Gone", 1, 0, null);
        MainActivity main = home(phone);
        RecyclerView list = main.findViewById(R.id.list);
        Screens.await(() -> Screens.text(main).contains("Gone"));

        // The delete menu item first shows a confirmation in the window and deletes nothing yet.
        menu(list, "Gone", "删除");
        assertTrue(Screens.text(main).contains("教室删除后不可恢复，\n你确定要删除此教室吗？"));
        clickText(main.getWindow().getDecorView(), "取消");
        assertFalse(Screens.text(main).contains("你确定要删除此教室吗"));
        assertFalse(StandIns.app().room(gone.room_id).deleted);

        menu(list, "Gone", "删除");
        clickText(main.getWindow().getDecorView(), "确定");
        // Awaited because the row disappears only after the delete answer; the stored flag and the
        // other room are checked afterwards.
        Screens.await(() -> !Screens.text(main).contains("Gone"));
        assertTrue(StandIns.app().room(gone.room_id).deleted);
        assertTrue(Screens.text(main).contains("Keep"));
    }

    @Test
    public void aRowCreatedAfterTheLastPageStillOpensItsEditMenu() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        for (int i = 1; i <= 7; i++) StandIns.app().addRoom(uid, "Oak Room " + i, 1, 0, null);
        MainActivity main = home(phone);
        RecyclerView list = main.findViewById(R.id.list);
        // Row views are kept by reference, so a recycled view rebound to another room still counts
        // as seen.
        Set<View> before = Collections.newSetFromMap(new IdentityHashMap<>());
        Screens.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) before.add(list.getChildAt(i));
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.text(main).contains("没有更多数据");
        });
        // Back at the top, the list may lay out rows with views it had not shown before.
        list.scrollToPosition(0);
        Screens.idle();
        String name = null;
        for (int i = 0; i < list.getChildCount() && name == null; i++) {
            View created = list.getChildAt(i);
            // Takes the first unseen view that has a tv_content field and reads its room name.
            if (!before.contains(created) && created.findViewById(R.id.tv_content) != null) name = text(created, R.id.tv_content);
        }
        assertTrue("no row was created after the last page", name != null);

        // The edit menu on that new row must start CreateRoomActivity, with the room's name in
        // roomName.
        menu(list, name, "编辑");
        Intent edit = next(main);
        assertEquals(CreateRoomActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(name, edit.getStringExtra("roomName"));
    }

    @Test
    public void tappingTheLoadingFooterWhileMorePagesMayComeEntersNoRoom() throws Exception {
        String phone = Screens.newPhone();
        int uid = StandIns.app().addUser(phone, "secret1", "Tom").user_id;
        // p + 1 rooms: the first page is full, so more pages may follow and the loading footer
        // stays.
        for (int i = 1; i <= AppServer.PAGE_SIZE + 1; i++) StandIns.app().addRoom(uid, "Room " + i, 1, 0, null);
        MainActivity main = home(phone);
        RecyclerView list = main.findViewById(R.id.list);
        Screens.await(() -> Screens.text(main).contains("Room " + (AppServer.PAGE_SIZE + 1)));
        // With StandIns stopped, the next-page load ends in a toast; finally starts them again for
        // later tests.
        StandIns.stop();
        try {
            Screens.await(() -> {
                // Position p is the footer, just after the first page's rows at positions 0 to p -
                // 1.
                list.scrollToPosition(AppServer.PAGE_SIZE);
                return ShadowToast.getTextOfLatestToast() != null;
            });
            // row climbs from the footer's text to its clickable view, and tapping it must start
            // no screen.
            row(list, "加载中...").performClick();
            Screens.idle();
            noScreenStarted(main);
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void homeStartStoresTheSchedulersMediaServerMap() throws Exception {
        Screens.newPhone();
        // Built directly, without logging in; media_server_map is awaited until it is no longer
        // empty.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Screens.await(() -> !"".equals(SPUtil.get(main, "media_server_map", "")));
        JSONObject map = new JSONObject((String) SPUtil.get(main, "media_server_map", ""));
        assertEquals(StandIns.BIND, map.getJSONArray("default").getString(0));
    }

    @Test
    public void aListAnswerArrivingAfterTheHomeScreenIsGoneTouchesItNoMore() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addRoom(StandIns.app().addUser(phone, "secret1", "Tom").user_id, "Late", 1, 0, null);
        Intent next = Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "secret1");
        List<Runnable> requests = new CopyOnWriteArrayList<>();
        // Schedulers.io() work is now only added to requests, so the list request can be run by
        // hand later.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(requests::add));
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            main.pause().stop().destroy();
            // Runs the held requests, then idles the looper so whatever they posted to the main
            // thread runs too.
            for (Runnable request : requests) request.run();
            Screens.idle();
        } finally {
            // Resets the handler even on failure, so later tests get the normal io scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        assertNull(ShadowToast.getLatestToast());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads, through its shadow, the drawable resource that iv_jiami was created from, so icons
     * compare as resource ids.
     */
    private static int lock(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_jiami)).getDrawable()).getCreatedFromResId();
    }

    /** Pulls the list down past the refresh distance and lets go. */
    private static void pull(View layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Example: starting a quarter of the way down, ten moves of 60 px each, 10 ms apart, reach
        // y + 600 at 100 ms, and the up event follows at 110 ms.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 4f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 600, 0));
        // On a device the spinner's settle animation ends in a drawn frame, which calls the spinner
        // view's onAnimationEnd; Robolectric draws no frames, so the test ends it.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so it is reached through reflection.
        end.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
            View child = ((ViewGroup) layout).getChildAt(i);
            if (child.getAnimation() != null) end.invoke(child);
        }
    }
}
