/*
 * Tests the SDK chat manager against the StandIns signalling server. Each test logs the SDK into a
 * fresh room next to raw server clients and sends chat through the manager. It then checks the 'f'
 * frames the clients read, the listener callbacks and the kept history. Messages are flattened to
 * "session: message" strings, so order and sender are compared in one assertion. The @After
 * disconnect leaves the SDK unconnected for the next test.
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
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.manager.ChatManagerListener;

import static tv.buka.sdk.Receipts.*;
import static org.junit.Assert.assertEquals;

/** The chat manager's calls against the signalling stand-in: broadcast and unicast chat, delivery, history. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    /**
     * Listener output as "session: message", appended in arrival order.
     */
    private final List<String> received = new ArrayList<>();

    @After
    public void disconnect() {
        BukaSDKManager.getConnectManager().disconnect();
    }

    @Test
    public void broadcastChatReachesEveryMemberAndTheHistory() throws Exception {
        // The room name comes from a fresh phone, so tests share neither users nor rooms.
        String user = Screens.newPhone(), room = "room" + user;
        // The other client joins before the SDK logs in, so it is already a member when the
        // broadcast goes out; try-with-resources closes its connection.
        try (SignalServer.Client other = StandIns.signal().client("o" + user)) {
            other.join(room, "{}");
            String self = loginSdk(user, room);
            ChatManagerListener chat = BukaSDKManager.getChatManager();
            chat.addListener(c -> received.add(c.getSend_session_id() + ": " + c.getMessage()));
            chat.sendBroadcastChat("大家好");
            JsonObject f = frame(other, 'f');
            assertEquals(self, f.get("send_session_id").getAsString());
            assertEquals("大家好", f.get("message").getAsString());

            JsonObject body = new JsonObject();
            body.addProperty("message", "hello");
            // The other client sends over the server's HTTP route, and the SDK listener must
            // receive it as a second message.
            other.call("room/chat/broadcast.do", body);
            // The sender's own broadcast also reaches its listener, so two entries are expected,
            // own message first.
            Screens.await(() -> received.size() == 2);
            assertEquals(Arrays.asList(self + ": 大家好", other.sessionId + ": hello"), received);
            // The chat history keeps the same two messages in the same order.
            assertEquals(received, history(chat.getChatArr()));
        }
    }

    @Test
    public void unicastChatReachesOnlyItsTargetAndFailsForAStranger() throws Exception {
        String user = Screens.newPhone(), room = "room" + user;
        ChatManagerListener chat = BukaSDKManager.getChatManager();
        Outcome early = new Outcome();
        // Before any connect the error is already set when the call returns, so no await is
        // needed.
        chat.sendBroadcastChat("too early", early);
        assertEquals("error", early.result);
        try (SignalServer.Client to = StandIns.signal().client("t" + user);
             SignalServer.Client by = StandIns.signal().client("b" + user)) {
            to.join(room, "{}");
            by.join(room, "{}");
            loginSdk(user, room);
            Outcome sent = new Outcome();
            chat.sendUnicastChat("just you", to.sessionId, sent);
            assertEquals("ok", await(sent));
            // The unicast's receipt resolves ok, and the target's first chat frame holds the
            // unicast text.
            assertEquals("just you", frame(to, 'f').get("message").getAsString());
            Outcome all = new Outcome();
            chat.sendBroadcastChat("everyone", all);
            assertEquals("ok", await(all));
            // The bystander's first chat frame is the broadcast, which shows the earlier unicast
            // never reached it.
            assertEquals("everyone", frame(by, 'f').get("message").getAsString());

            Outcome stranger = new Outcome();
            // An unknown target session fails, and the failure arrives asynchronously through the
            // receipt.
            chat.sendUnicastChat("nobody", "nosuchsession", stranger);
            assertEquals("error", await(stranger));
        }
    }

    /**
     * Flattens the history in the same "session: message" format as the listener.
     */
    private static List<String> history(List<Chat> chats) {
        List<String> out = new ArrayList<>();
        for (Chat c : chats) out.add(c.getSend_session_id() + ": " + c.getMessage());
        return out;
    }
}
