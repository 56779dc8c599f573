package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's side of AppWidgetManager under Robolectric. Robolectric's own shadow drops the
 * views that a provider sends by ComponentName, as ViewUpdateService does; this applies them to
 * that provider's widgets, so that getViewFor shows what the app drew.
 */
@Implements(AppWidgetManager.class)
public class HomeScreenShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
