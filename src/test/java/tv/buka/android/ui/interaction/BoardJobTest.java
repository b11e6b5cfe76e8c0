/*
 * Drives InteractionActivity, the room screen, through whole classroom scenarios. enter() creates
 * a teacher, a student and a room, joins the other side as a signalling client, logs the app in
 * and taps the room on the home list. Tests then push RPCs with send(), wait for the app's own
 * RPCs with rpc(), and play the page's side of the JS bridge with bridge(). The Page shadow
 * records every URL or script loaded into any WebView in one shared buffer, which enter() clears,
 * so js() holds only what happened in the room. The @After method leave() backs out through the
 * confirm dialog and closes the peer.
 */
package tv.buka.android.ui.interaction;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import standin.AppServer;
import standin.SignalServer;
import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.net.ACommonApiClient;
import tv.buka.android.net.ApiClient;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.ui.login.LoginActivity;
import tv.buka.android.view.loadingview.LoadingDialog;
import tv.buka.sdk.BukaSDKManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board and the classroom tools of the room screen. The app is the teacher or a student; the other side of
 * the classroom is a signalling client that sends and receives the RPCs the other app would. The board page does
 * not run here, so the test plays its part through the screen's JS bridge and reads the JS the screen hands it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoardJobTest.Page.class)
public class BoardJobTest {
    /**
     * The board URL the teacher's screen loads: enter() waits for the teacher's 4003 RPC that
     * contains it, and tests compare loaded URLs against it.
     */
    private static final String WHITEBOARD = "http://cdn.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4";
    /**
     * These are the content of lesson.pdf, which converts successfully in these tests, unlike the
     * broken.pdf bytes.
     */
    private static final byte[] PDF = "%PDF-1.4 lesson".getBytes();

    private AppServer.Room room;
    private AppServer.User teacher, student;
    /**
     * The other side's signalling client: send() broadcasts through it, rpc() reads the app's
     * frames from it, and leave() closes it.
     */
    private SignalServer.Client peer;
    private InteractionActivity screen;

    @Test
    public void studentFollowsTheTeachersDocumentPageAndView() throws Exception {
        enter(false);
        String doc = "http://a.common.classroom.example/api/common/task/result/7.html?ptv=4";
        // A 4003 carries the document state; with view 1 the screen loads the given url, and the
        // page and step are applied later.
        send(4003, "{\"id\":\"d1\",\"view\":1,\"url\":\"" + doc + "\",\"page\":3,\"step\":2,\"ppt\":true,\"white\":false,\"mode\":1}");
        Screens.await(() -> js().endsWith(doc + "\n"));
        // A document view sizes the WebView to 16:9 with the division done first; for example, a
        // height of 360 gives a width of 360/9*16 = 640.
        assertEquals(screen.mWebView.getLayoutParams().height / 9 * 16, screen.mWebView.getLayoutParams().width);

        // The page reports slide 1 of a last index of 5, so the label reads 1/5.
        bridge(screen.mWebView, "pptChanged", "{\"slide\":1,\"step\":0,\"lastSlideIndex\":5}");
        assertEquals("1/5", screen.mTvPage.getText().toString());
        assertTrue(screen.mTvPage.isShown());
        // Half a second after the page reports, the screen jumps to the teacher's page 3 and step
        // 2, passed as quoted strings.
        later(500);
        assertTrue(js().endsWith("javascript:bukaJump('3','2')\n"));

        send(4003, "{\"id\":\"d1\",\"view\":1,\"url\":\"" + doc + "\",\"page\":4,\"step\":0,\"ppt\":true}");
        // A second 4003 with the same id and url ends in a jump with page 4 and step 0 as plain
        // numbers.
        Screens.await(() -> js().endsWith("javascript:bukaJump(4,0)\n"));
        send(4003, "{\"id\":\"d1\",\"view\":2}");
        // view 2 loads the board URL and hides the page label.
        Screens.await(() -> js().endsWith(WHITEBOARD + "\n"));
        assertFalse(screen.mTvPage.isShown());
        // The board view uses 19:9: the width is height/9*19.
        assertEquals(screen.mWebView.getLayoutParams().height / 9 * 19, screen.mWebView.getLayoutParams().width);
        send(4003, "{\"view\":0}");
        // view 0 shows the video area instead of the web content.
        Screens.await(() -> screen.mFlContentVideo.isShown());
        assertFalse(screen.mRlContentWeb.isShown());
    }

