// Replacement for the shared library's account kinds.
package com.tds.common.account;

public class TdsAccount {
    public enum AccountType {
        TAP
    }
}
