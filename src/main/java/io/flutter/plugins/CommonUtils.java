/*
 * Returns the device's Build.BRAND string converted to lower case.
 */
package io.flutter.plugins;

import android.os.Build;

public class CommonUtils {

    public static String getDeviceBrand(){
        return Build.BRAND.toLowerCase();
    }
}
