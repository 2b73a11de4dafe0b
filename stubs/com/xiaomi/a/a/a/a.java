// Stand-in for the Xiaomi push SDK's logger interface (not served here).
package com.xiaomi.a.a.a;

public interface a {
    void a(String message, Throwable throwable);

    void a(String message);
}
