/*
 * Singleton client that gates event reporting on a static initialized flag. init sends message 256
 * with arg1 1 to a main-looper handler. That handler sets the flag, wakes pool threads blocked in
 * ReportExecutor.beforeExecute, and flushes events held in ReportCache. Until then, report only
 * caches events; afterwards it builds a packet through InfocLogger and hands it to InfocManager.
 * startReceivers registers broadcast receivers and schedules periodic calls that end in reportNow.
 */
package veltevia.cmflutterplugin.kinfoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import veltevia.cmflutterplugin.CmFlutterPlugin;
import veltevia.cmflutterplugin.AppInfoProvider;
import veltevia.cmflutterplugin.cmsinfoc.InfocLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class InfocClient {
    private static InfocClient instance = null;
    /**
     * Only MainHandler writes this flag, on the main thread. The lock's wait/notifyAll handshake
     * lets pool threads block until it turns true.
     */
    private static boolean initialized = false;
    private static Object lock = new Object();
    private static MainHandler mainHandler = new MainHandler();
    AppInfoProvider provider = null;
    ThreadPoolExecutor executor;
    Context context = null;
    private String storageDir = null;
    /**
     * Read from key "product" in section [common] of the control config, and left at 0 when the
     * config is not ready.
     */
    private int productId = 0;
    /**
     * When false after initialization, report drops events instead of caching them.
     */
    private boolean reportEnabled = true;
    private InfocManager kinfocReporter;
    private ControlConfig config = null;

    /**
     * Core size 0, at most 10 threads, and idle threads end after 20000 milliseconds as
     * constructed. The queue is an unbounded LinkedBlockingQueue, so ThreadPoolExecutor queues
     * tasks rather than adding threads, and in practice a single worker runs them in order.
     */
    final class ReportExecutor extends ThreadPoolExecutor {
        public ReportExecutor(TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue) {
            super(0, 10, 20000, timeUnit, blockingQueue, new ReportThreadFactory(InfocClient.this));
        }

        // Blocks worker threads until the client has been initialized
        @Override
        protected final void beforeExecute(Thread thread, Runnable runnable) {
            super.beforeExecute(thread, runnable);
            synchronized (InfocClient.lock) {
                // The loop re-checks the flag after every wakeup. An interrupt is printed and the
                // thread keeps waiting, so no task runs before initialization.
                while (!InfocClient.initialized) {
                    try {
                        InfocClient.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    static final class MainHandler extends Handler {
        private MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message message) {
            // Message 256 carries the init state. arg1 1 marks the client ready; any other arg1
            // clears the flag and disables the cache, so later pre-init events are dropped.
            if (message.what == 256) {
                if (message.arg1 == 1) {
                    InfocClient.initialized = true;
                    // The flag is set before notifyAll, so every thread woken in beforeExecute
                    // sees it true and leaves its loop.
                    synchronized (InfocClient.lock) {
                        InfocClient.lock.notifyAll();
                    }
                    // The flush happens after the flag is set, so the flushed report calls go
                    // through instead of being cached again.
                    ReportCache.getInstance().flush();
                    return;
                }
                InfocClient.initialized = false;
                ReportCache.getInstance().disable();
            }
        }
    }

    /**
     * With a null context every field keeps its default. The client then has no executor, config
     * or reporter.
     */
    private InfocClient(Context context, AppInfoProvider appInfoProvider) {
        this.context = context;
        if (this.context != null) {
            this.storageDir = StorageDirs.getFilesDirPath(this.context);
            this.provider = appInfoProvider;
            this.config = new ControlConfig(this.context, this.storageDir);
            this.executor = new ReportExecutor(TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            this.kinfocReporter = new InfocManager(this.context, this.config);
            if (this.config.ready) {
                this.productId = this.config.store.getInt("common", "product", 0);
            }
            InfocLogger.InstanceHolder.getInstance().context = this.context;
        }
    }

    /**
     * The first call fixes CmFlutterPlugin's static context and provider for the life of the
     * process.
     */
    public static synchronized InfocClient getInstance() {
        if (instance == null) {
            instance = new InfocClient(CmFlutterPlugin.appContext, CmFlutterPlugin.provider);
        }
        return instance;
    }

    /**
     * The message is only posted from here, and it is handled later on the main looper. So
     * initialized turns true some time after init returns, not during the call.
     */
    public static void init() {
        if (!initialized) {
            new Thread() {
                @Override
                public final void run() {
                    Message message = InfocClient.mainHandler.obtainMessage();
                    message.what = 256;
                    message.arg1 = 1;
                    InfocClient.mainHandler.sendMessage(message);
                }
            }.start();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Refreshes the provider first. If reporting is enabled, it then calls resendCached(true) on
     * any connected network, and also resendCached(false) when on Wi-Fi.
     */
    public final void reportNow() {
        this.provider.refresh();
        InfocManager infocManager = this.kinfocReporter;
        if (infocManager.reportEnabled) {
            if (NetworkUtil.isNetworkConnected(infocManager.context)) {
                infocManager.resendCached(true);
                if (NetworkUtil.isWifiConnected(infocManager.context)) {
                    infocManager.resendCached(false);
                }
            }
        }
    }

    /**
     * Returns true only when a packet was built and passed to pushData. It returns false when the
     * plugin is not ready, before initialization, when reporting is off, or when packet building
     * gives nothing.
     */
    public final boolean report(String tableName, String params, boolean force) {
        if (!CmFlutterPlugin.isReady()) {
            return false;
        }
        byte[] packet = null;
        // Once initialized, an event that arrives while reporting is off is dropped, not cached.
        if (!initialized || !this.reportEnabled) {
            // Events arriving before initialization are cached and sent later
            if (!initialized) {
                ReportCache.getInstance().add(tableName, params);
            }
            return false;
        }
        try {
            packet = InfocLogger.InstanceHolder.getInstance().buildPacket(tableName, params, this.provider.getPublicParams());
        } catch (Exception e) {
            // A packet-building exception is logged and rethrown only while the plugin is paused.
            // Otherwise packet stays null and the method returns false.
            if (CmFlutterPlugin.isPaused()) {
                Log.e("KInfocClient", "getData " + Log.getStackTraceString(e));
                throw e;
            }
        }
        if (packet == null) {
            return false;
        }
        this.kinfocReporter.pushData(packet, tableName, force, 0);
        return true;
    }

    public final void resetInterval() {
        if (this.kinfocReporter != null) {
            // Only sets InfocManager.maxAgeDays back to 14, and does nothing when the reporter was
            // never created.
            this.kinfocReporter.maxAgeDays = 14;
        }
    }

    /**
     * Registers connectivity, power and Wi-Fi receivers and schedules periodic reporting. On API
     * 21+, job 1001 runs ScheduledReportJobService every periodMs on a non-roaming network. The
     * first exception skips all later steps.
     */
    public final void startReceivers() {
        if (this.kinfocReporter != null) {
            InfocManager manager = this.kinfocReporter;
            if (manager.context != null) {
                try {
                    manager.stateFilter = new IntentFilter();
                    manager.stateFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    manager.context.registerReceiver(manager.connectivityReceiver, manager.stateFilter);
                    manager.powerFilter = new IntentFilter();
                    manager.powerFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
                    manager.context.registerReceiver(manager.powerReceiver, manager.powerFilter);
                    manager.wifiStateFilter = new IntentFilter();
                    manager.wifiStateFilter.addAction("android.net.wifi.STATE_CHANGE");
                    manager.context.registerReceiver(manager.wifiReceiver, manager.wifiStateFilter);
                    manager.alarmIntent = new Intent();
                    // Alarm-based scheduling before Lollipop, JobScheduler afterwards
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        manager.alarmIntent.setAction("com.ijinshan.common.kinfoc.ActivityTimer");
                        // Request code 0 and flags 0. This broadcast PendingIntent is what the
                        // repeating alarm below fires.
                        manager.alarmPendingIntent = PendingIntent.getBroadcast(manager.context, 0, manager.alarmIntent, 0);
                        manager.alarmManager = (AlarmManager) manager.context.getSystemService(Context.ALARM_SERVICE);
                        // startServiceTask is posted to the manager's handler before the repeating
                        // alarm is set, and only when that handler exists.
                        if (manager.mainHandler != null) {
                            manager.mainHandler.post(manager.startServiceTask);
                        }
                        // RTC is a wall-clock alarm that does not wake the device. The first run is
                        // 5 s from now, then every periodMs.
                        long firstRun = System.currentTimeMillis() + 5000;
                        manager.alarmManager.setRepeating(AlarmManager.RTC, firstRun, manager.periodMs, manager.alarmPendingIntent);
                    } else {
                        ((JobScheduler) manager.context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(1001, new ComponentName(manager.context, ScheduledReportJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING).setPeriodic(manager.periodMs).build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
