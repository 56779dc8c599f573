/*
 * Calls ViewUpdateService.startDraw directly on a placed widget. With the interval forced back to
 * 0 it shows the clock_wait image, and after readSettings it shows the 140-pixel clock. A tap on
 * the widget opens WidgetPreferences, and while the screen is marked off the shown Bitmap stays
 * unchanged.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ViewUpdateServiceTest extends AppTestBase {
    @Test
    public void showsTheWaitImageUntilTheSettingsAreReadAndATapOpensTheSettings() {
        int widgetId = placeWidget();
        // Placing the widget read the settings, so the interval is reset to 0 to make them count
        // as unread again.
        ReflectionHelpers.setStaticField(MainWidgetProvider.MyPreferences.class, "ms_lDrawingInterval", 0L);

        new ViewUpdateService().startDraw(app);
        // Width alone tells the wait image from the clock, so the decoded resource supplies the
        // expected width.
        int waitWidth = BitmapFactory.decodeResource(app.getResources(), R.drawable.clock_wait).getWidth();
        assertEquals(waitWidth, widgetBitmap(widgetId).getWidth());

        MainWidgetProvider.MyPreferences.readSettings(app);
        new ViewUpdateService().startDraw(app);
        assertEquals(140, widgetBitmap(widgetId).getWidth());

        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).performClick();
        assertEquals(WidgetPreferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingIsDrawnWhileTheScreenIsOff() {
        int widgetId = placeWidget();
        Bitmap shown = widgetBitmap(widgetId);

        MainWidgetProvider.ms_bScreenOff = true;
        new ViewUpdateService().startDraw(app);
        assertSame(shown, widgetBitmap(widgetId));
    }
}
