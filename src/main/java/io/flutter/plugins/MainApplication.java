/*
 * Sets up crash reporting when the Flutter application starts. init runs first with crash id 91,
 * then the channel id, data version, product id and save path are set. The save path replaces the
 * default crash subfolder with the files directory itself.
 */
package io.flutter.plugins;

import com.alterel.base.crash.CrashHandlerSDK;
import com.alterel.base.crash.util.system.ProductId;
import com.alterel.base.crash.util.system.SystemConfig;

import io.flutter.app.FlutterApplication;

import java.io.File;

public class MainApplication extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandlerSDK.INSTANCE.init(getApplicationContext(),"91");
        CrashHandlerSDK.INSTANCE.setChannelIdString("1111");
        CrashHandlerSDK.INSTANCE.setDataVersionInt(1);
        SystemConfig.setProductId(ProductId.CN);
        CrashHandlerSDK.INSTANCE.setFileSavePath(
                getFilesDir().getAbsolutePath() + File.separator);
    }

}
