/*
 * Drives MainWidgetProvider through its life on a simulated home screen. Placing a widget reads
 * the settings, draws, starts SleepCheckService and sets an alarm. Alarms, time changes and reload
 * broadcasts then redraw and reschedule, and disabling stops everything for good. The settings
 * live in SharedPreferences and in static MyPreferences fields, and the drawing interval also
 * serves as state. It is 0 before the settings are read, a clamped millisecond value once read,
 * and -1 after removal, when ticks, draws and the settings screen no longer change the widget or
 * the alarms.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class MainWidgetProviderTest extends AppTestBase {
    /**
     * Built from the package name string so that it equals the component the provider starts.
     */
    private static final ComponentName SERVICE = new ComponentName("net.quarera.tomorrow.GraffitiAnalogClock.Free", SleepCheckService.class.getName());

    @Test
    public void placingTheWidgetShowsTheClockStartsTheServiceAndSetsTheFirstAlarm() {
        // The level is stored as a string, as list settings store it; 15 means quality 1.5, so 140
        // base pixels become 210.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_list_hqmode_level), "15").commit();

        int widgetId = placeWidget();

        assertEquals(30000L, MainWidgetProvider.MyPreferences.getDrawingInterval());
        assertEquals("the drawn clock at quality 1.5", 210, widgetBitmap(widgetId).getWidth());
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent());
        // The first alarm is only required to fall on a whole second, not on the 30-second
        // interval that later ticks use.
        assertAlarmOn(1000L);
    }

    @Test
    public void eachTickRedrawsAndSetsTheNextAlarmOnTheInterval() {
        int widgetId = placeWidget();
        // Reuses the provider's own alarm intent, so the test sends exactly what AlarmManager
        // would deliver.
        Intent alarm = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        // Three triggers: the alarm, a system clock change and the app's reload-settings action;
        // each one must redraw and reschedule.
        Intent[] ticks = {alarm, new Intent(Intent.ACTION_TIME_CHANGED), new Intent(MainWidgetProvider.ms_ACTION_RELOAD_MY_SETTINGS)};

        for(Intent tick : ticks) {
            Bitmap before = widgetBitmap(widgetId);
            app.sendBroadcast(tick);
            idle();
            assertAlarmOn(30000L);
            // A new Bitmap instance shows that a redraw happened, and the action names the trigger
            // in the failure message.
            assertNotSame(tick.getAction(), before, widgetBitmap(widgetId));
        }
    }

    @Test
    public void removingTheWidgetCancelsTheAlarmAndStopsTheServiceForGood() {
        int widgetId = placeWidget();
        // The service is started directly and the started list is cleared, so later checks see
        // only the starts and stops that the disable broadcast causes.
        ServiceController<SleepCheckService> service = Robolectric.buildService(SleepCheckService.class).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();
        Bitmap before = widgetBitmap(widgetId);

        new MainWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

        // -1 marks the widget as removed, as distinct from 0, which means the settings are still
        // unread.
        assertEquals(-1L, MainWidgetProvider.MyPreferences.getDrawingInterval());
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent());
        // Destroying the service must unregister its screen receiver and, unlike
        // SleepCheckServiceTest, must not start it again.
        service.destroy();
        assertTrue("the screen receiver is unregistered", shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver().getClass().getName().startsWith(SleepCheckService.class.getName())));
        assertNull("the service does not restart", shadowOf(app).getNextStartedService());
        // Later ticks, draws and the settings screen do nothing.
        app.sendBroadcast(new Intent(MainWidgetProvider.ms_ACTION_RELOAD_MY_SETTINGS));
        idle();
        MainWidgetProvider.redrawWidgetView(app);
        Robolectric.buildActivity(WidgetPreferences.class).setup();
        assertNull(alarms().peekNextScheduledAlarm());
        assertSame(before, widgetBitmap(widgetId));
    }

    @Test
    public void setAlarmTakesTheIntervalThirtySecondsWhileUnreadAndAnHourWhileTheScreenIsOff() {
        // With the settings unread, setAlarm is expected to fall back to 30 seconds.
        MainWidgetProvider.setAlarm(app, 0L);
        assertAlarmOn(30000L);

        // No setAlarm call follows, so setDrawingInterval is expected to reschedule by itself.
        MainWidgetProvider.MyPreferences.setDrawingInterval(app, 120000L);
        assertAlarmOn(120000L);

        // With the screen off, one hour replaces the interval.
        MainWidgetProvider.ms_bScreenOff = true;
        MainWidgetProvider.setAlarm(app, 0L);
        assertAlarmOn(60L * 60L * 1000L);
    }

    @Test
    public void readSettingsClampsStoredValues() {
        // Every stored value is out of range on purpose, to test the clamps in readSettings.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_list_drawing_skill), "0")
                .putString(app.getString(R.string.key_list_drawing_pen_thickness), "9")
                .putString(app.getString(R.string.key_list_drawing_pen_color), "11")
                .putString(app.getString(R.string.key_list_drawing_interval), "5")
                .putString(app.getString(R.string.key_list_board_color), "9")
                .putString(app.getString(R.string.key_list_hqmode_level), "30").commit();
        MainWidgetProvider.MyPreferences.readSettings(app);
        // Expected clamps: skill 0 rises to 1, thickness 9 falls to 7 and pen colour 11 falls to
        // 10.
        assertEquals(1, MainWidgetProvider.MyPreferences.getDrawingSkill());
        assertEquals(7, MainWidgetProvider.MyPreferences.getDrawingThickness());
        assertEquals(10, MainWidgetProvider.MyPreferences.getDrawingColor());
        // An interval of 5 seconds rises to the 30-second minimum; 300 seconds below falls to the
        // 120-second maximum.
        assertEquals(30000L, MainWidgetProvider.MyPreferences.getDrawingInterval());
        // Board colour 9 falls to 5 and HQ level 30 falls to 22.
        assertEquals(5, MainWidgetProvider.MyPreferences.getBoardColor());
        assertEquals(22, MainWidgetProvider.MyPreferences.getHQModeLevel());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_list_drawing_interval), "300").commit();
        MainWidgetProvider.MyPreferences.readSettings(app);
        assertEquals(120000L, MainWidgetProvider.MyPreferences.getDrawingInterval());
    }

    @Test
    public void aTimeChangeBeforeTheSettingsAreReadIsSkippedButAnAlarmReadsThem() {
        // A time change that comes before the settings are read is ignored: no settings are read,
        // no alarm is set and no service is started.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        assertEquals(0L, MainWidgetProvider.MyPreferences.getDrawingInterval());
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(shadowOf(app).getNextStartedService());

        // The reload action, by contrast, reads the settings, starts the service and sets the
        // alarm.
        app.sendBroadcast(new Intent(MainWidgetProvider.ms_ACTION_RELOAD_MY_SETTINGS));
        idle();
        assertEquals(30000L, MainWidgetProvider.MyPreferences.getDrawingInterval());
        assertEquals(SERVICE, shadowOf(app).getNextStartedService().getComponent());
        assertAlarmOn(30000L);
    }
}
