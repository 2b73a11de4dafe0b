// Stand-in for the Flutter engine's BinaryMessenger (Flutter v1 embedding): no engine runs here.
// It keeps each channel's handler and what the app sends towards Dart; no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
