package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/*
    메인 위젯 프로바이더 클래스
 */
public final class MainWidgetProvider extends AppWidgetProvider {
    /**
     * SleepCheckService passes this ID to startForeground. startForeground rejects an ID of 0, so
     * keep this value non-zero.
     */
    protected static final int MY_NOTIFICATION_ID = 1;

    /**
     * Only SleepCheckService's screen receiver writes this. Being static, it is false in a fresh
     * process, so the screen counts as on until a SCREEN_OFF broadcast arrives.
     */
    protected static boolean ms_bScreenOff = false;  // 화면 켜짐/꺼짐 상태
    /**
     * This is one of the three actions onReceive acts on. Receiving it redraws the widget and
     * schedules the next alarm.
     */
    public static final String ms_ACTION_RELOAD_MY_SETTINGS = "net.quarera.tomorrow.GraffitiAnalogClock.Free.ms_ACTION_RELOAD_MY_SETTINGS";  // 사용자 설정데이터 갱신 동작 플래그
    /**
     * cancelAlarm only finds the pending alarm because it builds the same component, action and
     * request code as setAlarm. Change these in both places together.
     */
    private static final String ms_ACTION_START_MY_ALARM = "net.quarera.tomorrow.GraffitiAnalogClock.Free.ACTION_START_MY_ALARM";  // 알람 수신용 동작 플래그

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    // 위젯 갱신 요청 시 호출됨
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings are read before the first draw so it shows the clock and not the wait bitmap.
        // Passing 1000 to setAlarm puts the first tick on the next whole second, not on the
        // drawing interval.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // 설정값을 읽음
        MyPreferences.readSettings(context);
        // 위젯 뷰를 다시 그림
        redrawWidgetView(context);

        {
            // 화면이 꺼진 상태를 감지하는 서비스를 지금 시작시켜 놓음
            Intent intent = new Intent(context, SleepCheckService.class);

            // 오레오는 startForegroundService를 이용해서 서비스 동작
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  context.startForegroundService(intent);
            else context.startService(intent);

            // 다시 한번 화면을 그림
            redrawWidgetView(context);
        }

