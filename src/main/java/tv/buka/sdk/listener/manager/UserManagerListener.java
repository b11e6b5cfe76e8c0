package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.UserListener;

/**
 * 成员管理器
 */
public interface UserManagerListener extends ManagerListener<UserListener> {
    /**
     * 获取成员列表
     *
     * @return 成员列表
     */
    List<User> getUserArr();

    /**
     * 自己
     *
     * @return 自己
     */
    User getSelfUser();

    /**
     * 获取是否已登录
     *
     * @return 是否已登录
     */
    boolean isLogin();

    /**
     * 获取成员
     *
     * @param sessionId 成员Session
     * @param listener  回调
     */
    void getUser(String sessionId, ReceiptListener<User> listener);

    /**
     * 登录
     *
     * @param token  验证
     * @param device 设备
     */
    void login(String token, String device);

    /**
     * 登录
     *
     * @param token    验证
     * @param device   设备
     * @param listener 回调
     */
    void login(String token, String device, ReceiptListener<?> listener);

    /**
     * 更新
     *
     * @param token    验证
     * @param listener 回调
     */
    void update(String token, ReceiptListener<?> listener);

    /**
     * 登出
     */
    void logout();

    /**
     * 登出
     *
     * @param listener 回调
     */
    void logout(ReceiptListener<?> listener);
}
