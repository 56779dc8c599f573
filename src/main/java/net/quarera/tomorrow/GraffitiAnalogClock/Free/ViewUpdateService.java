package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

/*
    화면의 모든 시계요소를 갱신시켜주는 클래스
 */
public class ViewUpdateService {
    private DrawAnalogClock m_drawAnalogClock = null;

    // 화면 그리기 시작
    public void startDraw(Context context) {
        boolean bDrawPanel;

        // 갱신 주기가 음수라면, 위젯이 제거된 상태이므로 이함수를 빠져나감
        if(MainWidgetProvider.MyPreferences.getDrawingInterval() < 0L) return;

        // 그림을 그려야할지 말지 결정
        bDrawPanel = true;
        // An interval of 0 means settings have not been read in this process yet. Only the wait
        // bitmap is shown until they are.
        if(MainWidgetProvider.MyPreferences.getDrawingInterval() < 1000L) {
            // 설정을 아직 읽지 않았으므로 대기용 비트맵만 표시
            bDrawPanel = false;
        }

        {
            // While the screen is off, the whole update is skipped, so the widget keeps its last
            // image.
            m_drawAnalogClock = new DrawAnalogClock();
            if(m_drawAnalogClock == null)  return;

            // 화면이 꺼졌을때
            if(SleepCheckService.getScreenIsOff())  return;  // 갱신 안함

            // 실제 비트맵 그리기
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.main_widget_provider);
            ComponentName appWidget = new ComponentName(context, MainWidgetProvider.class);
            AppWidgetManager awm = AppWidgetManager.getInstance(context);
            if(awm == null)  return;
            Bitmap bmp;
            {
                bmp = null;
                if(bDrawPanel)  bmp = m_drawAnalogClock.drawAnalogClockPanel();
                if(bmp == null)  bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.clock_wait);  // 그리지 못했거나 그리기를 스킵했을 때 대기용 비트맵 뿌림
                widgetView.setImageViewBitmap(R.id.MainImageView, bmp);
            }

            {
                // 그림판을 누르면 설정창을 띄우기 위함
                PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, WidgetPreferences.class), PendingIntent.FLAG_IMMUTABLE);
                if(pending != null)  widgetView.setOnClickPendingIntent(R.id.MainImageView, pending);
            }

            // updateAppWidget replaces the whole RemoteViews, so the click intent has to be set
            // again on every draw.
            awm.updateAppWidget(appWidget, widgetView);
        }
    }
}
