/*
 * Tests the rpc manager against the StandIns signalling server. It sends broadcast and unicast
 * rpcs over HTTP and over the socket. It checks the 'h' frames raw clients read, the listener
 * callbacks and the rpc history. Frames are flattened to "session type message" and listener
 * entries to "type session: message", so each check is one string comparison. @After disconnects
 * the SDK.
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
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.listener.manager.RpcManagerListener;

import static tv.buka.sdk.Receipts.*;
import static org.junit.Assert.assertEquals;

/** The rpc manager's calls against the signalling stand-in: broadcast and unicast over HTTP and the socket, delivery, history. */
@RunWith(RobolectricTestRunner.class)
public class RpcManagerTest {

    /**
     * Listener output as "type session: message", in arrival order.
     */
    private final List<String> received = new ArrayList<>();

    @After
    public void disconnect() {
        BukaSDKManager.getConnectManager().disconnect();
    }

    @Test
    public void broadcastRpcReachesEveryMemberWithTypeMessageAndSender() throws Exception {
        String user = Screens.newPhone(), room = "room" + user;
        try (SignalServer.Client other = StandIns.signal().client("o" + user)) {
            other.join(room, "{}");
            String self = loginSdk(user, room);
            RpcManagerListener rpc = BukaSDKManager.getRpcManager();
            rpc.addListener(r -> received.add(r.getType() + " " + r.getSend_session_id() + ": " + r.getMessage()));
            Outcome sent = new Outcome();
            // The HTTP broadcast is checked through its asynchronous receipt.
            rpc.sendBroadcastRpc("{\"page\":2}", 4003L, 0, sent);
            assertEquals("ok", await(sent));
            // Rpcs arrive as 'h' frames carrying the sender's session, the numeric type and the
            // message.
            assertEquals(self + " 4003 {\"page\":2}", rpc(frame(other, 'h')));
            Outcome overSocket = new Outcome();
            rpc.sendBroadcastRpcWithSocket("{\"line\":1}", 4010L, 0, overSocket);
            // The socket variant's receipt is already ok when the call returns, so it is read
            // without await.
            assertEquals("ok", overSocket.result);
            assertEquals(self + " 4010 {\"line\":1}", rpc(frame(other, 'h')));
            // Both broadcasts reach the sender's own listener, in the order they were sent.
            Screens.await(() -> received.size() == 2);
            assertEquals(Arrays.asList("4003 " + self + ": {\"page\":2}", "4010 " + self + ": {\"line\":1}"), received);
            assertEquals(received, history(rpc.getRpcArr()));
        }
    }

    @Test
    public void unicastRpcReachesOnlyItsTarget() throws Exception {
        String user = Screens.newPhone(), room = "room" + user;
        RpcManagerListener rpc = BukaSDKManager.getRpcManager();
        Outcome early = new Outcome();
        // Before any connect the error is set at once, even for a target that does not exist.
        rpc.sendUnicastRpc("x", 1005L, 0, "nosuchsession", early);
        assertEquals("error", early.result);
        try (SignalServer.Client to = StandIns.signal().client("t" + user);
             SignalServer.Client by = StandIns.signal().client("b" + user)) {
            to.join(room, "{}");
            by.join(room, "{}");
            String self = loginSdk(user, room);
            Outcome sent = new Outcome();
            rpc.sendUnicastRpc("speak", 1005L, 0, to.sessionId, sent);
            assertEquals("ok", await(sent));
            assertEquals(self + " 1005 speak", rpc(frame(to, 'h')));
            Outcome overSocket = new Outcome();
            // The socket unicast likewise resolves ok on return and reaches the target as the next
            // 'h' frame.
            rpc.sendUnicastRpcWithSocket("stop", 1006L, 0, to.sessionId, overSocket);
            assertEquals("ok", overSocket.result);
            assertEquals(self + " 1006 stop", rpc(frame(to, 'h')));
            // This overload takes no receipt. The bystander's first 'h' frame is this broadcast,
            // which shows neither unicast reached it.
            rpc.sendBroadcastRpc("all", 1020L, 0);
            assertEquals(self + " 1020 all", rpc(frame(by, 'h')));
        }
    }

    /**
     * Flattens a received frame to "session type message".
     */
    private static String rpc(JsonObject f) {
        return f.get("send_session_id").getAsString() + " " + f.get("type").getAsLong() + " " + f.get("message").getAsString();
    }

    /**
     * Flattens the history in the listener's format, so the two can be compared directly.
     */
    private static List<String> history(List<Rpc> rpcs) {
        List<String> out = new ArrayList<>();
        for (Rpc r : rpcs) out.add(r.getType() + " " + r.getSend_session_id() + ": " + r.getMessage());
        return out;
    }
}
