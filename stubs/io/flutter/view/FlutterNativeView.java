// Stand-in for Flutter's FlutterNativeView, the engine side of a FlutterView; no engine runs here.
package io.flutter.view;

public class FlutterNativeView {
}
