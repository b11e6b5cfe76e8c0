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
     * @param roomSdkId  房间
     * @param userExtend 用户扩展信息
     */
    void login(String roomSdkId, String userExtend);

    /**
     * 登录
     *
     * @param roomSdkId  房间
     * @param userExtend 用户扩展信息
     * @param listener   回调
     */
    void login(String roomSdkId, String userExtend, ReceiptListener<?> listener);

    /**
     * 更新
     *
     * @param userExtend 用户扩展信息
     * @param listener   回调
     */
    void update(String userExtend, ReceiptListener<?> listener);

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
