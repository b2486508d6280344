// Stand-in for the sign-in service's login and logout (tests and examples only): sets the current token and profile and tells LoginStatusManager.
package com.taptap.sdk;

import com.tds.common.account.AccountUser;
import com.tds.common.account.LoginStatusManager;
import com.tds.common.account.TdsAccount;

public class TapLoginHelper {
    public static void login(AccessToken token, Profile profile) {
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(profile);
        LoginStatusManager.notifyLoginSuccess(TdsAccount.AccountType.TAP, new AccountUser(profile.getOpenid()));
    }

    public static void logout() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        LoginStatusManager.notifyLogout(TdsAccount.AccountType.TAP);
    }
}
