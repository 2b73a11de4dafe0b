// Stand-in for Flutter's v1 PluginRegistry and its Registrar.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.view.FlutterNativeView;

/**
 * Interfaces only: a plugin key gives a Registrar.
 */
public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        BinaryMessenger messenger();

        Activity activity();

        Context context();

        Context activeContext();

        Registrar addViewDestroyListener(ViewDestroyListener listener);
    }

    interface ViewDestroyListener {
        boolean onViewDestroy(FlutterNativeView view);
    }
}
