/*
 * Receives callbacks from the MiPush SDK receiver base class and turns them into this SDK's own
 * messages, reports and broadcasts. The command callback handles a "register" result by comparing
 * the new reg id with the one kept in MiPushStore. When the id changed, it saves and reports the
 * new id and hands the normalized locale to each brand listed in PushState.seenIds. It then
 * broadcasts the registration. Every non-null command result is also rebuilt as a
 * CMPushCommandMessage and broadcast. The click and pass-through callbacks parse the content with
 * PushMessage, report the message head through PushManager and broadcast the parsed content, while
 * the arrival callback broadcasts the raw content unchanged.
 */
package com.cmcm.brand.xiaomi;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushManager;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.api.CMPushSDKMessage;
import com.cmcm.sdk.push.api.PushBroadcaster;
import com.cmcm.sdk.push.bean.PushMessage;
import com.cmcm.sdk.push.bean.PushMessageHead;
import com.cmcm.sdk.push.bean.PushState;
import com.cmcm.sdk.push.bean.UrlParams;
import com.cmcm.sdk.report.PushReporter;
import com.cmcm.sdk.utils.LocaleUtils;
import com.cmcm.sdk.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiPushMessageReceiver extends PushMessageReceiver {

    // 命令结果回调
    @Override
    public final void a(Context context, MiPushCommandMessage message) {
        String command;
        LogUtils.log("receive :   onCommandResult" + System.currentTimeMillis());
        // A null message stops here after only the timestamp log, so neither the register handling
        // nor the command broadcast runs.
        if (message == null) {
            return;
        }
        command = message.getCommand();
        LogUtils.log("command:" + command);
        LogUtils.log("MiPushMessageReceiver  Process.myPid():" + Process.myPid() + "    Process.myTid():" + Process.myTid());
        List<String> commandArguments = message.getCommandArguments();
        if (commandArguments != null) {
            // Only a "register" result carrying exactly one argument counts as a registration, and
            // that argument is the new reg id. Any other command, or a register with zero or
            // several arguments, goes straight to the generic command broadcast.
            if ("register".equals(command) && commandArguments.size() == 1) {
                final String regId = commandArguments.get(0);
                //上报regId
                MiPushStore miPushStore = MiPushStore.getInstance(context);
                // getRegId returns "" when nothing was saved, so on a first registration any
                // non-empty reg id differs from it and takes the save-and-report path.
                final String oldRegid = miPushStore.getRegId();
                //mipush_reg_id 相同的话不需要重复注册
                if (!regId.equals(oldRegid)) {
                    // The previous id is written under its own key before the new one overwrites
                    // the current key, so both stay readable afterwards.
                    miPushStore.putString("mi_push_reg_id_old", oldRegid);
                    miPushStore.putString("mi_push_reg_id", regId);
                    // Registration time is kept in whole seconds, e.g. 12,345,678 ms becomes
                    // 12,345. The same value goes into the "regtime" extra and is later read back
                    // by PushReporter.reportAction for "mipush" actions.
                    long regTime = System.currentTimeMillis() / 1000;
                    miPushStore.putLong("mi_push_reg_time", regTime);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("platform", "mipush");
                    map.put("regtime", String.valueOf(regTime));
                    // Report type 0 sends the full public parameters plus this map and saves the
                    // public part for later comparison. The work is queued on PushReporter's
                    // single worker thread, so this call returns before any upload.
                    PushReporter.getInstance().reportRegIdExt(context,
                            "sdk_register_mi",
                            map, 0, null);


                    PushState cmPushState = PushState.getInstance();
                    UrlParams params =
                            cmPushState.getParamBuilder(context);
                    // Brand handlers are given the normalized locale. If the context is null or
                    // the locale is empty, nothing is handed on, and in strict mode that case
                    // throws instead.
                    String locale = LocaleUtils.normalize(params.locale);
                    if (context != null && !TextUtils.isEmpty(locale)) {
                        // Only brands whose names appear in PushState.seenIds get the locale, each
                        // through the brand object of its PushManager brand instance.
                        Set<String> tagFilterSet = PushState.getInstance().seenIds;
                        if (tagFilterSet.contains("mipush")) {
                            PushManager.getBrandInstance("mipush").brand.handle(context, locale);
                        }
                        if (tagFilterSet.contains("oppo")) {

                            PushManager.getBrandInstance("oppo").brand.handle(context, locale);
                        }
                        if (tagFilterSet.contains("vivo")) {
                            PushManager.getBrandInstance("vivo").brand.handle(context, locale);
                        }
                    } else if (CMPushSDK.strictMode) {
                        throw new RuntimeException("params can not be null");
                    }

                } else {
                    // With an unchanged reg id, report type 1 is used with no event or extras.
                    // PushReporter then checks its saved state and may end without uploading.
                    PushReporter.getInstance().reportRegIdExt(context,
                            "", null,
                            1, null);
                }

                // The registration broadcast goes out whether the id changed or not, as long as
                // the register command carried its single argument.
                PushBroadcaster.getInstance().sendRegister(context, regId, null, "mipush");
            }
        }


        // Copies reason, category, command, result code and arguments from the MiPush result into
        // the SDK's command message, tagged with the "mipush" platform.
        CMPushCommandMessage commandMessage = new CMPushCommandMessage();
        commandMessage.setReason(message.getReason());
        commandMessage.setCategory(message.getCategory());
        commandMessage.setPlatForm("mipush");
        commandMessage.setCommand(message.getCommand());
        commandMessage.setResultCode(message.getResultCode());
        commandMessage.setCommandArguments(message.getCommandArguments());
        PushBroadcaster.getInstance().sendCommand(context, commandMessage);

    }

    // 通知被点击
    @Override
    public final void a(Context context, MiPushMessage message) {
        super.a(context, message);
        String pushMsg = message.getContent();
        LogUtils.log("======onNotificationMessageClicked======");
        LogUtils.log("sContent:" + pushMsg);
        CMPushSDKMessage pushSDKMessage = new CMPushSDKMessage();
        pushSDKMessage.setMiPushMessage(message);
        // head stays null when the content is empty or parsing throws, and the click is still
        // broadcast below in both cases.
        PushMessageHead head = null;
        try {
            if (!TextUtils.isEmpty(pushMsg)) {
                PushMessage pushMessage = new PushMessage();
                // parseMsg's return value replaces the raw string as the broadcast content. If it
                // throws, the assignment never happens and pushMsg keeps the raw content.
                pushMsg = pushMessage.parseMsg(pushMsg);
                head = pushMessage.getHead();
                if (head != null) {
                    // Clicks are reported with action 2 and a push_through value of 1.
                    PushManager.getInstance().report(context, 2, head.getPushid(),
                            head.getMsgid(), "mipush", 1);
                }
            }
        } catch (Exception e) {
            // 解析失败时仍按原始内容分发
        }
        pushSDKMessage.setContent(pushMsg);
        pushSDKMessage.setPlatform("mipush");
        pushSDKMessage.setMessageHead(head);
        PushBroadcaster.getInstance().sendClicked(context, message.toBundle(), pushSDKMessage);
    }

    // 透传消息
    @Override
    public final void b(Context context, MiPushMessage message) {
        super.b(context, message);
        String pushMsg = message.getContent();
        LogUtils.log("======onReceivePassThroughMessage======");
        LogUtils.log("pushMsg:" + pushMsg);
        CMPushSDKMessage pushSDKMessage = new CMPushSDKMessage();
        pushSDKMessage.setMiPushMessage(message);
        PushMessageHead head = null;
        try {
            // Empty pass-through content ends the callback with no report and no broadcast, unlike
            // the click handler, which still broadcasts.
            if (TextUtils.isEmpty(pushMsg)) {
                return;
            }
            PushMessage pushMessage = new PushMessage();
            pushMsg = pushMessage.parseMsg(pushMsg);
            head = pushMessage.getHead();
            if (head != null) {
                // 重复消息只上报，不再分发
                if (pushMessage.isRepeat()) {
                    PushManager.getInstance().report(context, -1, head.getPushid(),
                            head.getMsgid(), "mipush", 0);
                    return;
                }
                PushManager.getInstance().report(context, 1, head.getPushid(),
                        head.getMsgid(), "mipush", 0);
            }
        } catch (Exception e) {
            // A failure is only printed, and the content and head held so far are still broadcast.
            e.printStackTrace();
        }
        pushSDKMessage.setContent(pushMsg);
        pushSDKMessage.setPlatform("mipush");
        pushSDKMessage.setThrough(true);
        pushSDKMessage.setMessageHead(head);
        PushBroadcaster.getInstance().sendThroughMessage(context, message.toBundle(),
                pushSDKMessage);
    }

    // 通知到达
    @Override
    public final void c(Context context, MiPushMessage message) {
        super.c(context, message);
        CMPushSDKMessage pushSDKMessage = new CMPushSDKMessage();
        pushSDKMessage.setMiPushMessage(message);
        String pushMsg = message.getContent();
        LogUtils.log("======onNotificationMessageArrived======");
        LogUtils.log("sContent:" + pushMsg);
        // Arrival does no parsing or reporting here; the raw content is passed to sendArrived
        // along with the message bundle.
        PushBroadcaster.getInstance().sendArrived(context, pushMsg, message.toBundle(),
                pushSDKMessage, "mipush");
    }
}
