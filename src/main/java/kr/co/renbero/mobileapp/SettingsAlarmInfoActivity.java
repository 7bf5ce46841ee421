/*
 * Shows a screen of instructions for checking the device's notification, battery-optimization and
 * background-data settings for the app, with one button that hands this activity to
 * SBCommonUtil.goMyAppSetting. The up arrow in the action bar closes the screen.
 */
package kr.co.renbero.mobileapp;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.obrevia.CustomApplication;
import net.obrevia.common.OnSingleClickListener;
import net.obrevia.common.SBCommonUtil;

public class SettingsAlarmInfoActivity extends AppCompatActivity {
    private CustomApplication _app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_alarm_info);
        // Reads the instance stored by CustomApplication.onCreate, which Android runs before any
        // activity is created, so this is set by the time this line runs.
        _app = CustomApplication.getApplicationInstance();
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle("기기 알림 설정 안내");
        }

        TextView alarmInfo1 = findViewById(R.id.alarmInfo1);
        TextView alarmInfo2 = findViewById(R.id.alarmInfo2);
        TextView alarmInfo3 = findViewById(R.id.alarmInfo3);

        // Html.fromHtml turns the font and b tags into styled spans, so the bold part of each
        // instruction stands out from the grey text.
        alarmInfo1.setText(Html.fromHtml("<font color=\"#a0a0a0\" size=\"14dp\">설정 > 애플리케이션(앱 정보)에서 G1 앱을 선택 후 <b>알림에서 알람이 허용</b>되어 있는지 확인해 주세요.</font>"));
        alarmInfo2.setText(Html.fromHtml("<font color=\"#a0a0a0\" size=\"14dp\">설정 > 애플리케이션(앱 정보)에서 G1 앱을 선택 후 <b>배터리 > 배터리 사용 최적화(절전 기능)에서 G1 앱을 제외</b>해 주세요.<br/><br/>삼성 기기의 경우 필터 '최적화하지 않은 앱' 상태에서 G1 앱이 보이지 않는다면, 필터를 '전체'로 변경한 후 G1앱을 OFF 해 주세요.</font>"));
        alarmInfo3.setText(Html.fromHtml("<font color=\"#a0a0a0\" size=\"14dp\">설정 > 애플리케이션(앱 정보)에서 G1 앱을 선택 후 <b>모바일 데이터 사용에서 백그라운드 데이터 = ON</b> 해 주세요.</font>"));

        // The button's only action is passing this activity to SBCommonUtil.goMyAppSetting from
        // the onSingleClick callback.
        findViewById(R.id.goAppAlarmSetting).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SBCommonUtil.goMyAppSetting(SettingsAlarmInfoActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the up arrow enabled in onCreate. Handling it here closes only this
            // screen instead of navigating to a parent activity; every other item is passed to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
