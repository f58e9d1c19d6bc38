package account;

import com.waqu.android.framework.store.model.UserInfo;

/**
 * Stand-in for the account sign-in service, which can't be had here: any account name signs in, as
 * the user of that uid and name.
 */
public class SignInService {

    /** The signed-in user, or null for an empty account name. */
    public static UserInfo signIn(String account) {
        if (account == null || account.trim().isEmpty()) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.uid = account.trim();
        userInfo.nickName = account.trim();
        return userInfo;
    }
}
