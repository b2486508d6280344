// Replacement for the shared library's device facts: sandbox check, total RAM and storage.
package com.tds.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
    /**
     * True inside an app-cloning sandbox: there the guest's APK is mapped from another app's data
     * folder, while an installed app's APK is mapped from /data/app.
     */
    public static boolean isRunInSandbox() {
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = maps.readLine()) != null) {
                if (line.endsWith(".apk") && (line.contains(" /data/data/") || line.contains(" /data/user/"))) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /** Total RAM in bytes. */
    public static long getDeviceTotalRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /** Total internal storage in bytes. */
    public static long getDeviceTotalRom(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