        // alarm을 설정함
        setAlarm(context, 1000L);
    }

    // alarm이 이 위젯에 전달될 때 호출됨
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts, such as sending APPWIDGET_UPDATE
        // to onUpdate. Only the custom actions are handled below.
        super.onReceive(context, intent);

        // alarm, 시간변경, 설정 갱신에서 발생한 이벤트만 처리함
        if(intent.getAction().equals(ms_ACTION_START_MY_ALARM)
                || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                || intent.getAction().equals(ms_ACTION_RELOAD_MY_SETTINGS)) {
            // 시간 기준값이 음수라면, 위젯이 제거된 상태이므로 이함수를 빠져나감
            if(MyPreferences.getDrawingInterval() < 0L) return;

            // 설정을 아직 읽지 않은 상태에서 시간이 변경된 경우는 스킵
            if((MyPreferences.getDrawingInterval() < 1000L) && intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                // An interval of 0 means the process was restarted and settings are still unread.
                // A time change is ignored in that state, and the next alarm reads the settings
                // instead.
                return;
            }

            // 설정을 아직 읽지 않았다면 사용자 설정정보를 읽어 들임
            if(MyPreferences.getDrawingInterval() < 1000L) MyPreferences.readSettings(context);

            // 화면꺼짐을 감지하는 서비스가 동작중이지 않다면 지금 동작시켜 놓음
            if(SleepCheckService.ms_bInitSleepCheck == false) {
                // The service sets this flag in its onCreate. So the service is only started here
                // when this process has not created it yet.
                Intent intentService = new Intent(context, SleepCheckService.class);

                // 오레오는 startForegroundService를 이용해서 서비스 동작
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intentService);
                else context.startService(intentService);
            }

            // 위젯 뷰 갱신
            redrawWidgetView(context);

            // 다음 alarm을 설정
            setAlarm(context, 0L);
        }
    }

    // 마지막 위젯이 제거되었을 때 호출됨
    @Override
    public void onDisabled(Context context) {
        // 갱신 주기를 음수로 하여 위젯이 제거된 상태로 표시
        MyPreferences.setDrawingInterval(context, -1L);

        // alarm도 정지
        cancelAlarm(context);

        // 화면꺼짐 감지 서비스 중단
        Intent intent = new Intent(context, SleepCheckService.class);
        // This must stay after setDrawingInterval(-1). SleepCheckService.onDestroy starts itself
        // again while the interval is still non-negative.
        context.stopService(intent);
    }

    // 현재시간을 지정한 간격의 배수로 올림한 시각에 alarm을 세움
    // lDelay_ms가 1000 미만이면 설정된 갱신 주기를 사용함
    protected static final void setAlarm(Context context, long lDelay_ms) {
        // 시간 기준값이 음수일때는 걍빠져나감
        if(MyPreferences.getDrawingInterval() < 0L) return;

        // alarm 설정
        long lCurrent_ms = (System.currentTimeMillis() + 10L);
        // A delay of 1000 ms or more is used as given. Smaller values, including 0, fall back to
        // the configured interval.
        if(lDelay_ms < 1000L) {
            // 업데이트 시간 간격 설정을 사용

            lDelay_ms = MyPreferences.getDrawingInterval();

            // While the screen is off, the next tick is an hour away. The screen-on receiver calls
            // setAlarm again to go back to the configured interval.
            if(SleepCheckService.getScreenIsOff()) {
                // 화면이 꺼졌을때는 1시간 간격
                lDelay_ms = 1000L * 60L * 60L;
            }

            // This also covers an unread interval of 0. It keeps the modulo below from dividing by
            // zero.
            if(lDelay_ms < 10000L) {
                // 아무 설정도 없을 때, 기본값 설정
                lDelay_ms = 30000L;
            }
        }
        // This rounds up to the next multiple of the delay, so ticks land on clock boundaries.
        // Example: delay 30000 and lCurrent_ms 95010 give 95010 + (30000 - 5010) = 120000. A time
        // already on a boundary moves a full delay ahead. The extra 10 ms pushes a boundary less
        // than 10 ms away on to the following one.
        long lNextTime_ms = lCurrent_ms + (lDelay_ms - (lCurrent_ms % lDelay_ms));
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MainWidgetProvider.class);
        intent.setAction(ms_ACTION_START_MY_ALARM);
        // This matches the PendingIntent in cancelAlarm, so setting it replaces any alarm already
        // pending. Only one alarm is ever scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try {
                // From KitKat on, set() may be deferred and batched, and setExact keeps the tick
                // on time. RTC does not wake the device, so a tick that falls due during sleep is
                // delivered on the next wake.
                mgr.setExact(AlarmManager.RTC, lNextTime_ms, pi);
            } catch (IllegalStateException e) {
            }
        }
        else  mgr.set(AlarmManager.RTC, lNextTime_ms, pi);
    }

    // 등록한 알람을 제거
    protected static final void cancelAlarm(Context context) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MainWidgetProvider.class);
        intent.setAction(ms_ACTION_START_MY_ALARM);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mgr.cancel(pi);
    }

    // 위젯 뷰 내부 요소(리모트 뷰) 갱신
    protected static final void redrawWidgetView(Context context) {
        // Each redraw makes a new instance, so nothing carries over between draws.
        new ViewUpdateService().startDraw(context);
    }

    /**
     * The settings live in these static fields, and the setters do not write SharedPreferences.
     * After a process restart the fields hold the defaults below until readSettings runs.
     */
    public static final class MyPreferences {
        private static int ms_nDrawingSkill = 3;  // 그림솜씨(3)
        private static int ms_nDrawingThickness = 4;  // 펜굵기(4)
        private static int ms_nDrawingColor = 1;  // 펜색상(1)
        private static boolean ms_bDrawingTransparent = false;  // 그림판 투명화
        /**
         * ViewUpdateService also checks this value: below 1000 it shows only the wait bitmap.
         */
        private static long ms_lDrawingInterval;  // 갱신주기(ms), 0이면 설정을 아직 읽지 않음, 음수면 위젯 제거됨
        private static boolean ms_bBoardUse = true;  // 칠판 사용 여부
        private static int ms_nBoardColor = 1;  // 칠판 색상
        private static boolean ms_bBoardTransparent = false;  // 칠판 투명화
        private static int ms_nHQModeLevel = 17;  // HQModeLevel(고화질 모드 유무)

        // 옵션 설정값을 읽음
        protected static void readSettings(Context context) {
            // List values are stored as strings. Long.parseLong throws NumberFormatException on a
            // value that is not numeric.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            {
                // 그림솜씨
                String sSkill = prefs.getString(context.getString(R.string.key_list_drawing_skill), "3");
                ms_nDrawingSkill = (int)Long.parseLong(sSkill);
                if(ms_nDrawingSkill < 1) ms_nDrawingSkill = 1;
                if(ms_nDrawingSkill > 7) ms_nDrawingSkill = 7;

                // 펜굵기
                String sThickness = prefs.getString(context.getString(R.string.key_list_drawing_pen_thickness), "4");
                ms_nDrawingThickness = (int)Long.parseLong(sThickness);
                if(ms_nDrawingThickness < 1) ms_nDrawingThickness = 1;
                if(ms_nDrawingThickness > 7) ms_nDrawingThickness = 7;

                // 펜색상
                String sColor = prefs.getString(context.getString(R.string.key_list_drawing_pen_color), "1");
                ms_nDrawingColor = (int)Long.parseLong(sColor);
                if(ms_nDrawingColor < 1) ms_nDrawingColor = 1;
                if(ms_nDrawingColor > 10) ms_nDrawingColor = 10;

                // 그림판 투명화
                ms_bDrawingTransparent = prefs.getBoolean(context.getString(R.string.key_drawing_transparent), false);

                // 갱신주기(초 단위 설정값)
                String sInterval = prefs.getString(context.getString(R.string.key_list_drawing_interval), "30");
                // The stored value is in seconds. Anything under 10 s becomes 30 s, not 10 s, and
                // anything over 120 s becomes 120 s. Example: "5" gives 5000 and then 30000, while
                // "300" gives 120000.
                ms_lDrawingInterval = Long.parseLong(sInterval) * 1000L;  // xx초 마다;
                if(ms_lDrawingInterval < (10L * 1000L)) ms_lDrawingInterval = 30L * 1000L;
                if(ms_lDrawingInterval > (120L * 1000L)) ms_lDrawingInterval = 120L * 1000L;  // 120초마다(2분)
            }

            {
                // 칠판 사용 여부
                ms_bBoardUse = prefs.getBoolean(context.getString(R.string.key_board_use), true);

                // 칠판 색상
                String sBoardColor = prefs.getString(context.getString(R.string.key_list_board_color), "1");
                ms_nBoardColor = (int)Long.parseLong(sBoardColor);
                if(ms_nBoardColor < 1) ms_nBoardColor = 1;
                if(ms_nBoardColor > 5) ms_nBoardColor = 5;

                // 칠판 투명화
                ms_bBoardTransparent = prefs.getBoolean(context.getString(R.string.key_board_transparent), false);
            }

            {
                // HQModeLevel(고화질 모드 유무)
                String sHQModeLevel = prefs.getString(context.getString(R.string.key_list_hqmode_level), "10");
                // A missing key defaults to "10" here, while the field starts at 17 before the
                // first read.
                ms_nHQModeLevel = (int)Long.parseLong(sHQModeLevel);
                if(ms_nHQModeLevel < 10) ms_nHQModeLevel = 10;
                if(ms_nHQModeLevel > 22) ms_nHQModeLevel = 22;
            }
        }

        // 그림솜씨(3)
        protected static final void setDrawingSkill(Context context, int nDrawingSkill) {
            // The new value is compared before it is clamped. So an out-of-range argument redraws
            // even when clamping leaves the stored value the same.
            if(ms_nDrawingSkill != nDrawingSkill) {
                if(nDrawingSkill < 1) nDrawingSkill = 1;
                if(nDrawingSkill > 7) nDrawingSkill = 7;
                ms_nDrawingSkill = nDrawingSkill;

                redrawWidgetView(context);
            }
        }
        protected static final int getDrawingSkill() {
            return ms_nDrawingSkill;
        }

        // 펜굵기(4)
        protected static final void setDrawingThickness(Context context, int nDrawingThickness) {
            if(ms_nDrawingThickness != nDrawingThickness) {
                if(nDrawingThickness < 1) nDrawingThickness = 1;
                if(nDrawingThickness > 7) nDrawingThickness = 7;
                ms_nDrawingThickness = nDrawingThickness;

                redrawWidgetView(context);
            }
        }
        protected static final int getDrawingThickness() {
            return ms_nDrawingThickness;
        }

        // 펜색상(1)
        protected static final void setDrawingColor(Context context, int nDrawingColor) {
            if(ms_nDrawingColor != nDrawingColor) {
                if(nDrawingColor < 1) nDrawingColor = 1;
                if(nDrawingColor > 10) nDrawingColor = 10;
                ms_nDrawingColor = nDrawingColor;

                redrawWidgetView(context);
            }
        }
        protected static final int getDrawingColor() {
            return ms_nDrawingColor;
        }

        // 그림판 투명화
        protected static final void setDrawingTransparent(Context context, boolean bDrawingTransparent) {
            if(ms_bDrawingTransparent != bDrawingTransparent) {
                ms_bDrawingTransparent = bDrawingTransparent;

                redrawWidgetView(context);
            }
        }
        protected static final boolean getDrawingTransparent() {
            return ms_bDrawingTransparent;
        }

        // 갱신주기(ms)
        protected static final void setDrawingInterval(Context context, long time_ms) {
            // 음수라면 위젯 제거 상태로 표시하고 빠져나감
            if(time_ms < 0L) {
                // Only the flag changes here. onDisabled cancels the alarm and stops the service
                // itself after this call.
                ms_lDrawingInterval = -1L;
                return;
            }

            // Setting the same interval again does nothing. Otherwise the alarm is cancelled, the
            // view redrawn, and setAlarm is called with 0 so it uses the new interval.
            if(ms_lDrawingInterval != time_ms) {
                // 기본값/상한/하한 설정
                if(time_ms < (10L * 1000L)) time_ms = 30L * 1000L;  // 10초미만일때는 30초마다
                if(time_ms > (120L * 1000L)) time_ms = 120L * 1000L;  // 120초마다(2분)
                ms_lDrawingInterval = time_ms;

                // 시간 간격이 바뀌었으므로 기존 알람은 제거
                cancelAlarm(context);

                // 그림을 다시 그림
                redrawWidgetView(context);

                // 다시 알람을 등록
                setAlarm(context, 0L);
            }
        }
        protected static final long getDrawingInterval() {
            return ms_lDrawingInterval;
        }

        // 칠판 사용 여부
        protected static final void setBoardUse(Context context, boolean bBoardUse) {
            if(ms_bBoardUse != bBoardUse) {
                ms_bBoardUse = bBoardUse;

                redrawWidgetView(context);
            }
        }
        protected static final boolean getBoardUse() {
            return ms_bBoardUse;
        }

        // 칠판 색상(1)
        protected static final void setBoardColor(Context context, int nBoardColor) {
            if(ms_nBoardColor != nBoardColor) {
                if(nBoardColor < 1) nBoardColor = 1;
                if(nBoardColor > 7) nBoardColor = 7;
                ms_nBoardColor = nBoardColor;

                redrawWidgetView(context);
            }
        }
        protected static final int getBoardColor() {
            return ms_nBoardColor;
        }

        // 칠판 투명화
        protected static final void setBoardTransparent(Context context, boolean bBoardTransparent) {
            if(ms_bBoardTransparent != bBoardTransparent) {
                ms_bBoardTransparent = bBoardTransparent;

                redrawWidgetView(context);
            }
        }
        protected static final boolean getBoardTransparent() {
            return ms_bBoardTransparent;
        }

        // HQModeLevel(고화질 모드 유무)
        protected static final void setHQModeLevel(Context context, int nHQModeLevel) {
            // 하한 설정
            if(nHQModeLevel < 10) nHQModeLevel = 10;
            if(ms_nHQModeLevel != nHQModeLevel) {
                ms_nHQModeLevel = nHQModeLevel;

                redrawWidgetView(context);
            }
        }
        protected static final int getHQModeLevel() {
            return ms_nHQModeLevel;
        }
    }
}
