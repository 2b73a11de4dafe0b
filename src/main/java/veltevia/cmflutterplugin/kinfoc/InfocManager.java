/*
 * Sends report payloads through an HttpReporter and keeps those that cannot be sent now as ".ich"
 * files in the cache directory, under "infoc" or "infoc_force" depending on the force flag.
 * pushData either uploads a payload or, for a fresh report, calls writeFile. resendCached later
 * walks a directory, parses each file name back into a tag and a timestamp, and passes the content
 * to pushData with that timestamp. A time of zero marks a new report that may be cached on
 * failure; a positive time marks a cached file, which the success callback deletes. Broadcast
 * receivers for power, Wi-Fi and connectivity events post startServiceTask on the main-thread
 * Handler to launch ReportService.
 */
package veltevia.cmflutterplugin.kinfoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import veltevia.cmflutterplugin.cmsinfoc.ReportService;

import java.io.File;
import java.util.concurrent.Executors;

/** Sends reports and keeps unsent ones as files for later retries. */
public final class InfocManager {
    Context context = null;
    /**
     * When false, new reports are never written to disk and cached files are not deleted after a
     * successful resend.
     */
    boolean reportEnabled = true;
    /**
     * Age limit in whole days applied by resendCached; zero or less turns the age check off.
     */
    long maxAgeDays = 0;
    /**
     * Read only by resendCached: when false, every cached file in the scanned directory is deleted
     * instead of being resent.
     */
    private boolean cleanupEnabled = true;
    private String cachedDir = null;
    public ControlConfig config = null;
    private HttpReporter taskRunner = null;
    ReportCallbacks.ResultListener callback = new ReportCallbacks.ResultListener() {
        @Override
        public final void onFailure(ReportData report) {
            // Only a fresh report (time 0) is written to disk on failure; a resent one keeps its
            // existing file for a later retry.
            if (report.time == 0 && InfocManager.this.reportEnabled) {
                InfocManager.this.writeFile(report.data, report.tag, report.force);
            }
        }

        @Override
        public final void onSuccess(ReportData report) {
            // A positive time marks a report that was loaded from a cached file.
            long time = report.time;
            if (time <= 0 || !InfocManager.this.reportEnabled) {
                return;
            }
            InfocManager manager = InfocManager.this;
            String tag = report.tag;
            boolean force = report.force;
            if (manager.context != null) {
                String dirName = force ? "infoc_force" : "infoc";
                String infocDir = manager.getInfocDir(manager.context);
                if (infocDir == null || infocDir.length() <= 0) {
                    return;
                }
                // The path is rebuilt exactly as writeFile names files, so for tag "abc", time
                // 12345 and no force flag it is <cache>/infoc/abc_12345.ich, the file that
                // resendCached read.
                File file = new File(infocDir + File.separatorChar + dirName + File.separatorChar + tag + "_" + time + ".ich");
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        }
    };
    /**
     * Wait of 20 seconds after a connectivity change before the service is started.
     */
    int connectDelayMs = 20000;
    /**
     * 21600000 ms is six hours.
     */
    int periodMs = 21600000;
    IntentFilter stateFilter = null;
    private IntentFilter changeFilter = null;
    IntentFilter powerFilter = null;
    IntentFilter wifiStateFilter = null;
    Intent alarmIntent = null;
    PendingIntent alarmPendingIntent = null;
    AlarmManager alarmManager = null;
    Handler mainHandler = null;
    BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("android.intent.action.ACTION_POWER_CONNECTED") && InfocManager.this.mainHandler != null) {
                    InfocManager.this.mainHandler.post(InfocManager.this.startServiceTask);
                }
            }
        }
    };
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("android.net.wifi.STATE_CHANGE")) {
                    NetworkInfo networkInfo = null;
                    try {
                        // Any failure while reading the extra leaves networkInfo null, so the
                        // broadcast is ignored.
                        networkInfo = intent.getParcelableExtra("networkInfo");
                    } catch (Exception ignored) {
                    }
                    if (networkInfo != null && networkInfo.isConnected() && InfocManager.this.mainHandler != null) {
                        InfocManager.this.mainHandler.post(InfocManager.this.startServiceTask);
                    }
                }
            }
        }
    };
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") && InfocManager.this.mainHandler != null) {
                    // The start is delayed by connectDelayMs rather than posted at once.
                    InfocManager.this.mainHandler.postDelayed(InfocManager.this.startServiceTask, InfocManager.this.connectDelayMs);
                }
            }
        }
    };
    Runnable startServiceTask = new Runnable() {
        @Override
        public final void run() {
            // The service is started only below Android O (API 26); on newer versions this task
            // does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                InfocManager.this.context.startService(new Intent(InfocManager.this.context, ReportService.class));
            }
        }
    };

    /**
     * Either argument may be null; without a context no Handler is created, so the receivers never
     * post startServiceTask.
     */
    public InfocManager(Context context, ControlConfig controlConfig) {
        if (controlConfig != null) {
            this.config = controlConfig;
        }
        if (context != null) {
            this.context = context;
            this.mainHandler = new Handler(context.getMainLooper());
        }
        HttpReporter httpReporter = new HttpReporter();
        this.taskRunner = httpReporter;
        // Uploads run on a four-thread pool held by the HttpReporter.
        httpReporter.executor = Executors.newFixedThreadPool(4);
    }

    final void pushData(byte[] data, String tag, boolean force, long time) {
        if (this.context == null || tag == null || data == null) {
            return;
        }
        // With no network, a fresh report is cached and a resent one is skipped, leaving its file
        // on disk for a later pass.
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            if (time == 0 && this.reportEnabled) {
                writeFile(data, tag, force);
                return;
            }
            return;
        }
        ReportData reportData = new ReportData();
        reportData.data = data;
        reportData.tag = tag;
        reportData.force = force;
        reportData.time = time;
        String server = this.config.getServer(tag);
        // Forced reports upload on any available network; exceptions from upload are swallowed.
        if (force) {
            try {
                this.taskRunner.upload(reportData, server, this.callback);
                return;
            } catch (Exception ignored) {
                return;
            }
        }
        // Non-forced reports upload only over Wi-Fi; on other networks a fresh report goes to disk
        // and a resent one keeps its file.
        if (NetworkUtil.isWifiConnected(this.context)) {
            try {
                this.taskRunner.upload(reportData, server, this.callback);
                return;
            } catch (Exception ignored) {
                return;
            }
        }
        if (time == 0 && this.reportEnabled) {
            writeFile(data, tag, force);
        }
    }

    /**
     * Stores data as tag_<currentTimeMillis>.ich in the force or non-force subdirectory, the name
     * that resendCached parses back. It returns false when no cache directory is available or when
     * the write fails.
     */
    final boolean writeFile(byte[] data, String tag, boolean force) {
        FileUtil fileUtil = new FileUtil(this.context);
        boolean written = false;
        String dirName = force ? "infoc_force" : "infoc";
        try {
            String infocDir = getInfocDir(this.context);
            if (infocDir == null || infocDir.length() <= 0) {
                return false;
            }
            String dirPath = infocDir + File.separatorChar + dirName;
            // mkdir creates only this last level; its parent is the cache directory that
            // StorageDirs creates.
            new File(dirPath).mkdir();
            written = fileUtil.writeFile(dirName, tag + "_" + System.currentTimeMillis() + ".ich", data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return written;
    }

    /**
     * Resends every cached file in one subdirectory, pausing between files, so the calling thread
     * is blocked for about a second per file resent.
     */
    public final void resendCached(boolean force) {
        long time;
        if (this.context == null) {
            return;
        }
        String dirName = force ? "infoc_force" : "infoc";
        try {
            String infocDir = getInfocDir(this.context);
            if (infocDir != null && infocDir.length() > 0) {
                File file = new File(infocDir + File.separatorChar + dirName);
                if (!file.exists() || !file.isDirectory()) {
                    return;
                }
                File[] listFiles = file.listFiles();
                if (listFiles == null) {
                    return;
                }
                for (int i = 0; i < listFiles.length; i++) {
                    String name = listFiles[i].getName();
                    if (listFiles[i].isFile()) {
                        // Splitting at the last underscore lets tags contain underscores:
                        // "a_b_12345.ich" gives tag "a_b" and time text "12345" once the final
                        // four characters ".ich" are cut off.
                        int lastIndexOf = name.lastIndexOf('_');
                        if (lastIndexOf != -1) {
                            String tag = name.substring(0, lastIndexOf);
                            String timeText = name.substring(lastIndexOf + 1, name.length() - 4);
                            try {
                                time = Long.parseLong(timeText);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                // An unparsable time becomes 0, so the file is resent as a fresh
                                // report, and the success callback, which skips time 0, never
                                // deletes it.
                                time = 0;
                            }
                            if (!this.cleanupEnabled) {
                                listFiles[i].delete();
                            } else if (this.maxAgeDays > 0 && daysSince(time) >= this.maxAgeDays) {
                                listFiles[i].delete();
                            } else {
                                byte[] content = FileUtil.readFile(listFiles[i]);
                                if (content != null) {
                                    pushData(content, tag, force, time);
                                }
                                Thread.sleep(1000L);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The long division truncates before the half is added, and the cast truncates again, so the
     * result is whole elapsed days rounded down: 1.9 days gives 1.
     */
    private static long daysSince(long time) {
        return (long) ((System.currentTimeMillis() - time) / 86400000L + 0.5);
    }

    /**
     * Synchronized so concurrent callers share a single lookup; a null or empty result is not kept
     * and is looked up again on the next call.
     */
    final synchronized String getInfocDir(Context context) {
        String dir = this.cachedDir;
        if (dir == null || dir.length() <= 0) {
            this.cachedDir = StorageDirs.getCacheDirPath(context);
        }
        return this.cachedDir;
    }
}
