/*
 * Shared base for the app's Robolectric tests: each test runs with HomeScreenShadow in place of
 * the AppWidgetManager shadow, and resetApp puts the app's static state back before every test.
 * Subclasses then place a widget, read back its drawn bitmap, run the main looper and check the
 * single pending alarm with the helpers here.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The app's static state is reset before each test and the start, as in a new process: settings unread, screen on, no service yet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenShadow.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // The settings are read first and the interval is then forced back to 0, the value the
        // tests expect while the settings count as unread.
        MainWidgetProvider.MyPreferences.readSettings(app);
        ReflectionHelpers.setStaticField(MainWidgetProvider.MyPreferences.class, "ms_lDrawingInterval", 0L);
        MainWidgetProvider.ms_bScreenOff = false;
        SleepCheckService.ms_bInitSleepCheck = false;
    }

    private final long start = System.currentTimeMillis();

    /** The next alarm: the only one, in the future, on the next multiple of delay_ms. */
    protected void assertAlarmOn(long delay_ms) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull("an alarm is set", alarm);
        // getNextScheduledAlarm has already taken the first alarm off the list, so peek must find
        // nothing left.
        assertNull("only one alarm is set", alarms().peekNextScheduledAlarm());
        // Trigger times must be exact multiples of delay_ms: with 30000, a trigger at 90000 passes
        // and one at 95000 fails.
        assertEquals(0L, alarm.getTriggerAtMs() % delay_ms);
        // The upper bound allows 10 ms for the time passed between setting the alarm and this
        // check.
        assertTrue(alarm.getTriggerAtMs() > start && alarm.getTriggerAtMs() <= System.currentTimeMillis() + delay_ms + 10L);
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    protected int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(MainWidgetProvider.class, R.layout.main_widget_provider);
    }

    protected Bitmap widgetBitmap(int widgetId) {
        ImageView view = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // Requires the widget's root view to be an ImageView holding a BitmapDrawable; tests
        // compare the returned instance with assertSame or assertNotSame to tell whether a redraw
        // happened.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    protected void idle() {
        // Runs main-looper work that is waiting, such as broadcasts from sendBroadcast, so that
        // results exist before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
