package tv.buka.sdk.listener.manager;

import android.view.SurfaceView;

import java.util.List;

import tv.buka.sdk.listener.ReceiptListener;

/**
 * 流管理器
 */
public interface MediaManagerListener {
    /**
     * 标记
     *
     * @param direction 多点/单点
     * @param streamId  流
     * @param listener  回调
     */
    void markId(int direction, String streamId, ReceiptListener<List<Long>> listener);

    /**
     * 是否在推流
     *
     * @param userId   推流配置
     * @param streamId 流Id
     * @return 推流结果
     */
    boolean isPublish(Long userId, Long streamId);

    /**
     * 开始推流
     *
     * @param userId   推流配置
     * @param streamId 流Id
     */
    void startPulish(Long userId, Long streamId, ReceiptListener<SurfaceView> surfaceViewReceiptListener);

    /**
     * 停止推流
     *
     * @param userId   推流配置
     * @param streamId 流Id
     */
    void stopPulish(Long userId, Long streamId, ReceiptListener<SurfaceView> surfaceViewReceiptListener);

    /**
     * 是否在播流
     *
     * @param userId   播流配置
     * @param streamId 流Id
     * @return 播流结果
     */
    boolean isPlay(Long userId, Long streamId);

    /**
     * 开始播流
     *
     * @param userId   播流配置
     * @param streamId 流Id
     */
    void startPlay(Long userId, Long streamId, ReceiptListener<SurfaceView> surfaceViewReceiptListener);

    /**
     * 停止播流
     *
     * @param userId   播流配置
     * @param streamId 流Id
     */
    void stopPlay(Long userId, Long streamId, ReceiptListener<SurfaceView> surfaceViewReceiptListener);
}
