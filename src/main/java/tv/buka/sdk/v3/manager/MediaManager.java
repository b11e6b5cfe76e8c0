package tv.buka.sdk.v3.manager;

import android.view.SurfaceView;

import java.util.List;

import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.MediaManagerListener;

/**
 * SDK-level media manager. The SDK has no media path of its own (the app drives its media engine
 * directly), so nothing is publishing or playing and every request is answered with onError.
 */
public class MediaManager implements MediaManagerListener {

    private static void fail(ReceiptListener<?> listener) {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void markId(int direction, String streamId, ReceiptListener<List<Long>> listener) {
        fail(listener);
    }

    @Override
    public boolean isPublish(Long userId, Long streamId) {
        return false;
    }

    @Override
    public void startPulish(Long userId, Long streamId, ReceiptListener<SurfaceView> listener) {
        fail(listener);
    }

    @Override
    public void stopPulish(Long userId, Long streamId, ReceiptListener<SurfaceView> listener) {
        fail(listener);
    }

    @Override
    public boolean isPlay(Long userId, Long streamId) {
        return false;
    }

    @Override
    public void startPlay(Long userId, Long streamId, ReceiptListener<SurfaceView> listener) {
        fail(listener);
    }

    @Override
    public void stopPlay(Long userId, Long streamId, ReceiptListener<SurfaceView> listener) {
        fail(listener);
    }
}
