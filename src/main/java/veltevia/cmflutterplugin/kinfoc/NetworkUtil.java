/*
 * Answers three yes/no network questions from the active NetworkInfo, fetched fresh on each call
 * through one helper that swallows errors. No active network, no ConnectivityManager or an
 * exception makes every check return false.
 */
package veltevia.cmflutterplugin.kinfoc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state from ConnectivityManager; any failure reads as no network. */
public final class NetworkUtil {
    private static NetworkInfo activeNetwork(Context context) {
        // getActiveNetworkInfo needs the network-state permission. A SecurityException, or a null
        // context, is caught here and read as no network.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected means a link is up and can carry data.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available only means that connecting is possible, so this can be true while
        // isNetworkConnected is false.
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile network gives false, since only a Wi-Fi link that is up counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
