// Replacement for the shared library's host setting: a table that maps a production host (or base URL) to another.
package com.tds.common.net.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostReplaceUtil {
    private static final HostReplaceUtil INSTANCE = new HostReplaceUtil();

    private final Map<String, String> table = new ConcurrentHashMap<>();

    public static HostReplaceUtil getInstance() {
        return INSTANCE;
    }

    public void addReplacedHostPair(String original, String replaced) {
        table.put(original, replaced);
    }

    /** The replacement set for this exact string, or the string itself. */
    public String getReplacedHost(String host) {
        String replaced = host == null ? null : table.get(host);
        return replaced != null ? replaced : host;
    }
}
