/*
 * Runs a crash report upload as a scheduled job. The job's url extra is passed to
 * CrashReportService on an AsyncTask thread, and the job is marked finished when that call
 * returns.
 */
package com.alterel.base.crash;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alterel.base.crash.util.log.Logger;

@SuppressLint("NewApi") 
public class MyJobService extends JobService {

	private ReportTask reportTask;

	public boolean onStartJob(JobParameters params) {
		Logger.debug("onStartJob");
		reportTask = new ReportTask();
		reportTask.execute(params);
		// Returning true tells the system the work continues on another thread until jobFinished
		// is called.
		return true;
	}

	public boolean onStopJob(JobParameters params) {
		Logger.debug("onStopJob");
		if (reportTask != null) {
			reportTask.cancel(true);
		}
		return true;
	}

	private class ReportTask extends AsyncTask<JobParameters, Void, Void> {
		protected Void doInBackground(JobParameters... params) {
			Logger.debug("doInBackground");
			JobParameters param = params[0];
			String url = param.getExtras().getString("url");
			Logger.debug("ACTION_REPORT_CRASH url: " + url);
			if (!TextUtils.isEmpty(url)) {
				CrashReportService.report(url);
			}

			// Reached even when the url is empty; false asks the system not to reschedule.
			MyJobService.this.jobFinished(param, false);
			return null;
		}
	}
}
