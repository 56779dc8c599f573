/*
 * Exercises the WidgetPreferences screen by tapping its list items the way a user would and by
 * picking entries in the dialogs they open. Each change must be written to SharedPreferences,
 * copied into MyPreferences and applied to the widget, as a redraw or, for the interval, as a new
 * alarm. The battery and notification items are checked through the system settings activities
 * they start. Once the app is already exempt, the battery item is disabled and its OK shows an
 * alert instead.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WidgetPreferencesTest extends AppTestBase {
    /**
     * Kept so that a test can pause the activity after open returns.
     */
    private ActivityController<WidgetPreferences> screen;

    private WidgetPreferences open() {
        screen = Robolectric.buildActivity(WidgetPreferences.class).setup();
        return screen.get();
    }

    /** Taps the item with the key as a user would, in the screen's list. */
    private Preference tap(WidgetPreferences activity, int keyId) {
        Preference pref = activity.findPreference(activity.getString(keyId));
        ListView list = activity.getListView();
        // Finds the preference's row in the adapter and clicks at that position, the path a real
        // tap takes through the list's click handling; an item that is not in the list is never
        // clicked.
        for(int i = 0; i < list.getAdapter().getCount(); i++) {
            if(list.getAdapter().getItem(i) == pref) list.performItemClick(null, i, i);
        }
        // Runs the work the click posted, such as a dialog or a broadcast, before the caller
        // checks it.
        idle();
        return pref;
    }

    /** Picks the entry in the list dialog that a tap on a ListPreference opened. */
    private void pick(int index) {
        // Expects the latest dialog shown to be the list dialog that the tapped item opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void eachChangeIsSavedAppliedAndRedrawn() {
        int widgetId = placeWidget();
        WidgetPreferences activity = open();
        int[] keys = {R.string.key_drawing_transparent, R.string.key_board_use, R.string.key_board_transparent,
                R.string.key_list_drawing_skill, R.string.key_list_drawing_pen_thickness, R.string.key_list_drawing_pen_color,
                R.string.key_list_drawing_interval, R.string.key_list_board_color, R.string.key_list_hqmode_level,
                R.string.ignore_optimize, R.string.remove_ntf_icon};
        // Every expected item must exist on the screen before any of them is tapped.
        for(int key : keys) assertNotNull(activity.getString(key), activity.findPreference(activity.getString(key)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        Bitmap before = widgetBitmap(widgetId);
        // Tapping the checkbox turns the board off: the new value must be saved as false, read
        // into MyPreferences and drawn as a new Bitmap.
        tap(activity, R.string.key_board_use);
        assertFalse(prefs.getBoolean(activity.getString(R.string.key_board_use), true));
        assertFalse(MainWidgetProvider.MyPreferences.getBoardUse());
        assertNotSame(before, widgetBitmap(widgetId));

        tap(activity, R.string.key_list_drawing_interval);
        // Entry 3 of the interval list is expected to be 60 seconds, stored as the string "60" and
        // applied as 60000 ms with a fresh alarm.
        pick(3);
        assertEquals("60", prefs.getString(activity.getString(R.string.key_list_drawing_interval), null));
        assertEquals(60000L, MainWidgetProvider.MyPreferences.getDrawingInterval());
        assertAlarmOn(60000L);

        // Like MainActivity, the screen finishes when it is paused.
        screen.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryItemAsksTheSystemToExemptThisApp() {
        WidgetPreferences activity = open();
        // For an app that is not exempt, the tap opens a dialog with a visible positive button.
        assertTrue(tap(activity, R.string.ignore_optimize).isEnabled());
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        idle();

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The request names this package with the package: scheme that the system's exemption
        // screen reads.
        assertEquals("package:" + app.getPackageName(), request.getDataString());
    }

    @Test
    public void batteryItemOfAnExemptAppIsDisabledAndItsOkShowsTheAlert() {
        // Marks the app exempt before the screen opens, so the item is built disabled.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        WidgetPreferences activity = open();
        IgnoreOptimizeDialog item = (IgnoreOptimizeDialog) activity.findPreference(activity.getString(R.string.ignore_optimize));
        assertFalse(item.isEnabled());
        assertEquals(activity.getString(R.string.ignore_optimize_disabled), item.getSummary());

        // onClick is called directly because a disabled item cannot be tapped through the list.
        item.onClick(null, DialogInterface.BUTTON_POSITIVE);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.ignore_optimize_disabled), shadowOf(alert).getMessage());
        // No settings activity starts for an app that is already exempt.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationItemOpensThisAppsNotificationSettings() {
        WidgetPreferences activity = open();
        assertTrue(tap(activity, R.string.remove_ntf_icon).isEnabled());

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The package goes in EXTRA_APP_PACKAGE, not in the intent's data.
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
