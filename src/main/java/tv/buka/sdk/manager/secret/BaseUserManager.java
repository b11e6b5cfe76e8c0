/*
 * Tracks the room's users in a list matched by session id, along with a login flag and a cached
 * entry for the local user, and forwards user events to registered UserListener objects. Each add,
 * replace or change first caches the user as self if it carries the connection's own session id,
 * and removeUser clears that cache for the own session. The list helpers fire no events
 * themselves.
 */
package tv.buka.sdk.manager.secret;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.UserListener;

/**
 * 成员管理器
 */
public class BaseUserManager extends BaseReceiptManager<UserListener> {
    /**
     * 是否登录
     */
    private boolean isLoginValue;

    /**
     * 成员列表
     */
    private ArrayList<User> userArr = new ArrayList<>();

    /**
     * 自己对象实体类
     */
    private User userSelf = null;

    /**
     * Reflects only the flag last passed to setLogin.
     */
    protected boolean isLogin() {
        return isLoginValue;
    }

    public void setLogin(boolean isLogin) {
        this.isLoginValue = isLogin;
    }

    /**
     * 成员总数改变
     *
     * @param num 总数实体类
     */
    protected void onUserNumChanged(Num num) {
        // Listeners are walked by index, and getListenerArr() is called again on every step. The
        // event methods below do the same.
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onUserNumChanged(num);
        }
    }

    /**
     * 用户属性改变
     *
     * @param oldUser 旧用户
     * @param newUser 新用户
     */
    protected void onUserChanged(User oldUser, User newUser) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onUserChanged(oldUser, newUser);
        }
    }

    /**
     * 用户进入
     *
     * @param user 用户
     */
    protected void onUserIn(User user) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onUserIn(user);
        }
    }

    /**
     * 用户离开
     *
     * @param user 用户
     */
    protected void onUserOut(User user) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onUserOut(user);
        }
    }

    /**
     * 用户断线
     *
     * @param user 用户
     */
    protected void onUserDisconnect(User user) {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onUserDisconnect(user);
        }
    }

    /**
     * 自己上线
     */
    protected void onSelfConnect() {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onSelfConnect();
        }
    }

    /**
     * 自己断线
     */
    protected void onSelfDisconnect() {
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onSelfDisconnect();
        }
    }

    /**
     * 清空成员列表
     */
    protected void clearUserArr() {
        // userSelf is left as it is, so getSelfUser can still return a user who is no longer
        // listed.
        userArr.clear();
    }

    /**
     * 获取成员列表
     *
     * @return 成员列表
     */
    protected List<User> getUserArr() {
        // Returns the internal list itself, not a copy.
        return userArr;
    }

    /**
     * 获取自己
     *
     * @return 自己
     */
    protected User getSelfUser() {
        // Searches for self only while nothing is cached and the login flag is set. Once a user is
        // cached, it is returned whatever the flag says. With no session every user is skipped and
        // null comes back.
        if (userSelf == null && isLogin()) {
            for (User user : userArr) {
                Session session = BukaSDKManager.getConnectManager().getSession();

                if (session != null && session.getSession_id().equals(user.getSession_id())) {
                    userSelf = user;

                    break;
                }
            }
        }

        return userSelf;
    }

    /**
     * 添加用户
     *
     * @param user 用户
     */
    protected boolean addUser(User user) {
        // Self is recorded before the duplicate check, so adding the own user again still
        // refreshes userSelf even though the list stays unchanged.
        checkSelfUser(user);

        boolean exists = false;

        // A session id that is already listed makes this return false and add nothing. The loop
        // exits on the step after the match.
        for (User userExist : userArr) {
            if (!exists) {
                if (userExist.getSession_id().equals(user.getSession_id()))
                    exists = true;
            } else {
                break;
            }
        }

        if (!exists) {
            userArr.add(user);
        }

        return !exists;
    }

    /**
     * 替换用户
     *
     * @param user 用户
     */
    protected User replaceUser(User user) {
        checkSelfUser(user);

        // removeUser clears userSelf for the own session and addUser sets it again, so the cache
        // ends up on the new object. The user moves to the end of the list. If the user was
        // absent, null is returned and the user is simply added.
        User oldUser = removeUser(user.getSession_id());

        addUser(user);

        return oldUser;
    }

    /**
     * 改变用户
     *
     * @param userNew 用户
     */
    protected User changeUser(User userNew) {
        checkSelfUser(userNew);

        // Unlike replaceUser, this keeps the user's position. An unknown session id adds nothing
        // and returns null.
        for (int i = 0; i < userArr.size(); i++) {
            User userOld = userArr.get(i);

            if (userOld.getSession_id().equals(userNew.getSession_id())) {
                userArr.remove(i);
                userArr.add(i, userNew);

                return userOld;
            }
        }

        return null;
    }

    /**
     * 移除用户
     *
     * @param sessionId 用户
     */
    protected User removeUser(String sessionId) {
        // sessionId must not be null. The cached self is cleared whenever the id is the own
        // session, even if no listed user matches.
        Session session = BukaSDKManager.getConnectManager().getSession();
        User user = null;

        if (session != null && sessionId.equals(session.getSession_id()))
            userSelf = null;

        for (int i = 0; i < userArr.size(); i++) {
            User userExist = userArr.get(i);

            if (sessionId.equals(userExist.getSession_id())) {
                user = userArr.remove(i);

                break;
            }
        }

        return user;
    }

    /**
     * 若该用户是自己，则记录为自己
     */
    private void checkSelfUser(User userPending) {
        Session session = BukaSDKManager.getConnectManager().getSession();

        // Only ever sets the cache and never clears it. Without a session nothing happens.
        if (session != null && session.getSession_id().equals(userPending.getSession_id()))
            userSelf = userPending;
    }
}
