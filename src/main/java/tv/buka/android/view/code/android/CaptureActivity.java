/*
 * Runs the camera preview and decodes it one frame at a time. onResume opens the camera and
 * onPause releases it, while the surface callbacks set and clear mHolder. startPreview runs only
 * when both the camera and the holder exist, so whichever arrives second starts it. Each frame is
 * requested with a one-shot callback, which onPreviewFrame arms again after decoding.
 */
package tv.buka.android.view.code.android;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.bugly.crashreport.BuglyLog;

import java.io.IOException;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.ui.home.MainActivity;

/**
 * Scans a QR code from the camera preview. A URL carrying room_id is opened as ACTION_VIEW by
 * MainActivity (which enters the room) and this screen finishes; other frames are scanned again.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null while paused or when opening failed; onPreviewFrame compares against it before asking
     * for another frame.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Last decoded text that was not a room URL; holding the same wrong code up shows the toast
     * once, not on every frame.
     */
    private String mLastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.sv_capture)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Throws RuntimeException when the camera is busy or blocked, and returns null when
            // there is no back-facing camera; both cases lead to the toast below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            BuglyLog.e(TAG, "open camera error :" + e.getMessage());
        }
        if (mCamera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        } else if (mHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stop and release, so no frame is delivered for a
            // released camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling lets onResume open it again and makes onPreviewFrame's identity check fail
            // for late frames.
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            // Rotates only what is shown; the frame bytes reach onPreviewFrame unrotated.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
            // A one-shot callback delivers a single frame and then clears itself, which paces
            // decoding to one frame at a time.
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException e) {
            BuglyLog.e(TAG, "preview error :" + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a holder, onResume opens the camera but waits for surfaceCreated to start the
        // preview.
        mHolder = null;
    }

    /**
     * Frames come in the camera's default NV21 format, whose first width*height bytes are the
     * luminance that the QR reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = null;
        try {
            // The crop covers the whole frame, and false means no horizontal mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // no code in this frame
        }
        if (text != null) {
            Uri uri = Uri.parse(text);
            if (uri.isHierarchical() && uri.getQueryParameter("room_id") != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri, this, MainActivity.class));
                finish();
                // Returning skips re-arming, so no frame is decoded after finish.
                return;
            }
            if (!text.equals(mLastText)) {
                Toast.makeText(this, "不是有效的教室二维码", Toast.LENGTH_SHORT).show();
            }
            mLastText = text;
        }
        // A frame from a camera that onPause already released or replaced does not re-arm that
        // camera.
        if (camera == mCamera) {
            camera.setOneShotPreviewCallback(this);
        }
    }
}
