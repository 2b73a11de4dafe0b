// Stand-in for Flutter's v1 FlutterView: a plain View with no renderer, which is the
// BinaryMessenger. The host (the start or a test) plays Dart: deliver() hands a MethodCall to a
// channel's handler, and sentToDart lists the calls the app made towards Dart.
package io.flutter.view;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterView extends View implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** "channel method arguments", one entry for each call the app sent towards Dart. */
    public final List<String> sentToDart = Collections.synchronizedList(new ArrayList<String>());
    private final FlutterNativeView nativeView = new FlutterNativeView();

    public FlutterView(Context context) {
        super(context);
    }

    public FlutterNativeView getFlutterNativeView() {
        return nativeView;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        // Unlike Flutter, which encodes the call and sends it to the Dart side, this stub only
        // records it as text, with the arguments formatted by string concatenation, so null shows
        // as "null".
        sentToDart.add(channel + " " + method + " " + arguments);
    }

    /**
     * Delivers a call from Dart; a channel without a handler answers notImplemented, and a
     * RuntimeException thrown by the handler is answered as an error, as Flutter's channel does.
     * As in Flutter, a reply from a thread other than the main thread throws and never reaches Dart.
     */
    public void deliver(String channel, MethodCall call, final MethodChannel.Result reply) {
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                ensureMainThread();
                reply.success(value);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                ensureMainThread();
                reply.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                ensureMainThread();
                reply.notImplemented();
            }
        };
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            result.error("error", e.getMessage(), null);
        }
    }

    private static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("reply sent off the main thread, from " + Thread.currentThread().getName());
        }
    }
}
