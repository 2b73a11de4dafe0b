/*
 * Parses a push payload and decides whether it duplicates a recent one. parseMsg reads the ids,
 * lifts an embedded head object out of the JSON and returns the rest, while parseHead builds the
 * head from separate text instead. isRepeat then checks or records the head's ids in two bounded
 * queues held by the PushState singleton. The Parcelable methods carry the ids and head between
 * components.
 */
package com.cmcm.sdk.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Parcelable {
    private String pushid;
    private String msgid;
    private PushMessageHead head;

    public PushMessageHead getHead() {
        return head;
    }

    public String getPushid() {
        return pushid;
    }

    public String getMsgid() {
        return msgid;
    }

    /**
     * Does nothing for null or empty text; on invalid JSON the previous head is kept. The head's
     * content is the raw input string.
     */
    public void parseHead(String jsonHead) {
        try {
            if (!TextUtils.isEmpty(jsonHead)) {
                JSONObject headObject = new JSONObject(jsonHead);
                head = new PushMessageHead();
                head.setContent(jsonHead);
                head.setPushid(headObject.optString("pushid"));
                head.setMsgid(headObject.optString("msgid"));
                head.setRepeated(headObject.optString("repeated"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for empty input, and the original text unchanged if it is not valid JSON. For
     * example, {"msgid":"7","_cm_head":{"repeated":"1"}} sets msgid to 7 and pushid to an empty
     * string, builds a head with repeated "1", and returns {"msgid":"7"}.
     */
    public String parseMsg(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            pushid = jsonObject.optString("pushid");
            msgid = jsonObject.optString("msgid");
            JSONObject headObject = jsonObject.optJSONObject("_cm_head");
            if (headObject != null) {
                head = new PushMessageHead();
                head.setContent(headObject.toString());
                head.setPushid(headObject.optString("pushid"));
                head.setMsgid(headObject.optString("msgid"));
                head.setRepeated(headObject.optString("repeated"));
            }
            if (jsonObject.has("_cm_head")) {
                jsonObject.remove("_cm_head");
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A message counts as a repeat only when its head says repeated "1" and its pushid, or failing
     * that its msgid, is already queued. The pushid check runs first, and a hit there returns
     * before the msgid queue is touched. Any other head records both ids so that later repeats can
     * match them.
     */
    public boolean isRepeat() {
        if (head == null) {
            return false;
        }
        if (!TextUtils.isEmpty(head.getRepeated())) {
            if ("1".equals(head.getRepeated())) {
                if (repeatQueue(head.getPushid(), PushState.getInstance().getPushIdQueue())) {
                    return true;
                }
                return repeatQueue(head.getMsgid(), PushState.getInstance().getMsgIdQueue());
            } else {
                addQueue();
            }
        } else {
            addQueue();
        }
        return false;
    }

    private void addQueue() {
        String pushId = head.getPushid();
        if (!TextUtils.isEmpty(pushId)) {
            repeatQueue(pushId, PushState.getInstance().getPushIdQueue());
        }
        String msgId = head.getMsgid();
        if (!TextUtils.isEmpty(msgId)) {
            repeatQueue(msgId, PushState.getInstance().getMsgIdQueue());
        }
    }

    /**
     * Keeps each queue at no more than 20 entries in recency order: a known key is moved to the
     * end, and a new one is appended after the oldest entry at index 0 is dropped when 20 are
     * already held. Empty keys are ignored and report false.
     */
    private boolean repeatQueue(String key, ArrayList<String> queue) {
        boolean exists = false;
        if (!TextUtils.isEmpty(key)) {
            if (queue.contains(key)) {
                exists = true;
                queue.remove(key);
            }
            if (queue.size() < 20) {
                queue.add(key);
            } else {
                queue.remove(0);
                queue.add(key);
            }
        }
        return exists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pushid);
        dest.writeString(this.msgid);
        // Always written (null is encoded too) so the reader stays in step
        dest.writeParcelable(this.head, flags);
    }

    public PushMessage() {
    }

    protected PushMessage(Parcel in) {
        this.pushid = in.readString();
        this.msgid = in.readString();
        this.head = in.readParcelable(PushMessageHead.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
