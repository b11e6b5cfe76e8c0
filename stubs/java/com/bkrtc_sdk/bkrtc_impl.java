// Stands in for the bkrtc media engine (a native audio/video device): hands out stream ids and keeps
// publish/play bookkeeping against renderers; no media is captured or sent.
package com.bkrtc_sdk;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class bkrtc_impl {

    private static bkrtc_impl sInstance;
    private static final AtomicLong sNextId = new AtomicLong(1);

    private final EglBase mEgl = new EglBase();
    private final Map<String, SurfaceViewRenderer> mPublished = new HashMap<>();
    private final Map<String, SurfaceViewRenderer> mPlaying = new HashMap<>();
    private Context mContext;
    private boolean mCreated;
    private String mUserId;
    private String mServerMap;
    private boolean mAudioOn = true;
    private boolean mFrontCamera = true;

    public static synchronized bkrtc_impl GetInstance() {
        if (sInstance == null) {
            sInstance = new bkrtc_impl();
        }
        return sInstance;
    }

    public int register(Context context) {
        mContext = context.getApplicationContext();
        return 0;
    }

    public int AveCreate(boolean enableAec, boolean enableVideo, int clientType) {
        mCreated = mContext != null;
        return mCreated ? 0 : -1;
    }

    public void AveSetUserId(String userId) {
        mUserId = userId;
    }

    public EglBase Egl() {
        return mEgl;
    }

    public void AveSetServerMap(String serverMap) {
        mServerMap = serverMap;
    }

    /** Two fresh ids: audio id, video id. */
    public List<Long> AveMarkId(int direction, String info) {
        return Arrays.asList(sNextId.getAndIncrement(), sNextId.getAndIncrement());
    }

    private static String key(long aid, long vid) {
        return aid + ":" + vid;
    }

    public synchronized boolean AvePublish(long aid, long vid, SurfaceViewRenderer renderer) {
        if (!mCreated || aid == 0 || vid == 0) return false;
        mPublished.put(key(aid, vid), renderer);
        return true;
    }

    public synchronized void AveStopPublish(long aid, long vid) {
        mPublished.remove(key(aid, vid));
    }

    public synchronized boolean AveIsPublish(long aid, long vid) {
        return mPublished.containsKey(key(aid, vid));
    }

    public synchronized boolean AvePlay(long aid, long vid, SurfaceViewRenderer renderer) {
        if (!mCreated || aid == 0 || vid == 0) return false;
        mPlaying.put(key(aid, vid), renderer);
        return true;
    }

    public synchronized void AveStopPlay(long aid, long vid) {
        mPlaying.remove(key(aid, vid));
    }

    /** Whether the stream is being played (read by tests, as AveIsPublish is for publishing). */
    public synchronized boolean AveIsPlay(long aid, long vid) {
        return mPlaying.containsKey(key(aid, vid));
    }

    /** Whether audio is on (read by tests). */
    public boolean AveIsAudioEnabled() {
        return mAudioOn;
    }

    /** Whether the front camera is in use (read by tests). */
    public boolean AveIsFrontCamera() {
        return mFrontCamera;
    }

    public void AveEnableAudio(boolean on) {
        mAudioOn = on;
    }

    public void AveSwitchCamera(boolean front) {
        mFrontCamera = front;
    }
}
