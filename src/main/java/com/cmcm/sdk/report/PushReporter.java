/*
 * Builds form-encoded request bodies describing device registrations and push actions, and uploads
 * them to the configured server one at a time on a single background thread. reportRegIdExt
 * assembles appflag, public parameters, extras and an event name. For report types 1 and 2 it
 * compares against parameters saved in PushPreferences so it can skip uploads when nothing
 * changed. It records each upload's result and time so the next call can choose between a full and
 * a changed-only report. reportAction sends one action together with the stored registration of
 * the named brand. Both methods call the listener's onFinish once on every path that returns
 * normally.
 */
package com.cmcm.sdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.callback.Callback;
import com.cmcm.sdk.push.PushPreferences;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.bean.PushConfig;
import com.cmcm.sdk.push.bean.PushState;
import com.cmcm.sdk.push.bean.UrlParams;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.LogUtils;
import com.cmcm.brand.huawei.HuaweiPushStore;
import com.cmcm.brand.oppo.OppoPushStore;
import com.cmcm.brand.vivo.VivoPushStore;
import com.cmcm.brand.xiaomi.MiPushStore;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushReporter {
    /**
     * This field is volatile so the double-checked creation in getInstance hands a fully
     * constructed reporter to other threads.
     */
    private static volatile PushReporter instance;

    private PushReporter() {
        // A single-thread executor runs the reports in submission order, so a later report sees
        // the preferences written by an earlier one.
        executor = Executors.newSingleThreadExecutor();
    }

    public static PushReporter getInstance() {
        if (instance == null) {
            synchronized (PushReporter.class) {
                if (instance == null) {
                    instance = new PushReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this null is set first and then
     * replaced by the executor.
     */
    ExecutorService executor = null;
    /**
     * This object is passed to every HttpReporter upload; its interface declares no methods.
     */
    private PushSdkBase.Callback callback = new PushSdkBase.Callback() {
    };
    private PushSdkBase.Callback fallbackCallback = new PushSdkBase.Callback() {
    };


    /**
     * reportType selects the mode. Type 0 sends everything and saves the public part. Type 1
     * compares SDK-level parameters against the last saved ones, and type 2 does the same for
     * app-level parameters with the caller's extras. Any other value sends only appflag, what
     * CommandSender.appendTo adds, and the event. The method returns at once, and the listener
     * runs on the worker thread.
     */
    public final void reportRegIdExt(final Context context, final String event,
                                     final Map<String, String> extras, final int reportType,
                                     final Callback listener) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                LogUtils.log("reportRegidExt event:" + event + "  reportType:" + reportType);
                StringBuilder sb = new StringBuilder();
                // Parameters and config are read when the task runs on the worker thread, not when
                // it was queued.
                UrlParams params = PushState.getInstance().getParamBuilder(context);
                PushConfig pushConfig = PushConfig.getInstance(context);
                // Without a config there is no server address, so the call ends after notifying
                // the listener.
                if (pushConfig == null) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }
                // The bind status from the current parameters takes priority over the configured
                // appFlag; e.g. bindStatus "" and appFlag "x" gives appflag=x.
                String appflag = params.bindStatus;
                if (TextUtils.isEmpty(appflag)) {
                    appflag = pushConfig.appFlag;
                }
                // The listener is notified before the strict-mode throw, so onFinish still runs
                // when the worker task throws.
                if (TextUtils.isEmpty(appflag)) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    if (CMPushSDK.strictMode) {
                        throw new RuntimeException("appflag is null ,please check cmpush_config");
                    }
                    return;
                }
                // appflag goes into the body without URL encoding, while the event later passes
                // through CommandSender.urlEncode.
                sb.append("appflag=" + appflag);
                //默认的event
                String defaultEvent = "";
                PushPreferences store =
                        PushPreferences.getInstance(context);
                // Type 0 saves the string before the caller's map is appended, so the saved value
                // holds appflag, full params and local extras only.
                if (reportType == 0) {
                    sb.append(params.buildFullParams());
                    sb.append(params.encodeExtras());
                    store.putString("push_sdk_public_params_regid", sb.toString());
                    sb.append(CommandSender.encodeMap(extras));
                } else if (1 == reportType) {
                    // A recorded failure forces a full report tagged "last_time_report_fail".
                    // Otherwise an empty saved string, or a passing isOver24Hours check on the
                    // last report time, also forces a full report. Only when neither applies is
                    // buildQueryString used to compare against the saved string.
                    boolean bLastReportState = store.getBoolean("push_sdk_report_result");
                    String lastPublicParams = store.getString("push_sdk_public_params_regid", "");

                    if (!bLastReportState) {
                        //上次上报失败，则重新上报全量公共参数
                        defaultEvent = "last_time_report_fail";
                        sb.append(params.buildFullParams());
                    } else {
                        if (TextUtils.isEmpty(lastPublicParams)) {
                            //未发现上次存储的公共参数，则上报全量公共参数
                            sb.append(params.buildFullParams());
                        } else if(CommandSender.isOver24Hours(store.getLong
                                ("push_sdk_report_regid_time"))){
                            //注册过后如果时间超过24小时，重新上报全量参数
                            sb.append(params.buildFullParams());
                            defaultEvent = "sdk_over_24h";
                        } else {
                            // An empty return ends the call with no upload and no change to the
                            // saved result, time or parameters. A non-empty return such as
                            // "locale" becomes the event suffix "sdk_params_change_locale".
                            String changedParams = params.buildQueryString(lastPublicParams,
                                    sb, null);
                            if (TextUtils.isEmpty(changedParams)) {
                                if (listener != null) {
                                    listener.onFinish();
                                }
                                return;
                            } else {
                                defaultEvent = "sdk_params_change_" + changedParams;
                            }
                        }
                    }

                    // Type 1 appends only the local extras, never the caller's map, before saving
                    // the string the next type 1 comparison reads.
                    sb.append(params.encodeExtras());

                    store.putString("push_sdk_public_params_regid", sb.toString());

                } else if (2 == reportType) {
                    // Type 2 mirrors type 1 with its own "push_app_" keys, so SDK and app reports
                    // keep separate state. It also passes the caller's extras into the comparison.
                    boolean bLastReportState = store.getBoolean("push_app_report_result");
                    String lastPublicParams = store.getString("push_app_public_params_regid", "");

                    if (!bLastReportState) {
                        //上次上报失败，则重新上报全量公共参数
                        defaultEvent = "last_time_report_fail";
                        sb.append(params.buildFullParams());
                    } else {
                        if (TextUtils.isEmpty(lastPublicParams)) {//未发现上次存储的公共参数，则上报全量公共参数
                            sb.append(params.buildFullParams());
                        } else if (CommandSender.isOver24Hours(
                                store.getLong("push_app_report_regid_time"))) {
                            //注册过后如果时间超过24小时，重新上报全量参数
                            sb.append(params.buildFullParams());
                            defaultEvent = "app_over_24h";
                        } else {
                            String changedParams = params.appendExtras
                                    (lastPublicParams, sb, extras);
                            if (TextUtils.isEmpty(changedParams)) {
                                //本次extras与上次的extras一样，则直接返回
                                if (listener != null) {
                                    listener.onFinish();
                                }
                                return;
                            } else {
                                defaultEvent = "app_params_change_" + changedParams;
                            }
                        }
                    }
                    //合并本地extras与传入的extras
                    sb.append(CommandSender.mergeExtras(params.extras, extras));
                    // The saved string includes the merged extras, so the next type 2 call
                    // compares against them too.
                    store.putString("push_app_public_params_regid", sb.toString());
                }
                // CommandSender.appendTo adds its part after the mode-specific parameters and
                // before the event, for every report type.
                CommandSender.appendTo(context, sb);
                // The event joins the caller's event and the mode's reason. "sdk_register_mi" with
                // no reason stays as it is. "" with "sdk_over_24h" gives "sdk_over_24h". "e" with
                // "last_time_report_fail" gives "e-last_time_report_fail". When both are empty, no
                // event parameter is sent.
                if (!TextUtils.isEmpty(event)) {
                    sb.append("&event=");
                    sb.append(CommandSender.urlEncode(event +
                            (TextUtils.isEmpty(defaultEvent) ? "" : "-" + defaultEvent)));
                } else if (!TextUtils.isEmpty(defaultEvent)) {
                    sb.append("&event=");
                    sb.append(CommandSender.urlEncode(defaultEvent));
                }

                String url = "";
                // Any server value other than DOMESTIC or OVERSEAS leaves the URL as "", which is
                // still passed to upload.
                if (pushConfig.server == CMPushSDK.Server.DOMESTIC) {
                    url += pushConfig.domesticUrl + "/rpc/device/register";
                } else if (pushConfig.server == CMPushSDK.Server.OVERSEAS) {
                    url += pushConfig.overseasUrl + "/rpc/device/register";
                }
                //上报结果更新到相应包的数据中
                boolean reportResult = new HttpReporter().upload(
                        url, callback, sb.toString());
                // Result and time are stored after every upload attempt, successful or not. Only
                // type 2 writes the app keys; types 0, 1 and any other value share the SDK keys.
                // The stored time feeds the next isOver24Hours check.
                if (reportType == 2) {
                    store.putBoolean("push_app_report_result", reportResult);
                    store.putLong("push_app_report_regid_time", System.currentTimeMillis());
                } else {
                    store.putBoolean("push_sdk_report_result", reportResult);
                    store.putLong("push_sdk_report_regid_time", System.currentTimeMillis());
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }


    /**
     * Sends one action for a platform to the feedback endpoint. A pushThrough of -1 leaves out
     * push_through, and an empty pushId, msgId or fcmMsg leaves out its parameter. Unlike
     * reportRegIdExt, nothing is saved and the upload result is not used.
     */
    public final void reportAction(final Context context,
                                   final int action,
                                   final String pushId,
                                   final String msgId,
                                   final String fcmMsg,
                                   final String platform,
                                   final int pushThrough,
                                   final Map<String, String> extras,
                                   final Callback listener) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                LogUtils.log("reportAction action:" + action);
                PushConfig pushConfig = PushConfig.getInstance(context);
                if (pushConfig == null) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }
                UrlParams params = PushState.getInstance().getParamBuilder(context);
                StringBuilder stringBuilder = new StringBuilder();
                String appflag = params.bindStatus;
                if (TextUtils.isEmpty(appflag)) {
                    appflag = pushConfig.appFlag;
                }
                if (TextUtils.isEmpty(appflag)) {
                    // Here strict mode throws before the listener is called, the reverse of the
                    // order in reportRegIdExt.
                    if (CMPushSDK.strictMode) {
                        throw new RuntimeException(platform + "appflag is null ,please check " +
                                "cmpush_config");
                    }
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }
                stringBuilder.append("appflag=" + appflag);
                stringBuilder.append("&platform=");
                stringBuilder.append(CommandSender.urlEncode(platform));
                if (pushThrough != -1) {
                    stringBuilder.append("&push_through=");
                    stringBuilder.append(pushThrough);
                }
                if (!TextUtils.isEmpty(pushId)) {
                    stringBuilder.append("&pushid=");
                    stringBuilder.append(CommandSender.urlEncode(pushId));
                }
                if (!TextUtils.isEmpty(msgId)) {
                    stringBuilder.append("&msgid=");
                    stringBuilder.append(CommandSender.urlEncode(msgId));
                }
                if (!TextUtils.isEmpty(fcmMsg)) {
                    stringBuilder.append("&fcm_msg=");
                    stringBuilder.append(CommandSender.urlEncode(fcmMsg));
                }
                stringBuilder.append("&action=");
                stringBuilder.append(action);

                // Adds the named brand's stored reg id and registration time, both read from that
                // brand's store. An empty id or a zero time is left out, and an unknown platform
                // adds neither. All brands use the same "regtime" parameter name.
                switch (platform) {
                    case "mipush":
                        MiPushStore miPushStore = MiPushStore.getInstance
                                (context);
                        String regId = miPushStore.getRegId();
                        if (!TextUtils.isEmpty(regId)) {
                            stringBuilder.append("&mi_regid=");
                            stringBuilder.append(CommandSender.urlEncode(regId));
                        }
                        long reportTime = miPushStore.getLong("mi_push_reg_time");
                        if (reportTime != 0) {
                            stringBuilder.append("&regtime=");
                            stringBuilder.append(reportTime);
                        }
                        break;
                    case "oppo":
                        OppoPushStore oppoPushStore = OppoPushStore.getInstance
                                (context);
                        String op_regId = oppoPushStore.getRegId();
                        if (!TextUtils.isEmpty(op_regId)) {
                            stringBuilder.append("&op_regid=");
                            stringBuilder.append(CommandSender.urlEncode(op_regId));
                        }
                        long op_reportTime = oppoPushStore.getLong("oppo_push_reg_time");
                        if (op_reportTime != 0) {
                            stringBuilder.append("&regtime=");
                            stringBuilder.append(op_reportTime);
                        }
                        break;
                    case "vivo":
                        VivoPushStore vivoPushStore = VivoPushStore.getInstance
                                (context);
                        String vo_regId = vivoPushStore.getRegId();
                        if (!TextUtils.isEmpty(vo_regId)) {
                            stringBuilder.append("&vo_regid=");
                            stringBuilder.append(CommandSender.urlEncode(vo_regId));
                        }
                        long vo_reportTime = vivoPushStore.getLong("vivo_push_reg_time");
                        if (vo_reportTime != 0) {
                            stringBuilder.append("&regtime=");
                            stringBuilder.append(vo_reportTime);
                        }
                        break;
                    case "huawei":
                        HuaweiPushStore hwStore = HuaweiPushStore.getInstance
                                (context);
                        String hw_regId = hwStore.getRegId();
                        if (!TextUtils.isEmpty(hw_regId)) {
                            stringBuilder.append("&hw_regid=");
                            stringBuilder.append(CommandSender.urlEncode(hw_regId));
                        }
                        long hw_reportTime = hwStore.getLong("hw_push_reg_time");
                        if (hw_reportTime != 0) {
                            stringBuilder.append("&regtime=");
                            stringBuilder.append(hw_reportTime);
                        }
                        break;
                    default:
                        break;
                }
                // The body order is appflag, platform, optional push_through and ids, action,
                // brand registration, common params, then the local extras merged with the
                // caller's.
                stringBuilder.append(params.buildCommonParams());
                stringBuilder.append(CommandSender.mergeExtras(params.extras, extras));

                String url = "";
                if (pushConfig.server == CMPushSDK.Server.DOMESTIC) {
                    url += pushConfig.domesticUrl + "/rpc/feedback/android";
                } else if (pushConfig.server == CMPushSDK.Server.OVERSEAS) {
                    url += pushConfig.overseasUrl + "/rpc/feedback/android";
                }
                // The upload's return value is discarded, and the listener is called once the
                // upload returns.
                new HttpReporter().upload(
                        url, callback,
                        stringBuilder.toString());
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }
}
