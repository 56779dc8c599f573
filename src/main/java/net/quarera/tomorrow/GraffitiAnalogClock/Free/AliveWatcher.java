/*
 * Job service that only logs. Start returns false, so the job counts as finished at once; stop
 * calls jobFinished and declines rescheduling.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public final class AliveWatcher extends JobService {
	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d("onStartJob", "testlog");
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d("onStopJob", "testlog");
		jobFinished(params, false);
		return false;
	}
}
