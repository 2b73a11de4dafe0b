/*
 * Names every pool thread KInfocClient:reportThread and wraps its task in PriorityRunnable, so it
 * runs at background priority.
 */
package veltevia.cmflutterplugin.kinfoc;

import java.util.concurrent.ThreadFactory;

final class ReportThreadFactory implements ThreadFactory {
    final InfocClient client;

    ReportThreadFactory(InfocClient infocClient) {
        this.client = infocClient;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(new PriorityRunnable(this, runnable), "KInfocClient:reportThread");
    }
}
