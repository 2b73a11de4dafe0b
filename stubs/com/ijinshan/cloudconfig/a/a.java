// Stand-in for the cloud-config service's app callback (not served here): the service asks it
// for channel (a), package (b), version (c) and a reserved value (d).
package com.ijinshan.cloudconfig.a;

public interface a {
    String a();

    String b();

    String c();

    String d();
}
