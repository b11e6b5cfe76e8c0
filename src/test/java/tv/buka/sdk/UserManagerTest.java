/*
 * Tests the user manager against the StandIns signalling server. Room login lists the users
 * already present and then self, and logout leaves the room on the server too. Raw clients join,
 * update, leave and drop, and each step must reach the listener in order. getUser fetches sessions
 * outside the room, and a login that waits on a failing connect must fail with it. Login before
 * connect fails at once, and @After disconnects.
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
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.UserListener;
import tv.buka.sdk.listener.manager.UserManagerListener;

import static tv.buka.sdk.Receipts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user manager's calls against the signalling stand-in: room login and logout, users, other clients' events. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * One line per listener callback, e.g. "in session extend", "num 2", "disconnect session
     * extend".
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void disconnect() {
        BukaSDKManager.getConnectManager().disconnect();
    }

    @Test
    public void loginListsTheUsersAlreadyThereAndSelfAndLogoutLeaves() throws Exception {
        String user = Screens.newPhone(), room = "room" + user;
        try (SignalServer.Client other = StandIns.signal().client("other" + user)) {
            // The other client joins with its own user_extend before the SDK even connects.
            other.join(room, "{\"name\":\"Ann\"}");
            String self = connect(user);
            UserManagerListener um = BukaSDKManager.getUserManager();
            Outcome<Object> login = new Outcome<>();
            // The second argument becomes the SDK user's extend.
            um.login(room, "{\"name\":\"Me\"}", login);
            assertEquals("ok", await(login));
            assertTrue(um.isLogin());
            assertEquals(self, um.getSelfUser().getSession_id());
            assertEquals("{\"name\":\"Me\"}", um.getSelfUser().getUser_extend());
            // The user list holds the earlier member first, then self, each as "session extend".
            assertEquals(Arrays.asList(other.sessionId + " {\"name\":\"Ann\"}", self + " {\"name\":\"Me\"}"), users(um.getUserArr()));

            Outcome<Object> logout = new Outcome<>();
            // Logout clears the login state and the list, and the server no longer lists self in
            // the room.
            um.logout(logout);
            assertEquals("ok", await(logout));
            assertFalse(um.isLogin());
            assertTrue(um.getUserArr().isEmpty());
            assertFalse(StandIns.signal().members(room).containsKey(self));
        }
    }

    @Test
    public void anotherClientsJoinUpdateLeaveAndDropReachTheListeners() throws Exception {
        String user = Screens.newPhone(), room = "room" + user;
        connect(user);
        UserManagerListener um = BukaSDKManager.getUserManager();
        um.addListener(listener());
        Outcome<Object> login = new Outcome<>();
        um.login(room, "{}", login);
        assertEquals("ok", await(login));
        // The listener was added before login, so the count first reaches 1 for self alone;
        // clearing the events afterwards makes the checked list start with the others.
        Screens.await(() -> events.contains("num 1"));
        events.clear();
        try (SignalServer.Client a = StandIns.signal().client("a" + user);
             SignalServer.Client b = StandIns.signal().client("b" + user)) {
            a.join(room, "A1");
            b.join(room, "B1");
            // Each join fires "in", then a new count, so two joins end at "num 3".
            Screens.await(() -> events.contains("num 3"));
            JsonObject extend = new JsonObject();
            extend.addProperty("user_extend", "A2");
            // An update over HTTP gives a changed event with the old and new extend.
            a.call("room/user/update.do", extend);
            // A proper leave gives "out" and the count drops to 2.
            b.call("room/user/delete.do", null);
            Screens.await(() -> events.contains("out " + b.sessionId));
            // Closing a's connection without leaving gives "disconnect" with its latest extend A2,
            // not "out", and the count drops to 1.
            a.close();
            Screens.await(() -> events.contains("num 1"));
            assertEquals(Arrays.asList("in " + a.sessionId + " A1", "num 2", "in " + b.sessionId + " B1", "num 3",
                    "changed " + a.sessionId + " A1 -> A2", "out " + b.sessionId, "num 2",
                    "disconnect " + a.sessionId + " A2", "num 1"), events);
            // Only the SDK's own user is left.
            assertEquals(1, um.getUserArr().size());
        }
    }

    @Test
    public void getUserFetchesASessionNotYetKnownAndFailsForNone() throws Exception {
        String user = Screens.newPhone();
        UserManagerListener um = BukaSDKManager.getUserManager();
        Outcome<Object> early = new Outcome<>();
        um.login("room" + user, "{}", early);
        // A login before any connect fails at once, with no await.
        assertEquals("error", early.result);

        connect(user);
        Outcome<Object> login = new Outcome<>();
        um.login("room" + user, "{}", login);
        assertEquals("ok", await(login));
        try (SignalServer.Client elsewhere = StandIns.signal().client("x" + user)) {
            // The client joins a different room, so the SDK has to fetch it from the server by
            // session id.
            elsewhere.join("other" + user, "X1");
            Outcome<User> found = new Outcome<>();
            um.getUser(elsewhere.sessionId, found);
            assertEquals("ok", await(found));
            assertEquals("X1", found.data.getUser_extend());
            Outcome<User> none = new Outcome<>();
            // An unknown session id fails through the receipt.
            um.getUser("nosuchsession", none);
            assertEquals("error", await(none));
        }
    }

    @Test
    public void aLoginWaitingForAConnectThatFailsFailsTooAndItsReceiptMayLogInAgain() throws Exception {
        // Starts the servers, since this test makes no successful connect first.
        StandIns.start();
        UserManagerListener um = BukaSDKManager.getUserManager();
        Outcome<Object> refused = new Outcome<>(), waiting = new Outcome<>(), retried = new Outcome<>();
        // A connect with an empty user is refused. A login made while that connect is still
        // pending waits on it and fails with it, so both receipts end in error.
        BukaSDKManager.getConnectManager().connect("", "", refused);
        um.login("room", "{}", waiting);
        assertEquals("error", await(waiting));
        assertEquals("error", refused.result);

        // Logging in again from inside a failure callback is allowed. With no connection the
        // retry's error is already set when the outer call returns.
        um.login("room", "{}", new ReceiptListener<Object>() {
            public void onSuccess(Object o) { }
            public void onError() { um.login("room", "{}", retried); }
        });
        assertEquals("error", retried.result);
    }

    /**
     * Records each callback in the order it fires; self connect and disconnect are not recorded.
     */
    private UserListener listener() {
        return new UserListener() {
            public void onUserNumChanged(Num num) { events.add("num " + num.getValue()); }
            public void onUserChanged(User o, User n) { events.add("changed " + n.getSession_id() + " " + o.getUser_extend() + " -> " + n.getUser_extend()); }
            public void onUserIn(User u) { events.add("in " + u.getSession_id() + " " + u.getUser_extend()); }
            public void onUserOut(User u) { events.add("out " + u.getSession_id()); }
            public void onUserDisconnect(User u) { events.add("disconnect " + u.getSession_id() + " " + u.getUser_extend()); }
            public void onSelfConnect() { }
            public void onSelfDisconnect() { }
        };
    }

    /**
     * Flattens a user list as "session extend".
     */
    private static List<String> users(List<User> list) {
        List<String> out = new ArrayList<>();
        for (User u : list) out.add(u.getSession_id() + " " + u.getUser_extend());
        return out;
    }
}
