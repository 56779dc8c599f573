package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/*
    화면이 꺼졌는지 아닌지를 체크하는 서비스 클래스
 */
public final class SleepCheckService extends Service {
    /**
     * onCreate sets this flag. MainWidgetProvider.onReceive starts the service while it is still
     * false.
     */
    protected static boolean ms_bInitSleepCheck = false;  // 최초 서비스 시작
    /**
     * SCREEN_ON and SCREEN_OFF only reach receivers registered at runtime. That is why this
     * service registers them and keeps running.
     */
    private static final String ms_screenOnAction = "android.intent.action.SCREEN_ON";  // 화면켜짐 감지
    private static final String ms_screenOffAction = "android.intent.action.SCREEN_OFF";  // 화면꺼짐 감지

    // 화면 꺼짐상태 판별
    protected static boolean getScreenIsOff() {
        return MainWidgetProvider.ms_bScreenOff;
    }

    // 화면 상태 설정
    private static void setScreenIsOff(boolean bScreenOff) {
        MainWidgetProvider.ms_bScreenOff = bScreenOff;
    }

    /**
     * On Oreo and later the service is started with startForegroundService. That call requires
     * startForeground soon afterwards, or the system stops the app.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 오레오 이상에서는 포어그라운드 서비스로 알림을 띄움
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = this.getApplicationContext();
            Intent notificationIntent = new Intent(context, WidgetPreferences.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 1. 채널ID
            String channelId = "default";
            // 2. 채널 이름
            String channelName = context.getString(R.string.app_name);
            // 3. 알림 메시지 제목
            String msgTitle = context.getString(R.string.app_name);
            String msgText = context.getString(R.string.notify_text);

            // Creating a channel that already exists does not make a duplicate, so this is safe to
            // run on every start.
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            // 안드로이드 O 버전 이상에서는 채널을 만들어야 알림을 표시할 수 있다.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(msgTitle) // 알림시 상단에 굵게 나오는 문구
                    .setSmallIcon(R.drawable.icon_ntf) // 알림시 왼쪽에 표시가 되는 아이콘
                    .setContentText(msgText) // 알림 본문 문구
                    .setContentIntent(pendingIntent) // 알림을 클릭할 시 설정창을 띄움
                    .setOngoing(true) // 사용자가 지울 수 없는 진행중 알림
                    .setAutoCancel(false) // 알림 클릭 시에도 알림 유지
                    .setOnlyAlertOnce(true); // 알림시 진동이나 사운드를 한번만 내도록 설정

            if(builder != null) {
                Notification notification = builder.build();
                startForeground(MainWidgetProvider.MY_NOTIFICATION_ID, notification);
            }
        }

        // START_STICKY asks the system to recreate the service after killing it, so screen
        // tracking resumes.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 화면켜짐 동적 리시버 등록
        IntentFilter screenOnFilter = new IntentFilter();
        IntentFilter screenOffFilter = new IntentFilter();
        screenOnFilter.addAction(ms_screenOnAction);
        registerReceiver(screenReceiver, screenOnFilter);
        // 화면꺼짐 동적 리시버 등록
        screenOffFilter.addAction(ms_screenOffAction);
        registerReceiver(screenReceiver, screenOffFilter);

        ms_bInitSleepCheck = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDisabled sets the interval to -1 before it stops the service. Any other stop while the
        // widget is still in use starts the service again.
        if(MainWidgetProvider.MyPreferences.getDrawingInterval() < 0L) {
            if(screenReceiver != null)  unregisterReceiver(screenReceiver);  // 동적리시버 해제
        }
        else {
            if(screenReceiver != null)  unregisterReceiver(screenReceiver);  // the new instance registers its own
            // 위젯이 아직 사용중이면 서비스를 다시 시작시킨다
            Intent intent = new Intent(this, SleepCheckService.class);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            }
            else  startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /* 화면이 켜지거나 꺼짐에 대한 이벤트를 받는 리시버 */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drawing was skipped while the screen was off, so redraw now. Then replace the
            // one-hour alarm with the configured interval.
            if(intent.getAction().equals(ms_screenOnAction)) {
                // 화면이 켜졌을때
                // 화면 상태 변경
                setScreenIsOff(false);

                // 위젯 갱신
                MainWidgetProvider.redrawWidgetView(context);

                // 설정된 주기로 alarm 재설정
                MainWidgetProvider.setAlarm(context, 0L);
            }
            else if(intent.getAction().equals(ms_screenOffAction)) {
                // 화면이 꺼졌을때
                // 화면 상태 변경
                setScreenIsOff(true);
            }
        }
    };
}
