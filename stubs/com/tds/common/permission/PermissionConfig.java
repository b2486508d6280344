// Stands in for the shared library's permission dialog texts: why it asks, and the way to Settings after a lasting denial.
package com.tds.common.permission;

public class PermissionConfig {
    final String intentTitle;
    final String intentReason;
    final String intentConfirm;
    final String tipTitle;
    final String tipReason;
    final String cancel;
    final String tipConfirm;

    public PermissionConfig(String intentTitle, String intentReason, String intentConfirm,
                            String tipTitle, String tipReason, String cancel, String tipConfirm) {
        this.intentTitle = intentTitle;
        this.intentReason = intentReason;
        this.intentConfirm = intentConfirm;
        this.tipTitle = tipTitle;
        this.tipReason = tipReason;
        this.cancel = cancel;
        this.tipConfirm = tipConfirm;
    }
}
