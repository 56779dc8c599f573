package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The README's start: plays the phone, not a test. Robolectric stands in for the device; this
 * starts the launcher screen, places one widget on the home screen, starts the service that the
 * widget asked for and delivers its first alarm, then saves the widget's picture.
 * Run with: mvn -B -q test -Dtest=PhoneStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart extends AppTestBase {
    @Test
    public void run() throws Exception {
        // The launcher: the app's icon opens MainActivity, and the user presses OK.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.ok_button).performClick();
        System.out.println("launcher: MainActivity shown, OK pressed, finishing=" + launcher.isFinishing());

        // The home screen: one widget of MainWidgetProvider, whose onUpdate runs now.
        int widgetId = placeWidget();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SleepCheckService.class, service).create().startCommand(0, 1);
        System.out.println("widget " + widgetId + " placed; started " + service.getComponent().getShortClassName());

        // The first alarm falls due, and the phone delivers it to the widget.
        ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        Date drawn = new Date();
        alarms().fireAlarm(first);
        idle();
        System.out.println("first alarm at " + new Date(first.getTriggerAtMs()) + " delivered; next at "
                + new Date(alarms().peekNextScheduledAlarm().getTriggerAtMs()));

        Bitmap clock = widgetBitmap(widgetId);
        File png = new File("target/widget.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            clock.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("widget picture (" + clock.getWidth() + "x" + clock.getHeight() + ") drawn at "
                + drawn + ": " + png.getAbsolutePath());
    }
}
