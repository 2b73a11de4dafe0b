// Stand-in for Flutter's v1 FlutterApplication; the engine it would start is not here.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
