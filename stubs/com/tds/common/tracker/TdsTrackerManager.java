// Stand-in for the shared library's behaviour tracker: it records and logs each tracked event and sends nothing.
package com.tds.common.tracker;

import android.util.Log;

import com.tds.common.tracker.model.BehaviorModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Trackers are registered by type; each tracked event is written to the log under the tag
 * "TdsTracker" as one JSON line with the tracker's project, log store and end point.
 */
public class TdsTrackerManager {
    private static final String TAG = "TdsTracker";
    private static final Map<Integer, TdsTrackerConfig> trackers = new HashMap<>();

    private int trackerType;
    private TrackerEvent trackerEvent;

    public static synchronized void registerTracker(TdsTrackerConfig config) {
        trackers.put(config.trackerType, config);
    }

    public static TdsTrackerManager getInstance() {
        return new TdsTrackerManager();
    }

    public TdsTrackerManager withTrackerType(int trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    public TdsTrackerManager withTrackerEvent(TrackerEvent trackerEvent) {
        this.trackerEvent = trackerEvent;
        return this;
    }

    public void track() {
        TdsTrackerConfig config;
        synchronized (TdsTrackerManager.class) {
            config = trackers.get(trackerType);
        }
        if (config == null || trackerEvent == null || trackerEvent.behaviorModel == null) {
            Log.w(TAG, "no tracker of type " + trackerType + " or no event");
            return;
        }
        try {
            Log.i(TAG, trackerEvent.behaviorModel.toJson().put("client_id", config.clientId)
                    .put("project", config.projectName).put("log_store", config.logStore)
                    .put("end_point", config.endPoint).put("sdk_version", config.sdkVersionName).toString());
        } catch (Exception e) {
            Log.w(TAG, "event not recorded", e);
        }
    }

    public static class TrackerEvent {
        BehaviorModel behaviorModel;

        public TrackerEvent withBehaviorModel(BehaviorModel behaviorModel) {
            this.behaviorModel = behaviorModel;
            return this;
        }
    }
}
