/*
 * Tests the rules the signalling connection rests on. The PackageBean frame layout must
 * round-trip. Gaps in the package index, fed straight into SignalJNI's message callback with no
 * live connection, must be reported once as lost. NetManager must choose the reachable server and
 * its ports, and IpUtils classifies private addresses.
 */
package tv.buka.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import standin.StandIns;
import tv.buka.android.Screens;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.utils.IpUtils;
import tv.buka.sdk.v3.manager.secret.NetManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the signalling connect rests on: the frame layout, the package-index check, server selection. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRulesTest {

    @Test
    public void packageBeanLayoutReadsBackWhatItWrites() {
        // The content holds multibyte characters, so the length counts UTF-8 bytes: 12 ASCII
        // bytes, 6 for the two characters and 2 more make 20.
        PackageBean out = new PackageBean(Type.V3_C2S_RPC_BROADCAST, "{\"message\":\"板书\"}");
        byte[] buf = out.getBuf();
        // A frame starts with 'S', then a big-endian four-byte length in bytes 1 to 4; a length of
        // 20 reads as bytes 0, 0, 0, 20.
        assertEquals('S', buf[0]);
        assertEquals(out.getLength(), ((buf[1] & 0xff) << 24) | ((buf[2] & 0xff) << 16) | ((buf[3] & 0xff) << 8) | (buf[4] & 0xff));
        assertEquals("{\"message\":\"板书\"}".getBytes(StandardCharsets.UTF_8).length, out.getLength());

        // Parsing the bytes back restores the type and content and rebuilds the same buffer.
        PackageBean in = new PackageBean(buf);
        assertEquals(Type.V3_C2S_RPC_BROADCAST, in.getType());
        assertEquals("{\"message\":\"板书\"}", in.getContent());
        assertArrayEquals(buf, in.getBuf());

        // A buffer not starting with 'S', or null, gives type 0 instead of throwing.
        assertEquals(0, new PackageBean(new byte[]{'h', 0}).getType());
        assertEquals(0, new PackageBean(null).getType());
    }

    @Test
    public void aJumpInThePackageIndexIsReportedOnceAsLost() {
        // A one-element array, so the anonymous listener can count.
        final int[] lost = new int[1];
        ConnectListener listener = new ConnectListener() {
            public void onSessionOff() { }
            public void onSessionPackageLost() { lost[0]++; }
            public void onSessionConnected() { }
            public void onSessionDisconnected() { }
            public void onServerArrChanged() { }
        };
        BukaSDKManager.getConnectManager().addListener(listener);
        // Clears the remembered index, so the first frame is not compared with one from an earlier
        // test.
        SignalJNI.cancelLastIndex();
        index("1", "2");
        // Each last_index equals the previous current_index, so nothing is lost.
        index("2", "3");
        assertEquals(0, lost[0]);
        // last_index 5 does not follow the previous current_index 3, so one loss is reported.
        index("5", "6");
        assertEquals(1, lost[0]);
        // 6 follows 6, so the count stays at one.
        index("6", "7");
        assertEquals(1, lost[0]);
        BukaSDKManager.getConnectManager().removeListener(listener);
    }

    private static void index(String last, String current) {
        // Builds an index frame and hands it to the message callback as if it had arrived from the
        // native side; the arguments are passed exactly as shown.
        byte[] frame = new PackageBean(Type.V3_S2C_USER_PACKAGE_INDEX,
                "{\"last_index\":\"" + last + "\",\"current_index\":\"" + current + "\"}").getBuf();
        SignalJNI.SignalMsgCallBack(1, frame, frame.length, 0);
        // Runs the posted callbacks before the count is checked.
        Screens.idle();
    }

    @Test
    public void serverSelectionTakesTheReachableServerAndItsPorts() throws Exception {
        // Starts the servers, since this test never connects first.
        StandIns.start();
        final boolean[] loaded = new boolean[1];
        // loadServer reports through its callback, so the flag is polled.
        NetManager.getInstance().loadServer(() -> loaded[0] = true);
        Screens.await(() -> loaded[0]);
        assertEquals(StandIns.BIND, NetManager.getInstance().getSocketIp());
        assertEquals(StandIns.BIND, NetManager.getInstance().getHttpIp());
        assertEquals(StandIns.SIGNAL_HTTP_PORT, NetManager.getInstance().getHttpPort());
        assertEquals(StandIns.SIGNAL_TCP_PORT, NetManager.getInstance().getSocketPort());

        // Private ranges are 10/8, 172.16 to 172.31 and 192.168; 172.32 falls outside them, and
        // loopback is not counted as local.
        assertTrue(IpUtils.isLocalIp("10.1.2.3"));
        assertTrue(IpUtils.isLocalIp("172.31.255.1"));
        assertFalse(IpUtils.isLocalIp("172.32.0.1"));
        assertTrue(IpUtils.isLocalIp("192.168.0.9"));
        assertFalse(IpUtils.isLocalIp("127.0.0.1"));
    }
}
