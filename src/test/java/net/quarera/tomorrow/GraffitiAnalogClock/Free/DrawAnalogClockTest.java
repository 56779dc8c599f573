/*
 * Draws the clock panel with DrawAnalogClock under native graphics and checks pixels: the board
 * colour at the left edge, the frame on a circle of radius 56 and the minute hand at radius 42, in
 * the colours and alpha that the settings select. colourNear maps a polar point given in the
 * 140-pixel base size onto the real bitmap and searches a 9 by 9 square around it, which allows
 * for small offsets in the drawn strokes.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode makes Robolectric rasterize real pixels, so getPixel returns the colours that were
 * drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawAnalogClockTest extends AppTestBase {
    /** Whether any pixel within 4 px of the point at radius r (base units) and angle deg (clockwise from 12) has the colour. */
    private static boolean colourNear(Bitmap bmp, double r, double deg, int colour) {
        // Example: a 280-pixel bitmap gives scale 2, so radius 56 lands 112 pixels from the
        // centre.
        double scale = bmp.getWidth() / 140.0;
        int cx = (int)Math.round(bmp.getWidth() / 2.0 + Math.sin(Math.toRadians(deg)) * r * scale);
        // Screen y grows downward, so the cosine is subtracted: angle 0 points up and angle 90
        // points right.
        int cy = (int)Math.round(bmp.getHeight() / 2.0 - Math.cos(Math.toRadians(deg)) * r * scale);
        // The point must lie at least 4 pixels inside the bitmap for getPixel; radius 56 on 140
        // pixels reaches 126 plus 4, inside the bounds.
        for(int y = cy - 4; y <= cy + 4; y++)
            for(int x = cx - 4; x <= cx + 4; x++)
                if(bmp.getPixel(x, y) == colour) return true;
        return false;
    }

    /** The minute hand's angle as DrawAnalogClock takes it from the clock: 6 degrees a minute, 1 per 10 s. */
    private static int minuteAngleNow() {
        Calendar now = Calendar.getInstance();
        // Example: at 12:34:56 this gives 34 * 6 + 56 / 10 = 204 + 5 = 209 degrees, as integer
        // division drops the remainder.
        return now.get(Calendar.MINUTE) * 6 + now.get(Calendar.SECOND) / 10;
    }

    @Test
    public void drawsTheCurrentTimeInPenColourOnTheBoard() {
        MainWidgetProvider.MyPreferences.setDrawingSkill(app, 1);
        Bitmap bmp;
        int minuteAngle;
        // Draws again if the angle moved during the draw, so the bitmap and minuteAngle belong to
        // the same 10-second step.
        do {
            minuteAngle = minuteAngleNow();
            bmp = new DrawAnalogClock().drawAnalogClockPanel();
        } while(minuteAngle != minuteAngleNow());

        assertEquals(140, bmp.getWidth());
        assertEquals(140, bmp.getHeight());
        // Pixel (1, 70) is on the left edge at mid-height, outside the frame circle, so it shows
        // the board alone.
        assertEquals("white board", Color.WHITE, bmp.getPixel(1, 70));
        // Checks the frame at 45, 135, 225 and 315 degrees.
        for(int angle = 45; angle < 360; angle += 90) assertTrue("frame at " + angle, colourNear(bmp, 56, angle, Color.BLACK));
        assertTrue("minute hand", colourNear(bmp, 42, minuteAngle, Color.BLACK));
        assertFalse("nothing opposite the minute hand", colourNear(bmp, 42, minuteAngle + 180, Color.BLACK));
    }

    @Test
    public void boardAndPenFollowTheSettings() {
        MainWidgetProvider.MyPreferences.setDrawingSkill(app, 1);
        // Board colour index 2 and pen colour index 3 are expected to give a black board and a red
        // pen.
        MainWidgetProvider.MyPreferences.setBoardColor(app, 2);
        MainWidgetProvider.MyPreferences.setDrawingColor(app, 3);
        Bitmap bmp = new DrawAnalogClock().drawAnalogClockPanel();
        assertEquals("black board", Color.BLACK, bmp.getPixel(1, 70));
        assertTrue("red frame", colourNear(bmp, 56, 45, Color.RED));

        MainWidgetProvider.MyPreferences.setBoardTransparent(app, true);
        // A transparent board is expected to carry alpha 0x80, about half of full opacity.
        assertEquals(0x80, Color.alpha(new DrawAnalogClock().drawAnalogClockPanel().getPixel(1, 70)));

        MainWidgetProvider.MyPreferences.setBoardUse(app, false);
        MainWidgetProvider.MyPreferences.setDrawingTransparent(app, true);
        bmp = new DrawAnalogClock().drawAnalogClockPanel();
        assertEquals("no board", 0, bmp.getPixel(1, 70));
        // 0x9AFF0000 is red at alpha 0x9A, the expected colour of the transparent pen.
        assertTrue("transparent red frame", colourNear(bmp, 56, 45, 0x9AFF0000));
    }

    @Test
    public void aBoardColourBeyondTheListFallsBackToWhite() {
        // Index 7 lies beyond the board colour list, and the draw is expected to use white
        // instead.
        MainWidgetProvider.MyPreferences.setBoardColor(app, 7);
        assertEquals(Color.WHITE, new DrawAnalogClock().drawAnalogClockPanel().getPixel(1, 70));
    }

    @Test
    public void qualityStopsAt308Pixels() {
        MainWidgetProvider.MyPreferences.setHQModeLevel(app, 30);
        // Level 30 asks for more than the cap; 308 is 140 times 2.2, matching the clamp to 22 in
        // readSettingsClampsStoredValues.
        assertEquals(308, new DrawAnalogClock().drawAnalogClockPanel().getWidth());
    }
}
