package com.cmcm.sdk.callback;

/**
 * 网络上报回调接口
 */
public interface  Callback {
    /**
     * 网络上报完毕结果回掉
     */
    abstract void onFinish();
}
