/*
 * Shows the widget's settings screen and passes each change the user makes straight into the
 * static settings held by MainWidgetProvider.MyPreferences. It first makes sure the stored
 * settings are loaded, then enables or disables the battery and notification items according to
 * the OS version. Next it attaches a change listener to each setting; each setter clamps the value
 * and redraws the widget only when the value really changed. At the end it re-arms the update
 * alarm, and it closes itself as soon as it is paused.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

/*
    설정 액티비티 클래스
 */
public class WidgetPreferences extends PreferenceActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        // The application context is kept as a final local so that the anonymous listeners below
        // can capture it, and it stays valid after this activity finishes.
        final Context context = getApplicationContext();

        // 위젯이 제거된 상태면 빠져나가고, 설정을 아직 읽지 않았다면 읽음
        if(MainWidgetProvider.MyPreferences.getDrawingInterval() < 0L)  return;
        // An interval of 0 to 999 ms means readSettings has not run yet, since the field starts at
        // 0. Loading first lets each setter compare a new value against the real stored one. A
        // negative interval returned on the line above, which skips all listeners and the alarm.
        if(MainWidgetProvider.MyPreferences.getDrawingInterval() < 1000L)  MainWidgetProvider.MyPreferences.readSettings(context);

        {
            // 배터리 최적화 예외 설정 항목
            Preference bypassGoogleOptimize = findPreference(getString(R.string.ignore_optimize));
            // findPreference returns null when the key is absent from the layout, so each item is
            // guarded before use.
            if(bypassGoogleOptimize != null) {
                // isIgnoringBatteryOptimizations and the class-based getSystemService exist only
                // from API 23. Older versions take the else branch, which disables the item with a
                // "no need" summary.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        PowerManager manager = context.getSystemService(PowerManager.class);
                        if(manager != null) {
                            // 이미 배터리 최적화 예외로 설정된 경우 항목 비활성화
                            if(manager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                                // The app is already exempt, so the item is disabled and its
                                // summary is changed to say so.
                                bypassGoogleOptimize.setEnabled(false);
                                bypassGoogleOptimize.setSummary(getString(R.string.ignore_optimize_disabled));
                            }
                        }
                    }
                    catch(NullPointerException e) {}
                }
                else {
                    bypassGoogleOptimize.setEnabled(false);
                    bypassGoogleOptimize.setSummary(getString(R.string.ignore_optimize_noneed));
                }
            }
        }

        {
            // 알림 아이콘 제거 항목
            Preference removeNtfIcon = findPreference(getString(R.string.remove_ntf_icon));
            if(removeNtfIcon != null) {
                // 오레오 버전미만의 OS는 이 설정 항목을 비활성화 시킴
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // SleepCheckService posts its ongoing notification only on Oreo and later, so
                    // on older versions there is no icon for this item to remove.
                    removeNtfIcon.setEnabled(false);
                    removeNtfIcon.setSummary(getString(R.string.remove_ntf_icon_noneed));
                }
            }
        }

        // 설정값이 변경될때 호출하는 리스너를 연결
        
        {
            // 그림판 투명화 버튼
            SwitchPreference drawingTransparent = (SwitchPreference)findPreference(getString(R.string.key_drawing_transparent));
            if(drawingTransparent != null) {
                // Returning true lets the preference framework save newValue to SharedPreferences,
                // where readSettings will find it later. The setter only updates the in-memory
                // copy and redraws.
                drawingTransparent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A SwitchPreference reports its new state as a Boolean, so the cast holds
                        // for this key.
                        MainWidgetProvider.MyPreferences.setDrawingTransparent(context, (Boolean)newValue);
                        return true;
                    }
                });
            }
        }

        {
            // 칠판 사용 버튼
            SwitchPreference boardUse = (SwitchPreference)findPreference(getString(R.string.key_board_use));
            if(boardUse != null) {
                boardUse.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        MainWidgetProvider.MyPreferences.setBoardUse(context, (Boolean)newValue);
                        return true;
                    }
                });
            }

            // 칠판 투명화 버튼
            SwitchPreference boardTransparent = (SwitchPreference)findPreference(getString(R.string.key_board_transparent));
            if(boardTransparent != null) {
                boardTransparent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        MainWidgetProvider.MyPreferences.setBoardTransparent(context, (Boolean)newValue);
                        return true;
                    }
                });
            }

        }

        {
            // 그림솜씨
            ListPreference drawingSkill = (ListPreference)findPreference(getString(R.string.key_list_drawing_skill));
            if(drawingSkill != null) {
                drawingSkill.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // ListPreference values arrive as strings. "5" parses to 5, and
                        // setDrawingSkill clamps the result to the range 1 to 7 before storing it.
                        int nValue = (int)Long.parseLong((String)newValue);

                        MainWidgetProvider.MyPreferences.setDrawingSkill(context, nValue);

                        return true;
                    }
                });
            }
        }

        {
            // 펜굵기
            ListPreference drawingPenThickness = (ListPreference)findPreference(getString(R.string.key_list_drawing_pen_thickness));
            if(drawingPenThickness != null) {
                drawingPenThickness.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        int nValue = (int)Long.parseLong((String)newValue);

                        MainWidgetProvider.MyPreferences.setDrawingThickness(context, nValue);

                        return true;
                    }
                });
            }
        }

        {
            // 펜색상
            ListPreference drawingPenColor = (ListPreference)findPreference(getString(R.string.key_list_drawing_pen_color));
            if(drawingPenColor != null) {
                drawingPenColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The same string-to-int conversion applies here, and setDrawingColor
                        // clamps the color index to the range 1 to 10.
                        int nValue = (int)Long.parseLong((String)newValue);

                        MainWidgetProvider.MyPreferences.setDrawingColor(context, nValue);

                        return true;
                    }
                });
            }
        }

        {
            // 화면갱신주기(초 단위 설정값을 ms로 변환)
            ListPreference drawingInterval = (ListPreference)findPreference(getString(R.string.key_list_drawing_interval));
            if(drawingInterval != null) {
                drawingInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Entries are in seconds, so "60" becomes 60000 ms. setDrawingInterval
                        // turns anything under 10000 into 30000, so "5" gives 5000, which becomes
                        // 30000. It caps values at 120000, then cancels the alarm, redraws, and
                        // schedules the alarm again at the new interval.
                        long lValue = Long.parseLong((String)newValue) * 1000L;

                        MainWidgetProvider.MyPreferences.setDrawingInterval(context, lValue);

                        return true;
                    }
                });
            }
        }

        {
            // 칠판 색상(1)
            ListPreference boardColor = (ListPreference)findPreference(getString(R.string.key_list_board_color));
            if(boardColor != null) {
                boardColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The parsed board color goes through setBoardColor, which clamps it and
                        // redraws only when the stored color differs.
                        int nValue = (int)Long.parseLong((String)newValue);

                        MainWidgetProvider.MyPreferences.setBoardColor(context, nValue);

                        return true;
                    }
                });
            }
        }

        {
            // HQModeLevel(고화질 모드 유무)
            ListPreference hqModeLevel = (ListPreference)findPreference(getString(R.string.key_list_hqmode_level));
            if(hqModeLevel != null) {
                hqModeLevel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // setHQModeLevel raises any value below 10 to 10 before comparing it with
                        // the stored level, so a redraw happens only on a real change.
                        int nValue = (int)Long.parseLong((String)newValue);

                        MainWidgetProvider.MyPreferences.setHQModeLevel(context, nValue);

                        return true;
                    }
                });
            }
        }

        // 알람 재설정
        MainWidgetProvider.setAlarm(context, 1000L);
    }

    // 설정화면이 가려지면 액티비티를 종료함
    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means that every visit to this screen runs onCreate again. That
        // reloads unread settings, reattaches the listeners and re-arms the alarm.
        finish();
    }
}
