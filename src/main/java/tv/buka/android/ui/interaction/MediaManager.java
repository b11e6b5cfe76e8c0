/*
 * Wraps the process-wide bkrtc engine for the room screen. markId must run first: it stores this
 * user's audio and video ids, which startPulish, stopPulish and isPublish then use. startPulish
 * publishes the camera and, only if that works, pushes a "stream" status whose id is kept so
 * stopPulish can delete it. Playback, audio and camera switching pass straight to the engine.
 */
package tv.buka.android.ui.interaction;

import android.content.Context;
import android.media.AudioManager;

import com.bkrtc_sdk.bkrtc_impl;
import com.google.gson.Gson;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import java.util.List;

import tv.buka.android.entity.RoomUserExtendEntity;
import tv.buka.android.entity.StatusExtendEntity;
import tv.buka.android.entity.StreamInfoEntity;
import tv.buka.android.util.SPUtil;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * The room screen's media wrapper over the bkrtc engine: own stream ids, publishing with its "stream"
 * status, playing others' streams, audio and camera.
 */
public class MediaManager {

    /**
     * Written as content_type of this user's own stream, marking it as camera output.
     */
    private static final int CONTENT_TYPE_CAMERA = 1;

    private final bkrtc_impl mEngine = bkrtc_impl.GetInstance();
    private final Gson mGson = new Gson();
    /**
     * Zero until markId runs, so publishing before then passes zero ids to the engine.
     */
    private long mAid;
    private long mVid;
    /**
     * Null while no status is announced; set on a successful push and cleared by stopPulish.
     */
    private String mStatusId;
    private boolean mFrontCamera = true;

    public void loudSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public void initMediaServerMap() {
        mEngine.AveSetServerMap((String) SPUtil.get(BukaSDKManager.getContext(), "media_server_map", ""));
    }

    /**
     * Gets the ids (audio, video) this user publishes with.
     */
    public void markId(int direction, String info, ReceiptListener<List<Long>> listener) {
        List<Long> ids = mEngine.AveMarkId(direction, info);
        // Index 0 is read as the audio id and index 1 as the video id, so the engine's list needs
        // at least two entries; the listener gets the same list.
        mAid = ids.get(0);
        mVid = ids.get(1);
        listener.onSuccess(ids);
    }

    /**
     * Publishes the camera into the renderer and announces it to the room as a "stream" status.
     */
    public void startPulish(String roomId, final SurfaceViewRenderer renderer, final ReceiptListener<SurfaceViewRenderer> listener) {
        // The renderer must be initialised with the engine's EGL context before AvePublish draws
        // into it.
        renderer.init(mEngine.Egl().getEglBaseContext(), null);
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        renderer.setMirror(mFrontCamera);
        if (!mEngine.AvePublish(mAid, mVid, renderer)) {
            listener.onError();
            return;
        }
        String userExtend = BukaSDKManager.getUserManager().getSelfUser().getUser_extend();
        // The self user's extend is JSON containing a user_id; it is sent back unchanged as
        // user_extend beside the new stream info.
        String userId = mGson.fromJson(userExtend, RoomUserExtendEntity.class).getUser_id();
        String streamInfo = mGson.toJson(new StreamInfoEntity(roomId, userId, mAid, mVid, CONTENT_TYPE_CAMERA));
        BukaSDKManager.getStatusManager().pushStatus("stream", mGson.toJson(new StatusExtendEntity(streamInfo, userExtend)),
                new ReceiptListener<String>() {
                    @Override
                    public void onSuccess(String statusId) {
                        mStatusId = statusId;
                        listener.onSuccess(renderer);
                    }

                    @Override
                    public void onError() {
                        // If the room cannot be told, publishing is stopped too, so the engine
                        // does not keep streaming without a status.
                        mEngine.AveStopPublish(mAid, mVid);
                        listener.onError();
                    }
                });
    }

    public void stopPulish() {
        mEngine.AveStopPublish(mAid, mVid);
        // Guarded so that a repeated call deletes the status only once.
        if (mStatusId != null) {
            BukaSDKManager.getStatusManager().deleteStatus(mStatusId);
            mStatusId = null;
        }
    }

    /**
     * 0 for an id means this user's own stream.
     */
    public boolean isPublish(long aId, long vId) {
        // Example: isPublish(0, 0) checks this user's own ids, while isPublish(5, 0) checks audio
        // id 5 with the own video id.
        return mEngine.AveIsPublish(aId == 0 ? mAid : aId, vId == 0 ? mVid : vId);
    }

    public void startPlay(StreamInfoEntity stream, String msg, SurfaceViewRenderer renderer, ReceiptListener<SurfaceViewRenderer> listener) {
        if (mEngine.AvePlay(stream.getAid(), stream.getVid(), renderer)) {
            listener.onSuccess(renderer);
        } else {
            listener.onError();
        }
    }

    public void stopPlay(StreamInfoEntity stream, SurfaceViewRenderer renderer) {
        mEngine.AveStopPlay(stream.getAid(), stream.getVid());
        // A null renderer only stops the stream; a released renderer has to be initialised again
        // before reuse.
        if (renderer != null) {
            renderer.release();
        }
    }

    public void audioPlay() {
        mEngine.AveEnableAudio(true);
    }

    public void audioStopPlay() {
        mEngine.AveEnableAudio(false);
    }

    public void faceCamera(Context context, SurfaceViewRenderer renderer) {
        switchCamera(true, renderer);
    }

    public void backCamera(Context context, SurfaceViewRenderer renderer) {
        switchCamera(false, renderer);
    }

    private void switchCamera(boolean front, SurfaceViewRenderer renderer) {
        mFrontCamera = front;
        mEngine.AveSwitchCamera(front);
        renderer.setMirror(front);
    }
}
