/*
 * Runs SleepCheckService beside a placed widget and checks three things in order. First, its
 * ongoing foreground notification on channel "default", which opens WidgetPreferences when tapped.
 * Second, its screen broadcasts: screen-off stops redraws and moves the alarm an hour ahead, and
 * screen-on redraws at once and returns to the 30-second interval. Third, that destroying it while
 * a widget is in use starts it again.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class SleepCheckServiceTest extends AppTestBase {
    @Test
    public void showsTheNotificationAndFollowsTheScreen() {
        int widgetId = placeWidget();
        // startCommand runs onStartCommand, after which the shadow holds the foreground
        // notification read below.
        ServiceController<SleepCheckService> service = Robolectric.buildService(SleepCheckService.class).create().startCommand(0, 1);

        Notification ntf = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("default", ntf.getChannelId());
        assertEquals(app.getString(R.string.app_name), ntf.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notify_text), ntf.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_ntf, ntf.getSmallIcon().getResId());
        // FLAG_ONGOING_EVENT keeps the notification from being cleared by the user.
        assertTrue((ntf.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(WidgetPreferences.class.getName(), shadowOf(ntf.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("default"));

        // Screen off: the next tick draws nothing and sets the alarm an hour ahead.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Bitmap shown = widgetBitmap(widgetId);
        // Fires the alarm set when the widget was placed; with the screen off, the widget must
        // keep the same Bitmap.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertSame(shown, widgetBitmap(widgetId));
        assertAlarmOn(60L * 60L * 1000L);

        // Screen on: redrawn at once and the alarm back on the interval.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNotSame(shown, widgetBitmap(widgetId));
        assertAlarmOn(30000L);

        // Destroyed while the widget is in use, it starts itself again.
        shadowOf(app).clearStartedServices();
        service.destroy();
        assertEquals(SleepCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
