/*
 * Shows and edits the push-notification etiquette settings held by the CustomApplication instance:
 * a checkbox for the mode and two time pickers for its start and end times, each displayed in
 * 12-hour Korean format. Picked times are written to the application object at once, while the
 * checkbox is read back only in onPause, after which saveConfig persists everything. The home
 * arrow closes the screen and another row opens SettingsAlarmInfoActivity.
 */
package kr.co.renbero.mobileapp;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.obrevia.CustomApplication;

public class SettingsActivity extends AppCompatActivity {

    CustomApplication _app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // All reads and writes below go through this shared application instance, so the values
        // stay in sync with the rest of the app.
        _app = CustomApplication.getApplicationInstance();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("설정");
        }

        AppCompatCheckBox usePushEtiquetteCheckbox = findViewById(R.id.usePushAlarmEtiquette);
        usePushEtiquetteCheckbox.setChecked(_app.isEtiquetteMode());

        // 푸시알림 에티켓 시간 설정 표시
        SimpleDateFormat format12 = new SimpleDateFormat("a hh:mm", Locale.KOREA);
        // Date conversion is only for display: hour 22 and minute 5 print as "22:5", parse with
        // H:m, and reformat as the Korean PM marker followed by 10:05.
        SimpleDateFormat format24 = new SimpleDateFormat("H:m", Locale.KOREA);

        // A ParseException only prints a stack trace and leaves both time labels unset.
        try {
            // 에티켓 시작 시간 표시
            Date date24 = format24.parse(String.format(Locale.KOREA, "%d:%d", _app.getEtiquetteStartHour(), _app.getEtiquetteStartMin()));
            String date12 = format12.format(date24);
            TextView timeStartETTextView = findViewById(R.id.pushAlarmEtiquetteStartTime);
            timeStartETTextView.setText(date12);

            // 에티켓 종료 시간 표시
            date24 = format24.parse(String.format(Locale.KOREA, "%d:%d", _app.getEtiquetteEndHour(), _app.getEtiquetteEndMin()));
            date12 = format12.format(date24);
            TextView timeEndETTextView = findViewById(R.id.pushAlarmEtiquetteEndTime);
            timeEndETTextView.setText(date12);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 푸시알림 에티켓 시작시간 Time Picker 설정
        findViewById(R.id.pushAlarmEtiquetteStart).setOnClickListener(view -> {
            // 이전에 설정한 값으로 표시
            int hour = _app.getEtiquetteStartHour();
            int min = _app.getEtiquetteStartMin();

            // The false argument puts the picker in 12-hour mode, matching the displayed format;
            // it opens at the stored start time.
            TimePickerDialog dialog = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // The new time is stored in memory immediately but reaches persistent storage
                    // only through saveConfig in onPause.
                    _app.setEtiquetteStartHour(hourOfDay);
                    _app.setEtiquetteStartMin(minute);

                    SimpleDateFormat format12 = new SimpleDateFormat("a hh:mm", Locale.KOREA);
                    SimpleDateFormat format24 = new SimpleDateFormat("H:m", Locale.KOREA);
                    try {
                        Date date24 = format24.parse(String.format(Locale.KOREA, "%d:%d", hourOfDay, minute));
                        String date12 = format12.format(date24);
                        TextView timeETTextView = findViewById(R.id.pushAlarmEtiquetteStartTime);
                        timeETTextView.setText(date12);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }
            }, hour, min, false);

            dialog.setTitle("알림 에티켓 시작시간");
            dialog.show();
        });

        // 푸시알림 에티켓 종료시간 Time Picker 설정
        findViewById(R.id.pushAlarmEtiquetteEnd).setOnClickListener(view -> {
            // The end-time picker follows the same steps as the start picker, using the end hour
            // and minute.
            int hour = _app.getEtiquetteEndHour();
            int min = _app.getEtiquetteEndMin();

            TimePickerDialog dialog = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    _app.setEtiquetteEndHour(hourOfDay);
                    _app.setEtiquetteEndMin(minute);

                    SimpleDateFormat format12 = new SimpleDateFormat("a hh:mm", Locale.KOREA);
                    SimpleDateFormat format24 = new SimpleDateFormat("H:m", Locale.KOREA);
                    try {
                        Date date24 = format24.parse(String.format(Locale.KOREA, "%d:%d", hourOfDay, minute));
                        String date12 = format12.format(date24);
                        TextView timeETTextView = findViewById(R.id.pushAlarmEtiquetteEndTime);
                        timeETTextView.setText(date12);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, hour, min, false);

            dialog.setTitle("알림 에티켓 종료시간");
            dialog.show();
        });

        // 알림 종류 설명 보기
        findViewById(R.id.goAlarmInfo).setOnClickListener(view -> {
            Intent intent = new Intent(SettingsActivity.this, SettingsAlarmInfoActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The checkbox is read here rather than through a change listener, so its state is applied
        // whenever the screen leaves the foreground.
        AppCompatCheckBox usePushEtiquetteCheckbox = findViewById(R.id.usePushAlarmEtiquette);
        _app.setEtiquetteMode(usePushEtiquetteCheckbox.isChecked());

        _app.saveConfig();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow just finishes, returning to the activity underneath without building
            // a new back stack.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
