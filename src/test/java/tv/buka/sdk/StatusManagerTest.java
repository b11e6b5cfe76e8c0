/*
 * Tests the status manager. Statuses carry a tag, a status_id, the owning session and an extend
 * string. They are pushed and deleted either by the SDK or by a raw server client in the same
 * room. Tests check the other client's 'i' add and 'p' delete frames, the listener's add, change
 * and delete events, and getStatusArr per tag, which gives null for a tag with nothing in it. A
 * change is fed in directly through SignalJNI's message callback as a status-update frame.
 */
package tv.buka.sdk;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SignalServer;
import standin.StandIns;
import tv.buka.android.Screens;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;

import static tv.buka.sdk.Receipts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The status manager's calls against the signalling stand-in: push, delete, the list per tag, other clients' changes. */
@RunWith(RobolectricTestRunner.class)
public class StatusManagerTest {

    /**
     * One line per listener callback: "add", "delete" or "change old -> new", with id and extend.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void disconnect() {
        BukaSDKManager.getConnectManager().disconnect();
    }

    @Test
    public void pushedAndDeletedStatusesReachTheOtherClientAndTheList() throws Exception {
        String user = Screens.newPhone(), room = "room" + user;
        try (SignalServer.Client other = StandIns.signal().client("o" + user)) {
            other.join(room, "{}");
            // A status pushed before the SDK joins must show up in its list after login.
            String before = push(other, "O1");
            // Consumes the add frame the other client gets for its own push, so the next read
            // returns the SDK's push.
            frame(other, 'i');
            String self = loginSdk(user, room);
            StatusManagerListener sm = BukaSDKManager.getStatusManager();
            sm.addListener(listener());
            // Each entry is flattened as "status_id session extend".
            assertEquals(Arrays.asList(before + " " + other.sessionId + " O1"), statuses(sm.getStatusArr("stream")));

            Outcome<String> pushed = new Outcome<>();
            // On success the receipt's data is the new status_id.
            sm.pushStatus("stream", "S1", pushed);
            assertEquals("ok", await(pushed));
            JsonObject added = frame(other, 'i');
            // The other client's add frame carries the new id, the tag, the SDK's session and the
            // extend.
            assertEquals(pushed.data + " stream " + self + " S1", added.get("status_id").getAsString() + " " + added.get("tag").getAsString()
                    + " " + added.get("session_id").getAsString() + " " + added.get("status_extend").getAsString());
            // The SDK's own push also reaches its listener as one add event.
            Screens.await(() -> events.size() == 1);
            // The list keeps the earlier status first, then the new one.
            assertEquals(Arrays.asList(before + " " + other.sessionId + " O1", pushed.data + " " + self + " S1"), statuses(sm.getStatusArr("stream")));

            Outcome<Object> deleted = new Outcome<>();
            sm.deleteStatus(pushed.data, deleted);
            assertEquals("ok", await(deleted));
            // The other client gets a 'p' frame naming the deleted id.
            assertEquals(pushed.data, frame(other, 'p').get("status_id").getAsString());
            Screens.await(() -> events.size() == 2);
            // The delete event carries the status as it was, still with extend S1.
            assertEquals(Arrays.asList("add " + pushed.data + " S1", "delete " + pushed.data + " S1"), events);
            assertEquals(Arrays.asList(before + " " + other.sessionId + " O1"), statuses(sm.getStatusArr("stream")));
            // A tag that never had a status gives null, not an empty list.
            assertNull(sm.getStatusArr("board"));
        }
    }

    @Test
    public void anotherClientsStatusAddChangeDeleteAndLeaveReachTheListeners() throws Exception {
        String user = Screens.newPhone(), room = "room" + user;
        loginSdk(user, room);
        StatusManagerListener sm = BukaSDKManager.getStatusManager();
        sm.addListener(listener());
        try (SignalServer.Client other = StandIns.signal().client("o" + user)) {
            other.join(room, "{}");
            String first = push(other, "O1");
            // The SDK sees the other client's push as an add.
            Screens.await(() -> events.size() == 1);
            // A status-update frame with the new extend is passed to the callback; the change
            // event gets both old and new.
            byte[] changed = new PackageBean(Type.V3_S2C_STATUS_UPDATE,
                    "{\"status_id\":\"" + first + "\",\"status_extend\":\"O2\"}").getBuf();
            SignalJNI.SignalMsgCallBack(1, changed, changed.length, 0);
            Screens.idle();
            JsonObject body = new JsonObject();
            body.addProperty("status_id", first);
            // The delete event then shows O2, the extend after the change.
            other.call("room/status/delete.do", body);
            String second = push(other, "O3");
            // Add, change, delete, add makes four events.
            Screens.await(() -> events.size() == 4);
            // The other client leaves the room. Its remaining status O3 is removed for the SDK as
            // a fifth event, and the stream tag empties to null.
            other.call("room/user/delete.do", null);
            Screens.await(() -> events.size() == 5);
            assertEquals(Arrays.asList("add " + first + " O1", "change " + first + " O1 -> O2", "delete " + first + " O2",
                    "add " + second + " O3", "delete " + second + " O3"), events);
            assertNull(sm.getStatusArr("stream"));
        }
    }

    private StatusListener listener() {
        return new StatusListener() {
            public void onStatusAdd(Status s) { events.add("add " + s.getStatus_id() + " " + s.getStatus_extend()); }
            public void onStatusDelete(Status s) { events.add("delete " + s.getStatus_id() + " " + s.getStatus_extend()); }
            public void onStatusChanged(Status o, Status n) {
                events.add("change " + n.getStatus_id() + " " + o.getStatus_extend() + " -> " + n.getStatus_extend());
            }
        };
    }

    /** The stand-in client pushes a "stream" status; returns its id. */
    private static String push(SignalServer.Client c, String extend) {
        // Adds a stream status over HTTP and returns the status_id from the response.
        JsonObject body = new JsonObject();
        body.addProperty("tag", "stream");
        body.addProperty("status_extend", extend);
        return c.call("room/status/add.do", body).get("status_id").getAsString();
    }

    /**
     * Flattens a status list as "status_id session extend".
     */
    private static List<String> statuses(List<Status> list) {
        List<String> out = new ArrayList<>();
        for (Status s : list) out.add(s.getStatus_id() + " " + s.getSession_id() + " " + s.getStatus_extend());
        return out;
    }
}
