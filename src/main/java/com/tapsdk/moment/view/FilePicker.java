package com.tapsdk.moment.view;

import android.app.Activity;

import java.io.File;

import org.json.JSONArray;

/**
 * Picks the local files that the moment page may publish.
 */
public class FilePicker {
    /**
     * The given paths that name existing, readable files, in their order.
     */
    public static JSONArray getFileValidPathArray(String[] paths, Activity activity) {
        JSONArray valid = new JSONArray();
        if (paths != null) {
            for (String path : paths) {
                if (path != null && new File(path).isFile() && new File(path).canRead()) {
                    valid.put(path);
                }
            }
        }
        return valid;
    }
}
