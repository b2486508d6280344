// Stand-in for the shared library's behaviour event model: the fields of one tracked user or view event.
package com.tds.common.tracker.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorModel {
    private final String sdkName;
    private final String type;
    public final String source;
    private final String action;
    private final String status;
    private final int count;
    private String eventExtra;
    private String openId;
    private int orientation = -1;

    public BehaviorModel(String sdkName, String type, String source, String action, String status, int count,
                         String eventExtra) {
        this.sdkName = sdkName;
        this.type = type;
        this.source = source;
        this.action = action;
        this.status = status;
        this.count = count;
        this.eventExtra = eventExtra;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setEventExtra(String eventExtra) {
        this.eventExtra = eventExtra;
    }

    /** The event as the tracker records it. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("sdk", sdkName).put("type", type).put("source", source)
                .put("action", action).put("status", status).put("count", count)
                .put("extra", eventExtra).put("open_id", openId).put("orientation", orientation);
    }
}
