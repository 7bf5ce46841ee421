/*
 * Checks the settings screen and the alarm guide screen under Robolectric. The quiet-hours times
 * are shown and picked through TimePickerDialog, and the settings are saved to CustomApplication
 * when the screen pauses. It also checks the move to the guide, and that the guide's button opens
 * this app's system settings page once for a quick series of taps. Times are compared as the text
 * the screens display, in Korean 12-hour form.
 */
package kr.co.renbero.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.concurrent.TimeUnit;

import net.obrevia.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The application the screens write to; its getters, after loadConfig, show what was stored.
     */
    private final CustomApplication app = CustomApplication.getApplicationInstance();

    /**
     * Opens the row's picker, sets the time, presses OK by calling onClick directly, and returns
     * the text of the row's label.
     */
    private String pick(SettingsActivity settings, int row, int hour, int minute, int text) {
        settings.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        return ((TextView) settings.findViewById(text)).getText().toString();
    }

    @Test
    public void quietHoursAreShownPickedAndSavedOnLeaving() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        SettingsActivity settings = controller.get();
        ActionBar bar = settings.getSupportActionBar();
        assertEquals("설정", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The defaults, 23:00 and 07:00, are shown with a zero-padded 12-hour clock.
        assertEquals("오후 11:00", ((TextView) settings.findViewById(R.id.pushAlarmEtiquetteStartTime)).getText().toString());
        assertEquals("오전 07:00", ((TextView) settings.findViewById(R.id.pushAlarmEtiquetteEndTime)).getText().toString());

        // 22:30 reads as afternoon 10:30 and 6:05 as morning 06:05, the hour padded to two digits.
        assertEquals("오후 10:30", pick(settings, R.id.pushAlarmEtiquetteStart, 22, 30, R.id.pushAlarmEtiquetteStartTime));
        assertEquals("오전 06:05", pick(settings, R.id.pushAlarmEtiquetteEnd, 6, 5, R.id.pushAlarmEtiquetteEndTime));
        ((CheckBox) settings.findViewById(R.id.usePushAlarmEtiquette)).setChecked(true);
        // Pausing saves; the fields are then overwritten in memory, so loadConfig bringing back
        // 22:30 to 6:05 with the mode on proves the values were stored on pause.
        controller.pause();
        app.setEtiquetteMode(false);
        app.setEtiquetteStartHour(23);
        app.setEtiquetteEndMin(0);
        app.loadConfig();
        assertTrue(app.isEtiquetteMode());
        assertEquals(22, app.getEtiquetteStartHour());
        assertEquals(30, app.getEtiquetteStartMin());
        assertEquals(6, app.getEtiquetteEndHour());
        assertEquals(5, app.getEtiquetteEndMin());

        settings.findViewById(R.id.goAlarmInfo).performClick();
        assertEquals(SettingsAlarmInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The up arrow finishes the screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void alarmGuideOpensThisAppsSettingsOncePerQuickTaps() {
        SettingsAlarmInfoActivity info = Robolectric.buildActivity(SettingsAlarmInfoActivity.class, new Intent(app, SettingsAlarmInfoActivity.class)).setup().get();
        assertEquals("기기 알림 설정 안내", info.getSupportActionBar().getTitle());
        assertTrue(((TextView) info.findViewById(R.id.alarmInfo1)).getText().toString().contains("알림에서 알람이 허용"));
        assertTrue(((TextView) info.findViewById(R.id.alarmInfo2)).getText().toString().contains("배터리 사용 최적화"));
        assertTrue(((TextView) info.findViewById(R.id.alarmInfo3)).getText().toString().contains("백그라운드 데이터 = ON"));

        View button = info.findViewById(R.id.goAppAlarmSetting);
        // Two taps in a row start just one activity; idleMainLooper moves Robolectric's clock a
        // second on, after which a third tap starts another.
        button.performClick();
        button.performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The settings page is addressed by this app's package in package: form.
        assertEquals("package:kr.co.renbero.mobileapp", opened.getDataString());
        assertNull(shadowOf(info).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.performClick();
        assertNotNull(shadowOf(info).getNextStartedActivity());

        info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(info.isFinishing());
    }
}
