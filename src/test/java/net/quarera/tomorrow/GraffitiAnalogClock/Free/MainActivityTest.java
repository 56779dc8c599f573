/*
 * Checks MainActivity's two ways out. It is the package's launch activity, and its OK button
 * returns RESULT_OK and finishes. Leaving any other way, seen as a pause, returns RESULT_CANCELED
 * and also finishes.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {
    @Test
    public void okReturnsOkAndCloses() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        activity.findViewById(R.id.ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAnyOtherWayCancelsAndClosesOnPause() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();

        // The activity is paused without OK being pressed, and it must still finish with the
        // cancelled result.
        screen.pause();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertTrue(screen.get().isFinishing());
    }
}
