/*
 * Carries one push event from any vendor channel to the app's receiver as a Parcelable. Senders
 * fill it with setters and PushBroadcaster writes it into a broadcast Intent. On the receiving
 * side, the Parcel constructor rebuilds it, reading fields in exactly the order writeToParcel
 * writes them. The Mi message and head also travel as separate extras, and the receiver restores
 * them with setters.
 */
package com.cmcm.sdk.push.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.sdk.push.bean.PushMessageHead;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * <p>统一各个平台的消息实体</p>
 * */
public class CMPushSDKMessage implements Parcelable {

    /**
     * These values are stored in messageType; of them, PushBroadcaster sets only
     * MESSAGE_TYPE_REGISTER_TOKEN, in sendRegister.
     */
    public static final int MESSAGE_TYPE_REGISTER_TOKEN = 2;            //获取到token
	public static final int MESSAGE_TYPE_THROUGH = 3;                   //透传消息
	public static final int MESSAGE_TYPE_NOTIFIED = 4;                  //通知消息
	public static final int MESSAGE_TYPE_SUBSCRIBLE = 5;                //订阅标签消息
	public static final int MESSAGE_TYPE_UNSUBSCRIBE = 6;               //取消订阅标签消息

	private String platform;	     //平台
	private String content;          //消息内容
	private String regId;            //注册ID
	private long code; 		         //错误码
	private Bundle bundle;           //传递的参数
	private boolean isThrough;       //是否是透传消息
	private int messageType;         //消息类型
	private MiPushMessage miPushMessage; //小米平台消息实体
	private PushMessageHead messageHead; //CM消息头实体

	public CMPushSDKMessage() {
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public boolean isThrough() {
		return isThrough;
	}

	public void setThrough(boolean through) {
		isThrough = through;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public PushMessageHead getMessageHead() {
		return messageHead;
	}

	public void setMessageHead(PushMessageHead messageHead) {
		this.messageHead = messageHead;
	}

	public MiPushMessage getMiPushMessage() {
		return miPushMessage;
	}

	public void setMiPushMessage(MiPushMessage miPushMessage) {
		this.miPushMessage = miPushMessage;
	}

	/**
	 * Must mirror writeToParcel field for field. Inserting or reordering a field on one side only
	 * shifts every later read, for example reading a string where the long code was written.
	 */
	protected CMPushSDKMessage(Parcel in) {
		platform = in.readString();
		content = in.readString();
		regId = in.readString();
		code = in.readLong();
		isThrough = in.readByte() != 0;
		messageType = in.readInt();
		bundle = in.readBundle();
		messageHead = in.readParcelable(PushMessageHead.class.getClassLoader());
		// In broadcasts from PushBroadcaster this reads null, since each send method clears
		// miPushMessage before adding the message extra.
		miPushMessage = (MiPushMessage)in.readSerializable();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(platform);
		dest.writeString(content);
		dest.writeString(regId);
		dest.writeLong(code);
		// The flag travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
		dest.writeByte((byte)(isThrough ? 1 : 0));
		dest.writeInt(messageType);
		dest.writeBundle(bundle);
		// 空值也写入，保证读写顺序一致
		dest.writeParcelable(messageHead,flags);
		dest.writeSerializable(miPushMessage);
	}

	/**
	 * Used by Intent.getParcelableExtra on the receiving side to rebuild the message.
	 */
	public static final Creator<CMPushSDKMessage> CREATOR = new Creator<CMPushSDKMessage>() {
        @Override
        public CMPushSDKMessage createFromParcel(Parcel in) {
            return new CMPushSDKMessage(in);
        }

        @Override
        public CMPushSDKMessage[] newArray(int size) {
            return new CMPushSDKMessage[size];
        }

	};

}
