package veltevia.cmflutterplugin.kinfoc;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Periodic job that sends cached reports immediately once the client is initialized.
 */
public class ScheduledReportJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // onStartJob is called on the main thread, so the work runs on its own HandlerThread,
        // which quits once the job is finished.
        final HandlerThread handlerThread = new HandlerThread("schedulerThread");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (InfocClient.isInitialized()) {
                    InfocClient.getInstance().reportNow();
                }
                // Called whether or not the client was initialized. Passing true asks the
                // scheduler to reschedule the job.
                ScheduledReportJobService.this.jobFinished(jobParameters, true);
                handlerThread.quit();
            }
        });
        // True means the job continues asynchronously until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a stopped job is not retried.
        return false;
    }
}
