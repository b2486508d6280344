// Stands in for the shared library's permission result callback.
package com.tds.common.permission;

import java.util.List;

public interface RequestPermissionCallback {
    void onResult(boolean isAllGranted, List<String> grantedList, List<String> deniedList);
}
