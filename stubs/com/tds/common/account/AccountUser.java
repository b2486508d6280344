// Replacement for the shared library's signed-in user.
package com.tds.common.account;

public class AccountUser {
    public final String id;

    public AccountUser(String id) {
        this.id = id;
    }
}
