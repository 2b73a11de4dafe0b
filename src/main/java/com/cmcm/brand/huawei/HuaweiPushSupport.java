/*
 * Decides whether this push channel can be used. It parses an API level from a system property
 * read by reflection and compares it, together with the installed com.huawei.hwid version code,
 * against fixed minimums.
 */
package com.cmcm.brand.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public final class HuaweiPushSupport {

	// Requires EMUI API level 9 or higher and com.huawei.hwid version code 20401300 or higher
	public static boolean isSupported(Context context) {
		int version = 0;
		try {
			Class<?> sysClass = Class.forName("android.os.SystemProperties");
			Method sysMethod = sysClass.getDeclaredMethod("get", String.class);
			// SystemProperties is reached by reflection. A missing, empty or non-numeric value, or
			// any reflection failure, returns false.
			String emuiVersion = (String) sysMethod.invoke(sysClass, "ro.build.hw_emui_api_level");
			if (emuiVersion == null || "".equals(emuiVersion))
				return false;
			version = Integer.parseInt(emuiVersion);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		PackageManager pm = context.getPackageManager();
		int hwId = 0;
		try {
			PackageInfo info = pm.getPackageInfo("com.huawei.hwid", 0);
			if (info != null) {
				hwId = info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves hwId at 0, which fails the version check.
			e.printStackTrace();
		}
		return (version >= 9 && hwId >= 20401300);
	}
}
