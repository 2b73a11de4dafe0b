/*
 * Process-wide holder for events reported before the client is initialized. add keeps non-empty
 * name/value pairs while enabled. flush starts a thread that pops events from the end and passes
 * them to InfocClient.report. A call to disable, or draining the list to empty, switches caching
 * off.
 */
package veltevia.cmflutterplugin.kinfoc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ReportCache {
    private static ReportCache instance = null;
    private List<CachedEvent> events = null;
    /**
     * Never set back to true, so once off, every later add is ignored.
     */
    private boolean enabled = true;

    final class CachedEvent {
        public String name;
        public String value;

        public CachedEvent(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private ReportCache() {
    }

    public static synchronized ReportCache getInstance() {
        if (instance == null) {
            instance = new ReportCache();
        }
        return instance;
    }

    public final synchronized void disable() {
        this.enabled = false;
    }

    public final synchronized void add(String name, String value) {
        if (this.enabled) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                if (this.events == null) {
                    this.events = new ArrayList<CachedEvent>();
                }
                CachedEvent cachedEvent = new CachedEvent(name, value);
                this.events.add(cachedEvent);
            }
        }
    }

    public final synchronized void flush() {
        if (this.events != null) {
            if (!this.events.isEmpty()) {
                new Thread() {
                    @Override
                    public final void run() {
                        // Sends at most 200 cached events, newest first
                        for (int i = 0; i < 200; i++) {
                            final CachedEvent event = ReportCache.this.takeLast();
                            if (event == null) {
                                return;
                            }
                            if (!TextUtils.isEmpty(event.name) && !TextUtils.isEmpty(event.value)) {
                                InfocClient infocClient = InfocClient.getInstance();
                                if (infocClient.context != null) {
                                    // report runs on this thread, so a flushed event is sent only
                                    // if the plugin is ready and reporting is enabled.
                                    infocClient.report(event.name, event.value, false);
                                }
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Removing the last element avoids shifting the list. A null or empty list also turns caching
     * off, which ends pre-init caching after a full drain.
     */
    private synchronized CachedEvent takeLast() {
        if (this.events == null) {
            this.enabled = false;
            return null;
        }
        int size = this.events.size();
        if (size <= 0) {
            this.enabled = false;
            return null;
        }
        return this.events.remove(size - 1);
    }
}