    @Test
    public void othersDrawingIsReplayedAndAStudentDrawsForTheRoomOnlyWhenAuthorised() throws Exception {
        enter(false);
        send(4010, "{\"type\":\"line\",\"terminal\":\"pc\"}");
        // Another side's drawing (4010) goes through evaluateJavascript as bukaAction with the
        // message escaped; in the expected text the terminal key reads 'Android' in quotes while
        // its value pc stays.
        Screens.await(() -> "bukaAction(\"{\\\"type\\\":\\\"line\\\",\\\"'Android'\\\":\\\"pc\\\"}\")"
                .equals(((ShadowWebView) shadowOf(screen.mWebView)).getLastEvaluatedJavascript()));

        bridge(screen.mWebView, "pptPaint", "{\"type\":\"unauthorised\"}");
        // A 4016 naming this student with enabled 1 brings up the pen button.
        send(4016, "{\"userId\":\"" + student.user_id + "\",\"enabled\":1}");
        Screens.await(() -> screen.mIvPen.isShown());
        // Even when authorised, the board declines touches while the pen is off; the pen button
        // turns them on and off.
        assertFalse(touches());
        Screens.click(screen, R.id.iv_pen);
        assertTrue(js().endsWith("javascript:bukaPen()\n"));
        assertTrue(touches());
        bridge(screen.mWebView, "pptPaint", "{\"type\":\"circle\"}");
        // Once authorised, the page's drawing goes to the room as a 4010 whose message is the
        // drawing unchanged.
        assertEquals("{\"type\":\"circle\"}", rpc(4010, "").get("message").getAsString());
        Screens.click(screen, R.id.iv_pen);
        assertTrue(js().endsWith("javascript:bukaClose()\n"));
        assertFalse(touches());
    }

    @Test
    public void teachersPageChangeUpdatesTheLabelAndTheRoom() throws Exception {
        enter(true);
        bridge(screen.mWebView, "pptChanged", "loadingEnd");
        bridge(screen.mWebView, "pptChanged", "{\"slide\":2,\"step\":1,\"lastSlideIndex\":6}");
        assertEquals("2/6", screen.mTvPage.getText().toString());
        // For the teacher, a page change is handed back to the page as the page number and then
        // the count; js() holds only these two lines because enter() cleared it.
        assertEquals("javascript:bukaPage(2)\njavascript:bukaPageCount(6)\n", js());
        // The teacher also tells the room with a 4003: view 1, page and step, and the board URL,
        // since no document is open.
        JsonObject doc = message(rpc(4003, ""));
        assertEquals(1, doc.get("view").getAsInt());
        assertEquals(2, doc.get("page").getAsInt());
        assertEquals(1, doc.get("step").getAsInt());
        assertEquals(WHITEBOARD, doc.get("url").getAsString());
        bridge(screen.mWebView, "pptPaint", "{\"type\":\"text\"}");
        assertEquals("{\"type\":\"text\"}", rpc(4010, "").get("message").getAsString());
    }

    @Test
    public void teacherTurnsPagesClearsDrawsAndClosesTheDocument() throws Exception {
        enter(true);
        JsonObject lib = StandIns.docs().addDocument(room.room_id, String.valueOf(teacher.user_id), "lesson.pdf", PDF);
        String url = lib.get("document_library_url").getAsString();
        // changeDoc is called once beforehand with the library URL, type and md5, and
        // blockingFirst waits for its answer.
        ACommonApiClient.changeDoc(url, "pdf", "1", lib.get("document_library_md5").getAsString()).blockingFirst();
        // iv_main opens the tools, and iv_file lists the room's documents in a pop-up.
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_file);
        pick("lesson.pdf");
        Screens.await(() -> screen.mIvClose.isShown());
        // The test waits for the 4003 that opens the document, marked ppt true, before the page
        // reports a slide.
        rpc(4003, "\"ppt\":true");

