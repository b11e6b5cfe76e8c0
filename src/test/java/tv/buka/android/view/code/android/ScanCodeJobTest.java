/*
 * Drives a room QR scan end to end. A logged-in home screen opens the capture screen from its scan
 * icon. The capture screen is then fed synthetic camera preview frames that hold QR codes. The
 * view intent it produces is replayed into a fresh home screen, which must start the room screen.
 * The preview size set on the opened camera matches the frames that frame() renders, so the
 * decoder reads each frame at the size it was drawn.
 */
package tv.buka.android.view.code.android;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.AppServer;
import standin.StandIns;
import tv.buka.android.R;
import tv.buka.android.Screens;
import tv.buka.android.entity.RoomLoginInfoEntity;
import tv.buka.android.ui.home.MainActivity;
import tv.buka.android.ui.interaction.InteractionActivity;
import tv.buka.android.ui.login.LoginActivity;

import static tv.buka.android.ui.home.Home.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Scanning a room's QR code from the home screen's scan icon. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeJobTest {

    /**
     * Width and height in pixels of both the rendered QR code and the camera preview; frame()
     * sizes its buffer from it, so changing it changes both together.
     */
    private static final int SIZE = 240;

    @Test
    public void scannedRoomLinkIsOpenedByTheHomeScreenWhichEntersTheRoom() throws Exception {
        String phone = Screens.newPhone();
        StandIns.app().addUser(phone, "secret1", "Tom");
        // A second user owns the room, so the logged-in first user enters a room created by
        // someone else.
        int other = StandIns.app().addUser(Screens.newPhone(), "secret1", "Ann").user_id;
        AppServer.Room room = StandIns.app().addRoom(other, "Biology", 1, 0, null);
        // The home screen is built from the intent the login screen yields after logging in with
        // the first user's phone and password.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Screens.login(Robolectric.setupActivity(LoginActivity.class), phone, "secret1")).setup().get();

        Screens.click(main, R.id.iv_bar_back);
        Intent scan = next(main);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The camera passed with every frame reports a SIZE by SIZE preview, matching the buffers
        // frame() builds.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);

        // Plain text decodes as a QR code but is no room link, so the capture screen shows its
        // error toast and keeps running instead of finishing.
        capture.onPreviewFrame(frame("just some text"), camera);
        assertEquals("不是有效的教室二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());

        String link = "http://www.classroom.example/room?room_id=" + room.room_id;
        capture.onPreviewFrame(frame(link), camera);
        // A room link makes the capture screen start an ACTION_VIEW intent carrying exactly the
        // scanned text, and then finish.
        Intent view = next(capture);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        assertTrue(capture.isFinishing());

        // Replaying that view intent into a new home screen must start the interaction screen,
        // with room login info for the same room_id.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Intent entered = next(opened);
        assertEquals(InteractionActivity.class.getName(), entered.getComponent().getClassName());
        assertEquals(room.room_id, ((RoomLoginInfoEntity) entered.getParcelableExtra("room_login_info")).room_id);
    }

    /** A camera preview frame (NV21: luminance, then neutral chroma) showing the text's QR code. */
    private static byte[] frame(String text) throws Exception {
        // Set bits of the matrix are the dark modules of a SIZE by SIZE code.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // NV21 holds a full-size luminance plane, then interleaved chroma at a quarter of that, so
        // 240 * 240 * 3 / 2 = 86,400 bytes.
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        // 128 is neutral chroma, so the picture stays grey; the luminance part is overwritten
        // below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < SIZE; y++) {
            // Rows are laid out one after another, so (x=3, y=1) lands at 1 * 240 + 3 = 243; dark
            // modules become 0 and light ones 255.
            for (int x = 0; x < SIZE; x++) nv21[y * SIZE + x] = code.get(x, y) ? 0 : (byte) 255;
        }
        return nv21;
    }
}
