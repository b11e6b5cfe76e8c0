/*
 * Robolectric tests that drive the live classroom screen (InteractionActivity) against the
 * StandIns app and signal servers. Each test creates accounts and a room through StandIns.app(),
 * adds other members as signal clients through member(), and only then opens the screen with
 * enter(), which logs in, logs into the room and waits for the screen to settle. The tests act
 * through the screen's views and through the members' stream statuses, chat and RPC broadcasts.
 * They check the tile row, the chat list, the member popup, the SDK's static managers and the
 * bkrtc_impl engine's publish and play flags. A member must join before it streams or sends an
 * RPC, and hears() idles the main looper so the app keeps running while a member waits for a
 * frame.
 */
package tv.buka.android.ui.interaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bkrtc_sdk.bkrtc_impl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import standin.AppServer;
import standin.SignalServer;
import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.util.PackageUtil;
import tv.buka.android.util.SPUtil;
import tv.buka.android.view.loadingview.LoadingDialog;
import tv.buka.android.view.room.VideoView;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live classroom's jobs, run as a user runs them on the room screen against the stand-ins. The other members
 * are signalling clients that join, stream, chat and send RPCs as the teacher's or a student's app would.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomJobTest {

    /**
     * Source of audio and video ids for stream(); each call takes two consecutive values, so the
     * first stream made gets aid 1000001 and vid 1000002, and no two streams made through this
     * counter share an id.
     */
    private static final AtomicLong IDS = new AtomicLong(1_000_000);

    @Test
    public void teacherEntersPublishesTheCameraAndSeesOwnTile() throws Exception {
        AppServer.User me = user("Teacher");
        // The room's owner is the user who enters, so the screen runs as the teacher.
        AppServer.Room room = StandIns.app().addRoom(me.user_id, "Math", 1, 0, null);
        // Amy joins but never streams; she is only here to receive the app's own stream status.
        Member amy = member(room, "Amy", 2, 3);

        InteractionActivity screen = enter(me, room);
        // Only the own tile appears, because Amy has published nothing.
        Screens.await(() -> tiles(screen).size() == 1);
        assertEquals("[Teacher]", tiles(screen).toString());
        assertTrue(Screens.text(screen).contains("ID:" + room.room_alias));

        // Reads the user_extend the app joined with, keyed by its own session id, and checks it
        // carries the logged-in user's id, role 1 and nickname.
        JsonObject extend = JsonParser.parseString(StandIns.signal().members(room.room_sdk_id).get(mySession())).getAsJsonObject();
        assertEquals(String.valueOf(me.user_id), extend.get("user_id").getAsString());
        assertEquals(1, extend.get("role").getAsInt());
        assertEquals("Teacher", extend.get("user_nickname").getAsString());
        // The 'i' frame Amy hears that carries our session id is the app's stream status; the
        // engine must be publishing the aid and vid it announces.
        JsonObject info = streamInfo(status(amy, mySession()));
        assertTrue(bkrtc_impl.GetInstance().AveIsPublish(info.get("aid").getAsLong(), info.get("vid").getAsLong()));
    }

    @Test
    public void studentSeesOthersStreamsAsTilesTeacherFirstAndTheTeachersSecondStreamInTheBoardsPlace() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        Member amy = member(room, "Amy", 2, 3);
        // Amy publishes before Bob enters, so her tile is there from the start.
        String amyStream = stream(amy, 1);

        InteractionActivity screen = enter(me, room);
        Screens.await(() -> tiles(screen).size() == 1);
        assertEquals("[Amy]", tiles(screen).toString());
        // The teacher joins and streams only after Bob is in, yet his tile is put ahead of Amy's.
        Member teacher = member(room, "Teacher", 1, 3);
        stream(teacher, 1);
        Screens.await(() -> tiles(screen).size() == 2);
        assertEquals("[Teacher, Amy]", tiles(screen).toString());

        View video = screen.findViewById(R.id.fl_content_video), board = screen.findViewById(R.id.rl_content_web);
        // A teacher stream with content type 3 brings up the video area in place of the board and
        // adds no tile; deleting that status brings the board back.
        String second = stream(teacher, 3);
        Screens.await(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, board.getVisibility());
        assertEquals(2, tiles(screen).size());
        unstream(teacher, second);
        Screens.await(() -> board.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, video.getVisibility());

        // Removing Amy's status removes only her tile.
        unstream(amy, amyStream);
        Screens.await(() -> tiles(screen).size() == 1);
        assertEquals("[Teacher]", tiles(screen).toString());
    }

    @Test
    public void chatReachesEveryMemberWithTheSendersNameAndABannedStudentCannotSend() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        Member teacher = member(room, "Teacher", 1, 3);
        InteractionActivity screen = enter(me, room);

        // iv_main is tapped before the control icons here, as in every test that reaches the
        // room's controls.
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_char);
        // The chat input is whatever dialog was shown last.
        Dialog input = ShadowDialog.getLatestDialog();
        // Sending with an empty field gives a toast and sends nothing.
        input.findViewById(R.id.tv_send).performClick();
        assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
        ((TextView) input.findViewById(R.id.et_input)).setText("老师好");
        input.findViewById(R.id.tv_send).performClick();
        // The own line shows under the sender's nickname, and the teacher's client gets an 'f'
        // frame whose message field holds the text.
        Screens.await(() -> chat(screen).contains("Bob: 老师好"));
        assertNotNull(hears(teacher, 'f', "\"message\":\"老师好\""));

        JsonObject line = new JsonObject();
        line.addProperty("message", "请安静");
        // A line broadcast straight from the teacher's client shows under his nickname too.
        teacher.client.call("room/chat/broadcast.do", line);
        Screens.await(() -> chat(screen).contains("Teacher: 请安静"));

        // A 1016 RPC with room_speak true puts a system line into the chat. From then on, tapping
        // the chat icon gives a toast instead of opening the input.
        rpc(teacher, 1016, "{\"live\":0,\"room_speak\":true}");
        Screens.await(() -> chat(screen).contains("系统提醒：禁言中"));
        Screens.click(screen, R.id.iv_char);
        assertEquals("禁止发言", ShadowToast.getTextOfLatestToast());

        // The teacher leaves; a row recycled for his line no longer shows the line it held before.
        teacher.client.call("room/user/delete.do", null);
        // Waits until the SDK's user list holds only Bob, so the teacher's leave has been
        // processed.
        Screens.await(() -> BukaSDKManager.getUserManager().getUserArr().size() == 1);
        RecyclerView list = screen.findViewById(R.id.recycler);
        RecyclerView.ViewHolder bobsRow = list.findViewHolderForAdapterPosition(0);
        // Binds row 0's holder, which showed Bob's line, to position 1, the teacher's line, so any
        // text left from the earlier bind would show here.
        list.getAdapter().bindViewHolder(bobsRow, 1);
        assertEquals("", ((TextView) bobsRow.itemView.findViewById(R.id.tv_chat)).getText().toString());
    }

    @Test
    public void teacherSeesTheMembersAndTheirDevicesAndHisControlsReachTheStudents() throws Exception {
        AppServer.User me = user("Teacher");
        AppServer.Room room = StandIns.app().addRoom(me.user_id, "Math", 1, 0, null);
        Member amy = member(room, "Amy", 2, 3);
        stream(amy, 1);
        // Ken joins with sdk 4 and no stream, so the tiles are the teacher's own and Amy's.
        Member ken = member(room, "Ken", 2, 4);
        InteractionActivity screen = enter(me, room);
        Screens.await(() -> tiles(screen).size() == 2);

        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_users);
        // The member count in the popup header includes the teacher himself.
        assertTrue(popText().contains("成员  (3)"));
        assertEquals("Teacher", name(rows().getChildAt(0)));
        assertEquals(View.VISIBLE, row("Teacher").findViewById(R.id.ll_teacher).getVisibility());
        // The device icon follows the joined sdk value: 4 gives the iOS art and 3 the Android art.
        assertEquals(R.drawable.pop_user_ios, art(row("Ken").findViewById(R.id.iv_type)));
        assertEquals(R.drawable.pop_user_android, art(row("Amy").findViewById(R.id.iv_type)));
        assertEquals(View.VISIBLE, row("Amy").findViewById(R.id.ll_student).getVisibility());

        // A tap on Amy's mic icon broadcasts a 4017 RPC naming her with enabled 1; Ken, a third
        // member, receives it.
        row("Amy").findViewById(R.id.iv_voice).performClick();
        assertEquals("{\"userId\":\"" + amy.userId + "\",\"enabled\":1}", heard(ken, 4017));
        // A tap on Ken's board-rights icon broadcasts a 4016 RPC naming him.
        row("Ken").findViewById(R.id.iv_auth).performClick();
        assertEquals("{\"userId\":\"" + ken.userId + "\",\"enabled\":1}", heard(amy, 4016));
        // Mute-all sends several 4017 messages; the next three Ken hears are collected, because
        // their order is not fixed here.
        row("Teacher").findViewById(R.id.tv_no_mute).performClick();
        List<String> muted = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            muted.add(heard(ken, 4017));
        }
        assertTrue(muted.contains("{\"userId\":\"" + me.user_id + "\",\"enabled\":1}"));
        assertTrue(muted.contains("{\"userId\":\"" + ken.userId + "\",\"enabled\":1}"));
        // Ban-all sends the same 1016 RPC with room_speak true that the chat test receives.
        row("Teacher").findViewById(R.id.tv_no_speak).performClick();
        assertTrue(heard(amy, 1016).contains("\"room_speak\":true"));
    }

    @Test
    public void teachersMicAndBoardRightsReachTheStudentsScreen() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        Member teacher = member(room, "Teacher", 1, 3);
        InteractionActivity screen = enter(me, room);
        // Amy joins after Bob has entered, so her tile comes from a status that arrives live.
        Member amy = member(room, "Amy", 2, 3);
        stream(amy, 1);
        Screens.await(() -> tiles(screen).size() == 1);

        // A 4017 RPC with enabled 0 for Amy swaps the mic art on her tile, and the engine then
        // reports audio disabled; enabled 1 reverses both.
        rpc(teacher, 4017, "{\"userId\":\"" + amy.userId + "\",\"enabled\":0}");
        Screens.await(() -> mic(tile(screen, 0)) == R.drawable.video_icon_no_audio);
        assertFalse(bkrtc_impl.GetInstance().AveIsAudioEnabled());
        rpc(teacher, 4017, "{\"userId\":\"" + amy.userId + "\",\"enabled\":1}");
        Screens.await(() -> mic(tile(screen, 0)) == R.drawable.video_icon_audio);
        assertTrue(bkrtc_impl.GetInstance().AveIsAudioEnabled());

        View pen = screen.findViewById(R.id.iv_pen), clear = screen.findViewById(R.id.iv_delete);
        // A 4016 RPC naming Bob himself shows the pen and clear buttons; enabled 0 sets both to
        // GONE, not INVISIBLE.
        rpc(teacher, 4016, "{\"userId\":\"" + me.user_id + "\",\"enabled\":1}");
        Screens.await(() -> pen.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, clear.getVisibility());
        rpc(teacher, 4016, "{\"userId\":\"" + me.user_id + "\",\"enabled\":0}");
        Screens.await(() -> pen.getVisibility() == View.GONE);
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void invitedToSpeakPublishesUnlessMyVideoIsOffAndStoppedSpeakingRemovesTheTile() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        Member teacher = member(room, "Teacher", 1, 3);
        Member amy = member(room, "Amy", 2, 3);
        stream(amy, 1);
        InteractionActivity screen = enter(me, room);
        Screens.await(() -> tiles(screen).size() == 1);

        Screens.click(screen, R.id.iv_main);
        Dialog settings = settings(screen);
        // Turns the own video off before any invitation and closes the settings dialog.
        settings.findViewById(R.id.sb_video).performClick();
        settings.dismiss();
        // An invitation (1005 with our session id) while video is off makes the app answer with a
        // 1009 RPC whose message is empty, and it adds no tile.
        rpc(teacher, 1005, mySession());
        assertEquals("", heard(teacher, 1009));
        assertEquals("[Amy]", tiles(screen).toString());

        // With video back on, the same invitation publishes, and the own tile is appended after
        // Amy's.
        settings(screen).findViewById(R.id.sb_video).performClick();
        rpc(teacher, 1005, mySession());
        Screens.await(() -> tiles(screen).size() == 2);
        assertEquals("[Amy, Bob]", tiles(screen).toString());
        JsonObject info = streamInfo(status(teacher, mySession()));
        assertTrue(bkrtc_impl.GetInstance().AveIsPublish(info.get("aid").getAsLong(), info.get("vid").getAsLong()));

        // A 1006 RPC with Amy's session removes only her tile.
        rpc(teacher, 1006, amy.client.sessionId);
        Screens.await(() -> tiles(screen).size() == 1);
        assertEquals("[Bob]", tiles(screen).toString());
        // A 1006 RPC with our own session removes our tile and stops publishing the ids announced
        // on the invitation.
        rpc(teacher, 1006, mySession());
        Screens.await(() -> tiles(screen).isEmpty());
        assertFalse(bkrtc_impl.GetInstance().AveIsPublish(info.get("aid").getAsLong(), info.get("vid").getAsLong()));
        // Waits until the server holds one status, Amy's, so the app's own stream status has been
        // deleted.
        Screens.await(() -> StandIns.signal().statuses(room.room_sdk_id).size() == 1);
        // Switching video after being stopped does not publish again, so no tile comes back.
        settings(screen).findViewById(R.id.sb_video).performClick();
        assertTrue(tiles(screen).isEmpty());
    }

    @Test
    public void settingsSwitchCameraVideoAndAudioAndOfferTheExit() throws Exception {
        AppServer.User me = user("Teacher");
        AppServer.Room room = StandIns.app().addRoom(me.user_id, "Math", 1, 0, null);
        Member amy = member(room, "Amy", 2, 3);
        InteractionActivity screen = enter(me, room);
        Screens.await(() -> tiles(screen).size() == 1);
        // Keeps the first stream's ids to check that switching video off stops exactly that
        // stream.
        JsonObject first = streamInfo(status(amy, mySession()));
        VideoView own = tile(screen, 0);

        Screens.click(screen, R.id.iv_main);
        Dialog settings = settings(screen);
        // The back camera shows unmirrored (scaleX 1); the front camera mirrors the own surface
        // (scaleX -1).
        settings.findViewById(R.id.rb_after).performClick();
        assertFalse(bkrtc_impl.GetInstance().AveIsFrontCamera());
        assertEquals(1f, own.getSurfaceView().getScaleX(), 0f);
        settings.findViewById(R.id.rb_front).performClick();
        assertTrue(bkrtc_impl.GetInstance().AveIsFrontCamera());
        assertEquals(-1f, own.getSurfaceView().getScaleX(), 0f);

        // Video off sends a 'p' frame carrying our session id that Amy receives. It stops the
        // first stream and shows the no-video mark on the own tile.
        settings.findViewById(R.id.sb_video).performClick();
        assertNotNull(hears(amy, 'p', mySession()));
        assertFalse(bkrtc_impl.GetInstance().AveIsPublish(first.get("aid").getAsLong(), first.get("vid").getAsLong()));
        assertEquals(View.VISIBLE, own.findViewById(R.id.iv_no_video).getVisibility());
        // Video on announces a fresh stream status; the check uses the new ids, not the first
        // ones.
        settings.findViewById(R.id.sb_video).performClick();
        JsonObject again = streamInfo(status(amy, mySession()));
        assertTrue(bkrtc_impl.GetInstance().AveIsPublish(again.get("aid").getAsLong(), again.get("vid").getAsLong()));
        Screens.await(() -> own.findViewById(R.id.iv_no_video).getVisibility() == View.GONE);

        // The audio switch toggles the engine's audio flag each tap.
        settings.findViewById(R.id.sb_audio).performClick();
        assertFalse(bkrtc_impl.GetInstance().AveIsAudioEnabled());
        settings.findViewById(R.id.sb_audio).performClick();
        assertTrue(bkrtc_impl.GetInstance().AveIsAudioEnabled());

        // Exit closes the settings dialog and shows the same leave prompt as the back key.
        settings.findViewById(R.id.tv_exit).performClick();
        Screens.idle();
        assertFalse(settings.isShowing());
        assertTrue(Screens.text(screen).contains("要退出房间吗？"));
    }

    @Test
    public void backAsksFirstThenLeavingStopsTheStreamsTellsTheRoomAndLogsOut() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        Member teacher = member(room, "Teacher", 1, 3);
        // The teacher streams before Bob enters; its ids are kept to check playback before and
        // after leaving.
        JsonObject watched = streamInfo(status(teacher, stream(teacher, 1)));
        InteractionActivity screen = enter(me, room);
        Screens.await(() -> tiles(screen).size() == 1);
        assertTrue(bkrtc_impl.GetInstance().AveIsPlay(watched.get("aid").getAsLong(), watched.get("vid").getAsLong()));
        // The session id is read now, while the room is joined, to check afterwards that the
        // server dropped it.
        String session = mySession();

        // Cancelling the prompt keeps the screen and removes the prompt; only the second back plus
        // confirm leaves.
        back(screen);
        clickText(screen, "取消");
        assertFalse(screen.isFinishing());
        assertFalse(Screens.text(screen).contains("要退出房间吗？"));
        back(screen);
        clickText(screen, "确定");
        assertTrue(screen.isFinishing());
        // Leaving broadcasts a 1020 RPC with an empty message before the session goes, and
        // playback of the teacher's stream stops.
        assertEquals("", heard(teacher, 1020));
        Screens.await(() -> !StandIns.signal().members(room.room_sdk_id).containsKey(session));
        assertFalse(bkrtc_impl.GetInstance().AveIsPlay(watched.get("aid").getAsLong(), watched.get("vid").getAsLong()));
    }

    @Test
    public void aKickTakesTheStudentOutWithItsToast() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        Member teacher = member(room, "Teacher", 1, 3);
        InteractionActivity screen = enter(me, room);
        String session = mySession();

        // A 1015 RPC with an empty message is the kick; the app still sends its 1020 and leaves
        // the room as on a normal exit.
        rpc(teacher, 1015, "");
        Screens.await(screen::isFinishing);
        assertEquals("您已被踢出房间", ShadowToast.getTextOfLatestToast());
        assertEquals("", heard(teacher, 1020));
        Screens.await(() -> !StandIns.signal().members(room.room_sdk_id).containsKey(session));
    }

    @Test
    public void aLoginElsewhereShowsItsAlertLogsOutAndItsOkLeaves() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        InteractionActivity screen = enter(me, room);

        // After the signal server closes the client under Bob's user id, the app shows the alert.
        StandIns.signal().client(String.valueOf(me.user_id)).close();
        Screens.await(() -> Screens.text(screen).contains("您的账号在其他终端登录"));
        // The isLogin flag is cleared as soon as the alert shows, while the screen stays open
        // until OK sets isOut.
        assertEquals(false, SPUtil.get(screen, "isLogin", false));
        assertFalse(screen.isFinishing());
        clickText(screen, "确定");
        assertTrue(screen.isFinishing());
        assertEquals(true, SPUtil.get(screen, "isOut", false));
    }

    @Test
    public void losingTheOwnConnectionLeavesTheRoom() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        InteractionActivity screen = enter(me, room);
        // Stopping the servers cuts the app's connection; they are restarted in finally so the
        // following tests have them even if the wait times out.
        StandIns.stop();
        try {
            Screens.await(screen::isFinishing);
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void membersLeavingOrDroppingLeaveTheTilesAndTheMemberListAndMyOwnUserLeavingTakesMeOut() throws Exception {
        AppServer.User me = user("Teacher");
        AppServer.Room room = StandIns.app().addRoom(me.user_id, "Math", 1, 0, null);
        Member amy = member(room, "Amy", 2, 3);
        stream(amy, 1);
        Member ken = member(room, "Ken", 2, 3);
        stream(ken, 1);
        InteractionActivity screen = enter(me, room);
        // Three tiles: the teacher's own plus Amy's and Ken's.
        Screens.await(() -> tiles(screen).size() == 3);
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_users);
        assertTrue(popText().contains("成员  (3)"));
        // The popup is closed first so the second open shows the list rebuilt after the leaves.
        popContent().findViewById(R.id.tv_close).performClick();

        // Amy leaves with an explicit delete call and Ken by dropping his connection; both paths
        // must clear the tile and the list row.
        amy.client.call("room/user/delete.do", null);
        ken.client.close();
        Screens.await(() -> tiles(screen).size() == 1);
        assertEquals("[Teacher]", tiles(screen).toString());
        Screens.click(screen, R.id.iv_users);
        assertEquals("成员  (1)\nTeacher\n", popText());

        // A second client joins under the same user_id with sdk 1, using a "web-" key so it is a
        // separate client from the app's. Deleting that user takes this screen out too.
        SignalServer.Client myOtherDevice = StandIns.signal().client("web-" + me.user_id);
        myOtherDevice.join(room.room_sdk_id, "{\"user_id\":\"" + me.user_id + "\",\"role\":1,\"user_nickname\":\"Teacher\",\"sdk\":1}");
        myOtherDevice.call("room/user/delete.do", null);
        Screens.await(screen::isFinishing);
    }

    // ---- the rules and error paths these jobs rest on ----

    @Test
    public void aRoomLoginTheServerRefusesShowsItsToastAndLeaves() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        Intent intent = roomIntent(me, room);
        // The app login and room login have already succeeded inside roomIntent; closing Bob's
        // signal client before the screen is built makes the screen's own join fail.
        StandIns.signal().client(String.valueOf(me.user_id)).close();
        InteractionActivity screen = Robolectric.buildActivity(InteractionActivity.class, intent).setup().get();
        Screens.await(screen::isFinishing);
        assertEquals("进入房间失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTileRowHoldsSevenAndAnArrivingTeacherTakesTheOtherPlaceStoppingOnlyThatStream() throws Exception {
        AppServer.User me = user("Bob");
        AppServer.Room room = StandIns.app().addRoom(user("Teacher").user_id, "Math", 1, 0, null);
        InteractionActivity screen = enter(me, room);
        List<String> streams = new ArrayList<>();
        // Eight students join and each publishes one ordinary stream.
        for (int i = 1; i <= 8; i++) {
            streams.add(stream(member(room, "S" + i, 2, 3), 1));
        }
        // getStatusArr("stream") can be null before the first status, hence the null check before
        // the count.
        Screens.await(() -> BukaSDKManager.getStatusManager().getStatusArr("stream") != null
                && BukaSDKManager.getStatusManager().getStatusArr("stream").size() == 8);
        // The row holds seven tiles, so the eighth arrival, S8, gets none.
        assertEquals(tiles(screen).toString(), 7, tiles(screen).size());
        assertFalse(tiles(screen).contains("S8"));

        // The teacher takes the first place and the row stays at seven.
        String teachers = stream(member(room, "Teacher", 1, 3), 1);
        Screens.await(() -> tiles(screen).contains("Teacher"));
        assertEquals(7, tiles(screen).size());
        assertEquals("Teacher", tiles(screen).get(0));
        assertTrue(playing(room, teachers));
        // For each S1 to S7, its stream plays exactly when it still has a tile, so only the stream
        // pushed off the row is stopped.
        for (int i = 1; i <= 7; i++) {
            assertEquals("S" + i, tiles(screen).contains("S" + i), playing(room, streams.get(i - 1)));
        }
    }

    @Test
    public void theOpenMemberListFollowsMicAndBoardRightsChangedElsewhere() throws Exception {
        AppServer.User me = user("Teacher");
        AppServer.Room room = StandIns.app().addRoom(me.user_id, "Math", 1, 0, null);
        Member amy = member(room, "Amy", 2, 3);
        // A second teacher-role member, joined with sdk 1, changes rights from outside this
        // screen.
        Member web = member(room, "Teacher", 1, 1);
        InteractionActivity screen = enter(me, room);
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_users);
        // Amy starts with the muted mic art.
        assertEquals(R.drawable.pop_user_voice_no, art(row("Amy").findViewById(R.id.iv_voice)));

        // The open popup updates Amy's row for both rights without being reopened.
        rpc(web, 4017, "{\"userId\":\"" + amy.userId + "\",\"enabled\":1}");
        rpc(web, 4016, "{\"userId\":\"" + amy.userId + "\",\"enabled\":1}");
        Screens.await(() -> art(row("Amy").findViewById(R.id.iv_auth)) == R.drawable.pop_user_auth);
        assertEquals(R.drawable.pop_user_voice, art(row("Amy").findViewById(R.id.iv_voice)));
    }

    // ---- helpers ----

    /** Another member's device: a signalling client that joined the room with its user_extend. */
    private static final class Member {
        /**
         * extend is the user_extend JSON text this member joined with; stream() embeds it
         * unchanged in each status.
         */
        final SignalServer.Client client;
        final String userId, extend;

        Member(SignalServer.Client client, String userId, String extend) {
            this.client = client;
            this.userId = userId;
            this.extend = extend;
        }
    }

    private static AppServer.User user(String name) throws Exception {
        // A fresh phone number per call makes every name a separate account, even for repeated
        // names; roomIntent logs in with the same "secret1" password.
        String phone = Screens.newPhone();
        return StandIns.app().addUser(phone, "secret1", name);
    }

    /**
     * role 1 acts as teacher and 2 as student in these tests, and sdk picks the device art;
     * login_id is set to the user id.
     */
    private static Member member(AppServer.Room room, String name, int role, int sdk) throws Exception {
        String userId = String.valueOf(user(name).user_id);
        JsonObject extend = new JsonObject();
        extend.addProperty("user_id", userId);
        extend.addProperty("role", role);
        extend.addProperty("user_nickname", name);
        extend.addProperty("login_id", userId);
        extend.addProperty("sdk", sdk);
        SignalServer.Client client = StandIns.signal().client(userId);
        client.join(room.room_sdk_id, extend.toString());
        return new Member(client, userId, extend.toString());
    }

    /** Publishes a "stream" status as the member's app does; returns its status id. */
    private static String stream(Member m, int contentType) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", m.userId);
        info.addProperty("aid", IDS.incrementAndGet());
        info.addProperty("vid", IDS.incrementAndGet());
        info.addProperty("content_type", contentType);
        JsonObject extend = new JsonObject();
        extend.addProperty("stream_info", info.toString());
        extend.addProperty("user_extend", m.extend);
        JsonObject body = new JsonObject();
        body.addProperty("tag", "stream");
        body.addProperty("status_extend", extend.toString());
        // The call's answer carries the new status_id, which unstream and playing use.
        return m.client.call("room/status/add.do", body).get("status_id").getAsString();
    }

    private static void unstream(Member m, String statusId) {
        JsonObject body = new JsonObject();
        body.addProperty("status_id", statusId);
        m.client.call("room/status/delete.do", body);
    }

    /** Waits, while the screen runs, for the next frame of this type the member receives that contains the text. */
    private static String hears(Member m, char type, String text) throws Exception {
        // The 20 s limit covers the whole wait; each miss is checked against it after a 20 ms
        // poll.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling the main looper each pass lets the app handle what it has received and send
            // its answers.
            Screens.idle();
            String f = m.client.await(type, 20);
            // Frames of this type without the text are consumed and dropped, so a later hears call
            // cannot see them.
            if (f != null && f.contains(text)) {
                return f;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The next "stream" status the member hears that carries this status or session id. */
    private static String status(Member m, String id) throws Exception {
        // The quotes make the id match only a whole JSON string value, not part of a longer id.
        return hears(m, 'i', "\"" + id + "\"");
    }

    private static JsonObject streamInfo(String status) {
        // Parses the frame or status, then its status_extend string, then the stream_info string
        // inside that; it works for heard frames and for server statuses alike.
        JsonObject extend = JsonParser.parseString(JsonParser.parseString(status).getAsJsonObject()
                .get("status_extend").getAsString()).getAsJsonObject();
        return JsonParser.parseString(extend.get("stream_info").getAsString()).getAsJsonObject();
    }

    /**
     * message is always sent as a string: JSON text for rights, a session id for invitations and
     * stopping, empty for the kick.
     */
    private static void rpc(Member m, long type, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("type", type);
        body.addProperty("delay", 0);
        m.client.call("room/rpc/broadcast.do", body);
    }

    /** The message of the next RPC of this type the member hears, skipping others. */
    private static String heard(Member m, long type) throws Exception {
        // The trailing comma keeps, say, type 101 from matching a frame of type 1016, but it needs
        // another field after type in the frame's JSON.
        return JsonParser.parseString(hears(m, 'h', "\"type\":" + type + ",")).getAsJsonObject().get("message").getAsString();
    }

    /** Whether the media engine plays the stream of this status. */
    private static boolean playing(AppServer.Room room, String statusId) {
        // Looks the status up on the server side, so the check does not depend on what the app
        // keeps; an unknown id fails the test.
        for (JsonObject st : StandIns.signal().statuses(room.room_sdk_id)) {
            if (statusId.equals(st.get("status_id").getAsString())) {
                JsonObject info = streamInfo(st.toString());
                return bkrtc_impl.GetInstance().AveIsPlay(info.get("aid").getAsLong(), info.get("vid").getAsLong());
            }
        }
        throw new AssertionError("no status " + statusId);
    }

    private static String mySession() {
        // The app's current signalling session, read from the SDK's connect manager.
        return BukaSDKManager.getConnectManager().getSession().getSession_id();
    }

    /**
     * Logs in through the login screen, logs into the room with the app's own call and answer parsing, as the home
     * screens do, and opens the room screen with that answer under "room_login_info".
     */
    private static InteractionActivity enter(AppServer.User user, AppServer.Room room) {
        InteractionActivity screen = Robolectric.buildActivity(InteractionActivity.class, roomIntent(user, room)).setup().get();
        // Done only once the SDK has the own user and no loading dialog is showing.
        Screens.await(() -> BukaSDKManager.getUserManager().getSelfUser() != null && !loading());
        return screen;
    }

    private static Intent roomIntent(AppServer.User user, AppServer.Room room) {
        // Logs in through the real login screen so the token the room login needs sits in SPUtil.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(Screens.login(login, user.phone_num, "secret1"));
        // blockingFirst runs the room login call to its first answer, which is then parsed into
        // the entity the screen expects.
        String body = ApiClient.loginRoom(String.valueOf(room.room_id), "", (String) SPUtil.get(login, "token", ""),
                PackageUtil.getIMEI(login)).blockingFirst();
        return new Intent(login, InteractionActivity.class)
                .putExtra("room_login_info", new Gson().fromJson(body, RoomLoginInfoEntity.class));
    }

    private static boolean loading() {
        // Scans every dialog shown so far; a hidden LoadingDialog does not count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static Dialog settings(InteractionActivity screen) {
        // The settings dialog is taken as the latest one shown after tapping iv_setting.
        Screens.click(screen, R.id.iv_setting);
        return ShadowDialog.getLatestDialog();
    }

    private static void back(Activity screen) {
        // Only the key-down event is sent; the looper is then idled so the prompt is shown before
        // the next step.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.idle();
    }

    /** Taps the shown button or label with this text. */
    private static void clickText(Activity screen, String text) {
        // Searches the whole window, so dialogs attached to it are found too; a missing text fails
        // with that text as the message.
        View v = Screens.find(screen.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        Screens.idle();
    }

    private static VideoView tile(InteractionActivity screen, int i) {
        return (VideoView) ((ViewGroup) screen.findViewById(R.id.ll_users)).getChildAt(i);
    }

    /** The names on the video tiles, left to right. */
    private static List<String> tiles(InteractionActivity screen) {
        List<String> names = new ArrayList<>();
        // Names come from each tile's tv_user, in child order.
        ViewGroup row = screen.findViewById(R.id.ll_users);
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.tv_user)).getText().toString());
        }
        return names;
    }

    /** The chat lines shown, one per row. */
    private static List<String> chat(InteractionActivity screen) {
        // Only attached rows are read, so a frame passes first to let the list lay out new lines.
        frame();
        List<String> lines = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_chat)).getText().toString());
        }
        return lines;
    }

    /** Lets a frame pass, so lists lay out what their adapters now hold. */
    private static void frame() {
        // Advances the main looper by 50 ms of clock time, running what is due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View popContent() {
        frame();
        // The latest popup window of the application must still be showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static String popText() {
        // Header, then one name per laid-out row, each ending in a newline; one member gives the
        // header line plus "Teacher\n".
        StringBuilder out = new StringBuilder(((TextView) popContent().findViewById(R.id.tv_user_amount)).getText()).append('\n');
        ListView list = rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(name(list.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    /** The member list, laid out as a frame of its window lays it out (the popup's own frames do not run here). */
    private static ListView rows() {
        ListView list = popContent().findViewById(R.id.userListView);
        // Re-measures at its current size and lays out again, so its children match what the
        // adapter now holds.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /** The member list's row showing this name. */
    private static View row(String name) {
        // Re-lays the list on each lookup, so the row reflects changes since the last lookup.
        ListView list = rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(name(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The drawable resource of the mic icon on a tile's name, 0 when it has none. */
    private static int mic(VideoView tile) {
        // Index 0 is the left compound drawable; its resource id comes from the shadow.
        android.graphics.drawable.Drawable d = ((TextView) tile.findViewById(R.id.tv_user)).getCompoundDrawables()[0];
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static int art(View image) {
        // The image's drawable must be non-null; the result is the resource it was created from.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
