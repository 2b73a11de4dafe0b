/*
 * Wraps each pool task so that its thread drops to Android background priority before running it.
 * The factory reference is kept but never read here.
 */
package veltevia.cmflutterplugin.kinfoc;

final class PriorityRunnable implements Runnable {
    final ReportThreadFactory factory;
    final Runnable task;

    PriorityRunnable(ReportThreadFactory reportThreadFactory, Runnable runnable) {
        this.factory = reportThreadFactory;
        this.task = runnable;
    }

    @Override
    public final void run() {
        // Background priority keeps uploads from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.task.run();
    }
}
