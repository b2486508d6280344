// Replacement for the shared library's login listener.
package com.tds.common.account;

public interface LoginStatusListener {
    void onLoginSuccess(AccountUser user);

    void onBindAccount(AccountUser user);

    void onUnBindAccount(String platform);

    void onLogout(TdsAccount.AccountType type);
}
