// Stand-in for Flutter's v1 FlutterActivity: shows a FlutterView (no renderer) and is the
// PluginRegistry whose registrars hand plugins the view as messenger.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity implements PluginRegistry {
    private FlutterView flutterView;
    private final List<ViewDestroyListener> destroyListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    /**
     * Hands out a new registrar on every call, even for a key already used, whereas Flutter's v1
     * registry throws when a plugin key is already taken.
     */
    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return flutterView;
            }

            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public Context context() {
                return getApplicationContext();
            }

            @Override
            public Context activeContext() {
                return FlutterActivity.this;
            }

            @Override
            public Registrar addViewDestroyListener(ViewDestroyListener listener) {
                destroyListeners.add(listener);
                return this;
            }
        };
    }

    @Override
    protected void onDestroy() {
        for (ViewDestroyListener listener : destroyListeners) {
            listener.onViewDestroy(flutterView.getFlutterNativeView());
        }
        super.onDestroy();
    }
}
