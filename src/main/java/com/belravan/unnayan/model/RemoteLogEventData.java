/*
 * Holds one event for remote logging: its name, timestamp, account id, an optional numeric id and
 * attempt count, and a JSON payload. The payload is kept as a string and parsed back into a
 * JSONObject on demand. org.json's JSONObject is not Serializable, so storing the string lets this
 * Serializable class be serialized.
 */
package com.belravan.unnayan.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLogEventData implements Serializable {

    /**
     * Null when the constructor without an id is used, until setId is called.
     */
    private Integer mId;
    private String mEventName;
    private long mTimestamp;
    private String mAccountId;
    private String mEventData;
    /**
     * No constructor sets this, so it is null until setAttemptCount is called.
     */
    private Integer mAttemptCount;

    public RemoteLogEventData(String eventName, long timestamp, String accountId, JSONObject eventData) {
        this.mEventName = eventName;
        this.mTimestamp = timestamp;
        this.mAccountId = accountId;
        this.mEventData = eventData.toString();
    }

    public RemoteLogEventData(Integer id, String eventName, long timestamp, String accountId, JSONObject eventData) {
        this.mId = id;
        this.mEventName = eventName;
        this.mTimestamp = timestamp;
        this.mAccountId = accountId;
        this.mEventData = eventData.toString();
    }

    public Integer getAttemptCount() {
        return mAttemptCount;
    }

    public void setAttemptCount(Integer attemptCount) {
        this.mAttemptCount = attemptCount;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        this.mEventName = eventName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccontId(String accountId) {
        this.mAccountId = accountId;
    }

    /**
     * Parses the stored text on each call, so edits to the returned object are not saved back.
     * Text that isn't valid JSON yields a substitute object with a single key d holding a message.
     * The result is null only if that substitute also fails to parse.
     */
    public JSONObject getEventDataAsJSONObject() {
        try {
            return new JSONObject(mEventData);
        } catch (JSONException e) {
            try {
                e.printStackTrace();
                return new JSONObject("{d:'Bad JSON form input'}");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    public void setEventDataAsJSONObject(JSONObject eventData) {
        this.mEventData = eventData.toString();
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }
}
