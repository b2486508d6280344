// Replacement for the shared library's login broadcast: listeners kept by account type.
package com.tds.common.account;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class LoginStatusManager {
    private static final Map<TdsAccount.AccountType, List<LoginStatusListener>> LISTENERS =
            new EnumMap<>(TdsAccount.AccountType.class);

    public static synchronized void registerLoginStatusListener(TdsAccount.AccountType type,
                                                                LoginStatusListener listener) {
        List<LoginStatusListener> list = LISTENERS.get(type);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void notifyLoginSuccess(TdsAccount.AccountType type, AccountUser user) {
        for (LoginStatusListener listener : listeners(type)) {
            listener.onLoginSuccess(user);
        }
    }

    public static void notifyLogout(TdsAccount.AccountType type) {
        for (LoginStatusListener listener : listeners(type)) {
            listener.onLogout(type);
        }
    }

    private static synchronized List<LoginStatusListener> listeners(TdsAccount.AccountType type) {
        List<LoginStatusListener> list = LISTENERS.get(type);
        return list == null ? new ArrayList<LoginStatusListener>() : new ArrayList<>(list);
    }
}
