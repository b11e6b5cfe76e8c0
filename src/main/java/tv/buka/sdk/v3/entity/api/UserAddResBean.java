/*
 * Read-only holder of a UserInBean list, exposed through getUser_list without a setter.
 */
package tv.buka.sdk.v3.entity.api;

import java.util.List;

import tv.buka.sdk.v3.entity.pkg.UserInBean;

public class UserAddResBean {
    private List<UserInBean> user_list;

    public List<UserInBean> getUser_list() {
        return user_list;
    }
}
