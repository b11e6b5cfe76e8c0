/*
 * Tests the connect manager's lifecycle against the StandIns signalling server. A connect yields a
 * session registered on the server, and a second connect while connected is refused. Disconnect
 * removes the session, and a refused subscribe leaves the manager free to connect again. A raw
 * client under the same user turns the SDK's session off. Listener callbacks are recorded as short
 * words in events for ordered checks, and @After disconnects whatever a test left open.
 */
package tv.buka.sdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SignalServer;
import standin.StandIns;
import tv.buka.android.Screens;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;

import static tv.buka.sdk.Receipts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The connect manager's calls against the signalling stand-in: connect, session, servers, disconnect, session off. */
@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    /**
     * One word per ConnectListener callback, in firing order; server list changes are not
     * recorded.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void disconnect() {
        BukaSDKManager.getConnectManager().disconnect();
    }

    @Test
    public void connectSubscribesASessionThatDisconnectEnds() throws Exception {
        String user = Screens.newPhone();
        ConnectManagerListener cm = BukaSDKManager.getConnectManager();
        cm.addListener(listener());
        Outcome receipt = new Outcome();
        // The manager reports connecting right after the call, before the receipt resolves; once
        // the receipt is ok it reports connected and no longer connecting.
        cm.connect(user, "", receipt);
        assertTrue(cm.isConnecting());
        assertEquals("ok", await(receipt));
        assertTrue(cm.isConnect());
        assertFalse(cm.isConnecting());
        // The listener was added before connect, so exactly one "connected" callback is expected.
        assertEquals(Collections.singletonList("connected"), events);
        Session session = cm.getSession();
        // The session's server is the bind address, and its id is registered on the server.
        assertEquals(StandIns.BIND, session.getServer_ip());
        assertTrue(StandIns.signal().sessions().containsKey(session.getSession_id()));
        // The server list arrives later than the receipt, so it is polled until it holds only the
        // bind address.
        Screens.await(() -> cm.getServerArr().equals(Collections.singletonList(StandIns.BIND)));

        Outcome again = new Outcome();
        // A connect while already connected fails at once, with no await.
        cm.connect(user, "", again);
        assertEquals("error", again.result);
        // Changing to the server already in use keeps the very same Session object.
        cm.changeServer(StandIns.BIND);
        assertSame(session, cm.getSession());

        cm.disconnect();
        assertFalse(cm.isConnect());
        assertNull(cm.getSession());
        // The server drops the session asynchronously, so the check is polled.
        Screens.await(() -> !StandIns.signal().sessions().containsKey(session.getSession_id()));
    }

    @Test
    public void aRefusedSubscribeFailsTheReceiptAndLeavesTheManagerFreeToConnect() throws Exception {
        String user = Screens.newPhone();
        ConnectManagerListener cm = BukaSDKManager.getConnectManager();
        Outcome refused = new Outcome();
        // An empty user name is refused. Afterwards the manager is neither connected nor
        // connecting, and the next connect succeeds.
        cm.connect("", "", refused);
        assertEquals("error", await(refused));
        assertFalse(cm.isConnect());
        assertFalse(cm.isConnecting());

        Outcome receipt = new Outcome();
        cm.connect(user, "", receipt);
        assertEquals("ok", await(receipt));
    }

    @Test
    public void theSameUserConnectingElsewhereTurnsTheSessionOff() throws Exception {
        String user = Screens.newPhone();
        ConnectManagerListener cm = BukaSDKManager.getConnectManager();
        Outcome receipt = new Outcome();
        cm.connect(user, "", receipt);
        assertEquals("ok", await(receipt));
        // The listener is added after connecting, so events hold only what happens from here on.
        cm.addListener(listener());
        // A raw client under the same user name takes over. The SDK receives "off" and is no
        // longer connected, while the new client's session stays registered.
        try (SignalServer.Client elsewhere = StandIns.signal().client(user)) {
            Screens.await(() -> events.contains("off"));
            assertFalse(cm.isConnect());
            assertTrue(StandIns.signal().sessions().containsKey(elsewhere.sessionId));
        }
    }

    private ConnectListener listener() {
        return new ConnectListener() {
            public void onSessionOff() { events.add("off"); }
            public void onSessionPackageLost() { events.add("lost"); }
            public void onSessionConnected() { events.add("connected"); }
            public void onSessionDisconnected() { events.add("disconnected"); }
            public void onServerArrChanged() { }
        };
    }
}
