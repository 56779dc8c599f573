/*
 * Checks that AliveWatcher is bound only through the job scheduler's BIND_JOB_SERVICE permission,
 * read back from the package's service info. It also checks that a bound instance reports no
 * ongoing work from onStartJob, and that Robolectric records the job as finished after onStopJob.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AliveWatcherTest extends AppTestBase {
    @Test
    public void isBoundByTheJobSchedulerAndEndsItsJobAtOnce() throws PackageManager.NameNotFoundException {
        ComponentName watcher = new ComponentName(app, AliveWatcher.class);
        assertEquals("android.permission.BIND_JOB_SERVICE", app.getPackageManager().getServiceInfo(watcher, 0).permission);

        AliveWatcher service = Robolectric.buildService(AliveWatcher.class).create().bind().get();
        // False from onStartJob tells the job scheduler that no work keeps running after the call
        // returns.
        assertFalse(service.onStartJob(null));
        service.onStopJob(null);
        assertTrue(shadowOf(service).getIsJobFinished());
    }
}
