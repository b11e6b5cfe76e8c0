package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.User;

/**
 * 用户监听器
 */
public interface UserListener {
    /**
     * 用户总数改变
     *
     * @param num 总数实体类
     */
    void onUserNumChanged(Num num);

    /**
     * 用户信息改变
     *
     * @param oldUser 旧信息
     * @param newUser 新信息
     */
    void onUserChanged(User oldUser, User newUser);

    /**
     * 用户加入
     *
     * @param user 用户
     */
    void onUserIn(User user);

    /**
     * 用户离开
     *
     * @param user 用户
     */
    void onUserOut(User user);

    /**
     * 用户断线
     *
     * @param user 用户
     */
    void onUserDisconnect(User user);

    /**
     * 自己上线
     */
    void onSelfConnect();

    /**
     * 自己下线
     */
    void onSelfDisconnect();
}
