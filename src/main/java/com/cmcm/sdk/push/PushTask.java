/*
 * Abstract base for push handlers: a caller stores a Context with setContext, and subclasses
 * supply init and handle, where handle also takes a registration id string.
 */
package com.cmcm.sdk.push;

import android.content.Context;

/**
 * 推送实现抽象类
 */
public abstract class PushTask {
	protected long lastTime = 0;
	/**
	 * 上下文
	 */
	protected Context context = null;
    /**
     * 推送类型
     */
    protected PushType	type = PushType.fromValue(1);
    protected String regId;
	public void setContext(Context mContext) {
		context = mContext;
	}
	public abstract void init(Context context);
	public abstract void handle(Context context, String regId);

    /**
     * 推送类型
     */
    public enum PushType {
        TYPE_Reg(1);

        private int value = 0;
        private PushType(int value) {
            this.value = value;
        };
        /**
         * Maps 1 to TYPE_Reg and any other value to null, so the type field starts as TYPE_Reg.
         */
        public static PushType fromValue(int value){
            switch (value){
                case 1: return TYPE_Reg;
                default: return null;
            }
        }
    }
}
