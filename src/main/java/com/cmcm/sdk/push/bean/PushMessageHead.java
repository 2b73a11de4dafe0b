/*
 * Parcelable holder for a push message head: the push and message ids, the repeated flag that
 * PushMessage.isRepeat tests for "1", and the head JSON kept as text.
 */
package com.cmcm.sdk.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessageHead implements Parcelable {
    private String pushid;
    private String msgid;
    private String repeated;
    /**
     * Head JSON as text, set by PushMessage when it parses a payload or a separate head string.
     */
    private String content;

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getRepeated() {
        return repeated;
    }

    public void setRepeated(String repeated) {
        this.repeated = repeated;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four strings are written in this order, and the Parcel constructor reads them back
        // in the same order; changing one side without the other misassigns every field after the
        // change.
        dest.writeString(this.pushid);
        dest.writeString(this.msgid);
        dest.writeString(this.repeated);
        dest.writeString(this.content);
    }

    public PushMessageHead() {
    }

    protected PushMessageHead(Parcel in) {
        this.pushid = in.readString();
        this.msgid = in.readString();
        this.repeated = in.readString();
        this.content = in.readString();
    }

    public static final Creator<PushMessageHead> CREATOR = new Creator<PushMessageHead>() {
        @Override
        public PushMessageHead createFromParcel(Parcel source) {
            return new PushMessageHead(source);
        }

        @Override
        public PushMessageHead[] newArray(int size) {
            return new PushMessageHead[size];
        }
    };
}
