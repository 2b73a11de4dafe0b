// Stand-in for Flutter's MethodCall: a method name and its arguments (a Map, or a single value).
package io.flutter.plugin.common;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Arguments that are not a Map give null here, whereas Flutter's MethodCall throws
     * ClassCastException.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }

    public boolean hasArgument(String key) {
        return arguments instanceof Map && ((Map<?, ?>) arguments).containsKey(key);
    }
}
