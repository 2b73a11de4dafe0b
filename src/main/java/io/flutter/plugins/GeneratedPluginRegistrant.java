/*
 * Asks the registry for one registrar per plugin, keyed by the plugin's fully qualified class
 * name, and hands it to that plugin's register method. CmFlutterPlugin is registered first, then
 * PushPlugin.
 */
package io.flutter.plugins;

import com.cm.test.cmpushdemo.PushPlugin;

import io.flutter.plugin.common.PluginRegistry;
import veltevia.cmflutterplugin.CmFlutterPlugin;

/**
 * Registers the app's plugins with the host's registry.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        CmFlutterPlugin.register(registry.registrarFor("veltevia.cmflutterplugin.CmFlutterPlugin"));
        PushPlugin.register(registry.registrarFor("com.cm.test.cmpushdemo.PushPlugin"));
    }
}