        bridge(screen.mWebView, "pptChanged", "{\"slide\":2,\"step\":0,\"lastSlideIndex\":6}");
        assertTrue(screen.mTvPage.isShown());
        Screens.click(screen, R.id.iv_next);
        assertTrue(js().endsWith("javascript:bukaNext()\n"));
        Screens.click(screen, R.id.iv_previous);
        assertTrue(js().endsWith("javascript:bukaPrevious()\n"));
        Screens.click(screen, R.id.iv_delete);
        assertTrue(js().endsWith("javascript:bukaClear()\n"));
        Screens.click(screen, R.id.iv_pen);
        assertTrue(js().endsWith("javascript:bukaPen()\n"));
        // With the pen on, the delete button shows; turning the pen off hides it again.
        assertTrue(screen.mIvDelete.isShown());
        Screens.click(screen, R.id.iv_pen);
        assertTrue(js().endsWith("javascript:bukaClose()\n"));
        assertFalse(screen.mIvDelete.isShown());
        // For the teacher, the board takes touches even with the pen off.
        assertTrue(touches());

        Screens.click(screen, R.id.iv_close);
        // Closing the document reloads the board URL and hides the close, next and page controls.
        assertTrue(js().endsWith(WHITEBOARD + "\n"));
        assertFalse(screen.mIvClose.isShown() || screen.mIvNext.isShown() || screen.mTvPage.isShown());
        // Closing sends two 4003 messages: first one with view 2, then the board with view 1 under
        // an id different from the closing one.
        JsonObject closed = message(rpc(4003, "\"view\":2"));
        JsonObject board = message(rpc(4003, WHITEBOARD));
        assertEquals(1, board.get("view").getAsInt());
        assertFalse(board.get("id").getAsString().equals(closed.get("id").getAsString()));
    }

    @Test
    public void teacherPutsAnImageOnTheBoardAndOpensAConvertedDocument() throws Exception {
        enter(true);
        StandIns.docs().addDocument(room.room_id, String.valueOf(teacher.user_id), "lesson.pdf", PDF);
        String img = "http://manager.example/file/load/doc/board.png";
        // addDoc puts an image URL straight into the room's library.
        ACommonApiClient.addDoc(room.room_id, img, "board.png").blockingFirst();
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_file);
        // Each row is the name, two spaces and the type in brackets, in library order.
        assertEquals("lesson.pdf  [pdf]\nboard.png  [png]\n", rows());
        pick("board.png");
        // An image goes onto the board through bukaAddImg with its URL, without a conversion, and
        // the pop-up closes.
        assertTrue(js().endsWith("javascript:bukaAddImg('" + img + "')\n"));
        assertFalse(popup().isShowing());

        Screens.click(screen, R.id.iv_file);
        pick("lesson.pdf");
        // A document with no prepared conversion shows the loading dialog while it converts.
        assertEquals("正在转换...", loading());
        Screens.await(() -> screen.mIvClose.isShown());
        String root = "http://a.common.classroom.example/api/common/task/result/";
        JsonObject doc = message(rpc(4003, "\"ppt\":true"));
        // A converted document's URL is the task result root, a number, then .html?ptv=4.
        assertTrue(doc.get("url").getAsString().matches(root + "\\d+\\.html\\?ptv=4"));
        // After the converted document loads, the screen also calls bukaClose, and the loading
        // dialog is gone.
        assertTrue(js().endsWith(doc.get("url").getAsString() + "\njavascript:bukaClose()\n"));
        assertEquals(null, loading());
        assertFalse(popup().isShowing());
        assertEquals(screen.mWebView.getLayoutParams().height / 9 * 16, screen.mWebView.getLayoutParams().width);
    }

    @Test
    public void emptyRoomGetsItsToastAndAFailedConversionShowsItsMessage() throws Exception {
        enter(true);
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_file);
        // An empty library gives a toast and no loading dialog.
        Screens.await(() -> "请上传图片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, loading());

        // Bytes that are not a PDF make the conversion fail: the failure toast shows, loading
        // ends, and no close button appears.
        StandIns.docs().addDocument(room.room_id, String.valueOf(teacher.user_id), "broken.pdf", "not a pdf".getBytes());
        Screens.click(screen, R.id.iv_file);
        pick("broken.pdf");
        Screens.await(() -> "文件已损坏，无法转换".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, loading());
        assertFalse(screen.mIvClose.isShown());
    }

    @Test
    public void teacherUploadsAPhotoFromTheDeviceOntoTheBoard() throws Exception {
        enter(true);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A few bytes are written as the photo; the uploaded file is later compared with them byte
        // for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        Files.write(photo.toPath(), png);
        Pictures.path = photo.getAbsolutePath();
        // Pictures answers MediaStore queries under its authority with one row for this path, so
        // the photo list shows photo.png.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_photo);
        assertEquals("photo.png\n", rows());
        pick("photo.png");
        assertFalse(popup().isShowing());
        Screens.await(() -> js().contains("bukaAddImg"));
        // The URL is taken from the whiteboard images the server recorded for the room.
        String url = StandIns.docs().whiteboardImages(room.room_id).get(0).get("document_url").getAsString();
        assertTrue(js().endsWith("javascript:bukaAddImg('" + url + "')\n"));
        // The upload leaves exactly one entry in the room's library.
        assertEquals(1, StandIns.docs().library(room.room_id).size());
        // ISO-8859-1 maps each byte to one char, so equal strings mean equal bytes; the stored
        // file is keyed by the URL from doc/ onward.
        assertEquals(new String(png, "ISO-8859-1"), new String(StandIns.docs().file(url.substring(url.indexOf("doc/"))).data, "ISO-8859-1"));
    }

    @Test
    public void teacherCallsTheRollAndCountsTheReplies() throws Exception {
        enter(true);
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_rollcall);
        Dialog roll = ShadowDialog.getLatestDialog();
        // Two are online: the app and the peer.
        assertTrue(text(roll).contains("在线人数：\n2\n"));
        click(roll, R.id.tv_certain);
        // The 1030 RPC carries the roll call's id, and the server's record for it counts the two
        // online.
        int id = message(rpc(1030, "")).get("id").getAsInt();
        assertEquals(2, StandIns.app().rollcalls().get(id).get("room_rollcall_size").getAsInt());
        // The start button counts down from 30; 29 is accepted too, since a second may pass before
        // the check.
        assertTrue(text(roll).matches("(?s).*\n发起点名\\((30|29)\\)\n"));

        // A 1031 carrying the app's own session id makes the dialog show one signed in out of two.
        send(1031, "{\"sessionId\":\"" + self() + "\"}");
        Screens.await(() -> text(roll).contains("1\n / \n2\n100.0%"));
    }

    @Test
    public void studentSignsInWithinTheThirtySecondsOfARollCall() throws Exception {
        enter(false);
        // The roll call is created through ApiClient first, so the server holds the id that the
        // 1030 then names.
        int id = new Gson().fromJson(ApiClient.rollCall(room.room_id, 2).blockingFirst(), JsonObject.class).get("room_rollcall_id").getAsInt();
        send(1030, "{\"id\":" + id + "}");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).matches("老师发起了点名\n(30|29)\n签到\n"));
        Dialog call = ShadowDialog.getLatestDialog();
        TextView seconds = call.findViewById(R.id.tv_time);
        int left = Integer.parseInt(seconds.getText().toString());
        // One second on the main looper takes exactly one off the count shown.
        later(1000);
        assertEquals(left - 1, Integer.parseInt(seconds.getText().toString()));
        click(call, R.id.tv_qiandao);
        // Signing in sends a 1031 carrying the session id of the peer that sent the 1030.
        assertEquals("{\"sessionId\":\"" + peer.sessionId + "\"}", rpc(1031, "").get("message").getAsString());
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The server records the student's nickname under the student's user id.
        assertEquals("Student", StandIns.app().rollcalls().get(id).getAsJsonObject("signed").get(String.valueOf(student.user_id)).getAsString());
        assertFalse(call.isShowing());

        send(1030, "{\"id\":" + id + "}");
        Screens.await(() -> ShadowDialog.getLatestDialog() != call && ShadowDialog.getLatestDialog().isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        // A new 1030 gives a new dialog, and 30 seconds without signing in close it.
        later(30000);
        assertFalse(again.isShowing());

        send(1030, "{\"id\":" + id + "}");
        Screens.await(() -> ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().isShowing());
        // With StandIns stopped, signing in fails and the failure toast shows; start() runs in
        // finally so later tests find the servers up.
        StandIns.stop();
        try {
            click(ShadowDialog.getLatestDialog(), R.id.tv_qiandao);
            Screens.await(() -> ShadowToast.showedToast("签到失败"));
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void teacherStartsAVoteAndSeesCountsAndShares() throws Exception {
        enter(true);
        Screens.click(screen, R.id.iv_main);
        Screens.click(screen, R.id.iv_vote);
        Dialog vote = ShadowDialog.getLatestDialog();
        // The vote starts with four options, and iv_add appends E.
        assertTrue(text(vote).contains("A\nB\nC\nD\n"));
        click(vote, R.id.iv_add);
        assertTrue(text(vote).contains("A\nB\nC\nD\nE\n"));
        click(vote, R.id.tv_certain);
        JsonObject ask = message(rpc(1028, ""));
        assertEquals(5, ask.get("topicNum").getAsInt());
        String count = ask.get("voteCount").getAsString();
        // voteCount is the key of the vote's record on the server.
        assertTrue(StandIns.app().tests().containsKey(Integer.valueOf(count)));

        // Two replies with three choices in all: A twice and C once, so A is 2/3 = 66.7% and C is
        // 1/3 = 33.3%, while the count of answerers is 2.
        send(1029, "{\"A\":\"1\",\"B\":\"0\",\"C\":\"1\",\"D\":\"0\",\"E\":\"0\",\"voteCount\":\"" + count + "\"}");
        send(1029, "{\"A\":\"1\",\"B\":\"0\",\"C\":\"0\",\"D\":\"0\",\"E\":\"0\",\"voteCount\":\"" + count + "\"}");
        Screens.await(() -> text(vote).contains("答题人数：\n2\n"));
        assertTrue(text(vote).contains("66.7%\n0.0%\n33.3%\n0.0%\n0.0%\n2人\n0人\n1人\n0人\n0人\n"));

        // Back on the start panel a sixth option is added; a late reply to the five-option vote still counts.
        click(vote, R.id.tv_certain);
        click(vote, R.id.iv_add);
        // The third reply, choosing B, raises the total to 3 and makes B's row, child 1, read 1人.
        send(1029, "{\"A\":\"0\",\"B\":\"1\",\"C\":\"0\",\"D\":\"0\",\"E\":\"0\",\"voteCount\":\"" + count + "\"}");
        Screens.await(() -> "3".equals(((TextView) vote.findViewById(R.id.tv_all_count_summary)).getText().toString()));
        assertEquals("1人", ((TextView) ((ViewGroup) vote.findViewById(R.id.ll_count_summary)).getChildAt(1)).getText().toString());
    }

    @Test
    public void studentAnswersAVote() throws Exception {
        enter(false);
        // The student receives a three-option vote with voteCount 7.
        send(1028, "{\"A\":\"\",\"B\":\"\",\"C\":\"\",\"indexs\":{\"0\":\"\",\"1\":\"\",\"2\":\"\"},\"topic\":\"\",\"topicNum\":3,\"voteCount\":\"7\"}");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).contains("A\nB\nC\n"));
        Dialog select = ShadowDialog.getLatestDialog();
        ViewGroup options = select.findViewById(R.id.ll_select);
        // Child 1 of the option list is B.
        options.getChildAt(1).performClick();
        click(select, R.id.tv_submit);
        JsonObject reply = message(rpc(1029, ""));
        // The reply marks the chosen option 1 and the others 0, and it keeps voteCount.
        assertEquals(JsonParser.parseString("{\"A\":\"0\",\"B\":\"1\",\"C\":\"0\",\"voteCount\":\"7\"}"), reply);
        assertFalse(select.isShowing());
    }

    @Test
    public void answerSheetOpensTheStudentsPageCarriesItsMessagesAndCloses() throws Exception {
        enter(false);
        String question = "{\"type\":\"question\",\"id\":\"q1\",\"title\":\"1+1\",\"options\":[\"1\",\"2\"]}";
        send(4026, question);
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        WebView page = sheet.findViewById(R.id.webview_answer);
        // The sheet loads the student page from the app's assets, and the asset must exist.
        assertTrue(js().contains("file:///android_asset/answer/student.html\n"));
        assertNotNull(screen.getAssets().open("answer/student.html"));
        // The question is forwarded to the page as bukaClicker, with the JSON string quoted by
        // JSONObject.quote.
        String forwarded = "javascript: bukaClicker(JSON.parse(" + JSONObject.quote(question) + "))\n";
        assertTrue(js().endsWith(forwarded));

        bridge(page, "clickerAction", "{\"type\":\"loaded\"}");
        Screens.idle();
        // When the page reports it has loaded, an init with the room's users is sent, and the
        // question is forwarded again after it.
        assertTrue(js().endsWith("javascript: bukaClicker(JSON.parse(" + JSONObject.quote("{\"type\":\"init\",\"users\":[{\"userId\":\""
                + student.user_id + "\",\"nickname\":\"Student\"}]}") + "))\n" + forwarded));
        String answer = "{\"type\":\"answer\",\"id\":\"q1\",\"answer\":\"2\"}";
        bridge(page, "clickerSend", answer);
        // clickerSend goes to the room unchanged as a 4026.
        assertEquals(answer, rpc(4026, "answer").get("message").getAsString());

        // A 4027 closes the sheet.
        send(4027, "");
        Screens.await(() -> !sheet.isShowing());
    }

    @Test
    public void lotteryShowsCyclesStopsOnTheChosenNameAndCloses() throws Exception {
        enter(false);
        // A 1035 opens the lottery dialog showing the given name.
        send(1035, "{\"name\":\"Lucy\"}");
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog()).contains("Lucy"));
        Dialog lottery = ShadowDialog.getLatestDialog();
        TextView name = lottery.findViewById(R.id.tv_content);
        // A 1036 starts cycling the name list towards the selected name.
        send(1036, "{\"nameList\":[\"Ann\",\"Bob\",\"Cid\"],\"selectName\":\"Bob\"}");
        Screens.await(() -> !"Lucy".equals(name.getText().toString()));
        // For one second, in 100 ms steps, the label only ever shows names from the list.
        for (int i = 0; i < 10; i++) {
            assertTrue(name.getText().toString().matches("Ann|Bob|Cid"));
            later(100);
        }
        // Three more seconds end the cycling on selectName.
        later(3000);
        assertEquals("Bob", name.getText().toString());
        // A 1037 closes the dialog.
        send(1037, "");
        Screens.await(() -> !lottery.isShowing());
    }

    @Test
    public void countdownCountsTheGivenSecondsAndStops() throws Exception {
        enter(false);
        // 90 seconds show as 01:30 in minutes and seconds, and two seconds later the view reads
        // 01:28.
        send(4011, "{\"time\":90}");
        Screens.await(() -> screen.mCountdownView.isShown());
        assertEquals("01:30", screen.mCountdownView.getText().toString());
        later(2000);
        assertEquals("01:28", screen.mCountdownView.getText().toString());
        // 3661 s is 1 h 1 min 1 s, shown with hours as 01:01:01.
        send(4011, "{\"time\":3661}");
        Screens.await(() -> "01:01:01".equals(screen.mCountdownView.getText().toString()));
        // A 4012 hides the countdown and stops it: two more seconds leave the text unchanged.
        send(4012, "");
        Screens.await(() -> !screen.mCountdownView.isShown());
        later(2000);
        assertEquals("01:01:01", screen.mCountdownView.getText().toString());
    }

    // ---- helpers ----

    /** Keeps every URL and script the screens hand a WebView, one per line. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * The buffer is static and shared by every WebView and test, which is why enter() clears
         * it.
         */
        static final StringBuilder LOADED = new StringBuilder();

        /** The page takes every touch it is given. */
        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouch(android.view.MotionEvent event) {
            // An onTouchEvent that reaches the shadow counts as taken.
            return true;
        }

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // Scripts run through evaluateJavascript do not pass here; the drawing test reads
            // those from the shadow instead. super keeps ShadowWebView's own record.
            LOADED.append(url).append('\n');
            super.loadUrl(url, headers);
        }
    }

    /** The device's pictures as MediaStore lists them: one, at {@link #path}. */
    public static class Pictures extends ContentProvider {
        /**
         * The path must be set before the provider is set up and queried.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            // The row holds the path and then the file name, so the query must ask for exactly two
            // columns in that order.
            c.addRow(new Object[]{path, new File(path).getName()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /**
     * A room of a new teacher that a new student has been in before. The other side joins it as a signalling
     * client; the app logs in, taps the room on its home list and is in the room, published (teacher) or joined.
     */
    private void enter(boolean asTeacher) throws Exception {
        // Fresh phone numbers give each test new users.
        String tPhone = Screens.newPhone(), sPhone = Screens.newPhone();
        teacher = StandIns.app().addUser(tPhone, "secret1", "Teacher");
        student = StandIns.app().addUser(sPhone, "secret1", "Student");
        room = StandIns.app().addRoom(teacher.user_id, "Board", 1, 0, null);
        AppServer.User other = asTeacher ? student : teacher;
        // The peer connects under the other user's phone and joins the SDK room with that user's
        // info: role 2 for the student peer and 1 for the teacher peer.
        peer = StandIns.signal().client(other.phone_num);
        peer.join(room.room_sdk_id, "{\"user_id\":\"" + other.user_id + "\",\"role\":" + (asTeacher ? 2 : 1)
                + ",\"user_nickname\":\"" + other.user_nickname + "\",\"login_id\":\"" + other.user_id + "\",\"sdk\":3}");
        // An SDK login left by an earlier test is ended, and the test waits for it, so the login
        // below starts from logged out.
        if (BukaSDKManager.getUserManager().isLogin()) {
            BukaSDKManager.getUserManager().logout();
            Screens.await(() -> !BukaSDKManager.getUserManager().isLogin());
        }
        room.members.put(student.user_id, 2);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Screens.login returns the intent for the home screen, and the home screen is built from
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Screens.login(login, asTeacher ? tPhone : sPhone, "secret1")).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        Screens.await(() -> Screens.text(main).contains("Board"));
        tap(list.getChildAt(0));
        Intent[] next = new Intent[1];
        // Started intents are drained until the room screen's intent appears; the one-element
        // array lets the lambda hand it out.
        Screens.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(InteractionActivity.class.getName()));
        screen = Robolectric.buildActivity(InteractionActivity.class, next[0]).setup().get();
        // The teacher waits for its 4003 with the board URL, and the student waits for the login
        // and both members in the SDK room, so tests start once the screen has settled.
        if (asTeacher) {
            rpc(4003, WHITEBOARD);
        } else {
            Screens.await(() -> BukaSDKManager.getUserManager().isLogin() && StandIns.signal().members(room.room_sdk_id).size() == 2);
        }
        // Clearing the buffer makes js() begin at the room.
        Page.LOADED.setLength(0);
    }

    /** Leaves the room as a user does: back, then 确定. */
    @After
    public void leave() {
        // A screen that is already finishing is skipped.
        if (screen != null && !screen.isFinishing()) {
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Back brings up a confirm dialog, and the button labelled 确定 confirms it; waiting for
            // the SDK logout lets the next enter() start logged out.
            Screens.find(screen.getWindow().getDecorView(), "确定").performClick();
            Screens.await(() -> !BukaSDKManager.getUserManager().isLogin());
        }
        if (peer != null) {
            peer.close();
        }
    }

    private String self() {
        // rpc() matches frames against this session id to pick the app's own RPCs.
        return BukaSDKManager.getConnectManager().getSession().getSession_id();
    }

    /** The other side broadcasts an RPC to the room. */
    private void send(long type, String message) {
        JsonObject b = new JsonObject();
        b.addProperty("message", message);
        b.addProperty("type", type);
        b.addProperty("delay", 0);
        // The broadcast's answer must carry no errorcode.
        assertFalse(peer.call("room/rpc/broadcast.do", b).has("errorcode"));
    }

    /** The next RPC of this type the app sends that reaches the other side with a message containing the text. */
    private JsonObject rpc(long type, String containing) throws InterruptedException {
        // This polls for up to 20 s; each round idles the main looper so the app can send, then
        // waits up to 50 ms on peer.await('h', 50).
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Screens.idle();
            String frame = peer.await('h', 50);
            if (frame != null) {
                JsonObject o = JsonParser.parseString(frame).getAsJsonObject();
                // Frames of another type, from another session or without the text are dropped, so
                // earlier RPCs are skipped; an empty text matches any message.
                if (o.get("type").getAsLong() == type && o.get("send_session_id").getAsString().equals(self())
                        && o.get("message").getAsString().contains(containing)) {
                    return o;
                }
            }
        }
        // fail throws, so the null return is never reached.
        fail("no rpc " + type + " with " + containing);
        return null;
    }

    private static JsonObject message(JsonObject rpc) {
        // The RPC's message is a JSON object held inside a string.
        return JsonParser.parseString(rpc.get("message").getAsString()).getAsJsonObject();
    }

    /** Every URL and script handed to a WebView since the room was entered, one per line. */
    private static String js() {
        return Page.LOADED.toString();
    }

    /** The page calls a method of the JS bridge object the screen or dialog added as "buka". */
    private static void bridge(WebView view, String method, String arg) throws Exception {
        Object buka = ((ShadowWebView) shadowOf(view)).getJavascriptInterface("buka");
        // The method is looked up by name with one String parameter and invoked reflectively, as
        // the page's JS would call it; Screens.idle then runs what it posts.
        Method m = buka.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(buka, arg);
        Screens.idle();
    }

    /** Whether the board's WebView takes a touch. */
    private boolean touches() {
        // A down event at (10, 10) checks whether the WebView would take a touch.
        return screen.mWebView.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Lets the given time pass on the main looper. */
    private static void later(long millis) {
        // idleFor advances the looper's clock and runs the tasks that fall due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The rows the open list pop-up shows. */
    private static String rows() {
        Screens.await(() -> popup() != null && popup().isShowing());
        ListView list = popup().getContentView().findViewById(R.id.lv_pop);
        StringBuilder out = new StringBuilder();
        // Each adapter item's toString becomes one row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(list.getAdapter().getItem(i)).append('\n');
        }
        return out.toString();
    }

    /** Taps the row of the open list pop-up that starts with the name. */
    private static void pick(String name) {
        Screens.await(() -> popup() != null && popup().isShowing());
        ListView list = popup().getContentView().findViewById(R.id.lv_pop);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first row that starts with the name wins; performItemClick with a null view runs
            // the list's item listener.
            if (list.getAdapter().getItem(i).toString().startsWith(name)) {
                list.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        // On a miss, the message lists every row the pop-up shows.
        fail("no row " + name + " in " + rows());
    }

    /** The message of the loading dialog on show, or null. */
    private static String loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a LoadingDialog that is showing counts, and its tv_msg text is returned.
            if (d instanceof LoadingDialog && d.isShowing()) {
                return ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
            }
        }
        return null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Screens.idle();
    }

    /** Every text the dialog shows, one per line. */
    private static String text(Dialog dialog) {
        return Screens.text(dialog.getWindow().getDecorView());
    }

    /** Taps the view, or the first view inside it that listens for taps. */
    private static boolean tap(View view) {
        // The search is depth first: the first view with a click listener is clicked, and true
        // stops it.
        if (view.hasOnClickListeners()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
