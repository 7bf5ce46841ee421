/*
 * Holds process-wide app state in a single Application instance that other classes reach through
 * the static getApplicationInstance. onCreate installs a logging uncaught-exception handler and a
 * global RxJava error handler, sets a fixed base URI, then loads the first-start flag and the
 * etiquette start and end times from the default SharedPreferences. saveConfig writes those values
 * back under the same keys. checkPermission wraps a TedPermission request for storage write access
 * in an RxJava Single, using whatever activity was last stored with setCurrentActivity.
 */
package net.obrevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import io.reactivex.Single;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import kr.co.renbero.mobileapp.R;

import net.obrevia.common.SBCommonUtil;

import org.json.JSONObject;

public class CustomApplication extends Application {
    public static final String TAG = "obrevia";

    /**
     * Volatile so other threads see the instance assigned in onCreate; it is null until then.
     */
    private static volatile CustomApplication thisApp;

    /**
     * Evaluates to " g1tv_v", with a leading space, so it can be appended directly to an existing
     * string.
     */
    public static final String EXTRA_USER_AGENT = " " + "g1tv" + "_v";

    /**
     * A single static flag shared by every activity that calls activityResumed or activityPaused,
     * so it reflects only whichever of the two ran last.
     */
    private static boolean _activityVisible = false;

    private String baseUri;

    public String getBaseUri() {
        return baseUri;
    }

    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    private boolean isFirstStart = true;

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart) {
        isFirstStart = firstStart;
    }

    /**
     * These defaults match the ones loadConfig passes to SharedPreferences, so the window is 23:00
     * to 07:00, crossing midnight, whether or not anything was ever saved. The setters accept any
     * int without range checks.
     */
    private boolean isEtiquetteMode = false;
    private int etiquetteStartHour = 23;
    private int etiquetteStartMin = 0;
    private int etiquetteEndHour = 7;
    private int etiquetteEndMin = 0;

    public boolean isEtiquetteMode() {
        return isEtiquetteMode;
    }

    public void setEtiquetteMode(boolean etiquetteMode) {
        isEtiquetteMode = etiquetteMode;
    }

    public int getEtiquetteStartHour() {
        return etiquetteStartHour;
    }

    public void setEtiquetteStartHour(int etiquetteStartHour) {
        this.etiquetteStartHour = etiquetteStartHour;
    }

    public int getEtiquetteStartMin() {
        return etiquetteStartMin;
    }

    public void setEtiquetteStartMin(int etiquetteStartMin) {
        this.etiquetteStartMin = etiquetteStartMin;
    }

    public int getEtiquetteEndHour() {
        return etiquetteEndHour;
    }

    public void setEtiquetteEndHour(int etiquetteEndHour) {
        this.etiquetteEndHour = etiquetteEndHour;
    }

    public int getEtiquetteEndMin() {
        return etiquetteEndMin;
    }

    public void setEtiquetteEndMin(int etiquetteEndMin) {
        this.etiquetteEndMin = etiquetteEndMin;
    }

    /**
     * Kept only in memory; neither loadConfig nor saveConfig touches it, so it resets to false
     * when the process restarts.
     */
    boolean networkDisconnected = false;

    public boolean isNetworkDisconnected() {
        return networkDisconnected;
    }

    public void setNetworkDisconnected(boolean networkDisconnected) {
        this.networkDisconnected = networkDisconnected;
    }

    /**
     * Static, so it stays set after that activity finishes until a caller replaces it;
     * checkPermission reads it when the Single is subscribed.
     */
    private static Activity currentActivity = null;
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        CustomApplication.currentActivity = currentActivity;
    }

    public static CustomApplication getApplicationInstance() {
        return thisApp;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        super.onCreate();

        // Uncaught errors are logged here, then handed on to the earlier default handler, which
        // ends the app as Android does.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            SBCommonUtil.LogError(TAG, "==> UncaughtException" + e.getMessage());

            SBCommonUtil.LogError(TAG, "==> UncaughtException", e);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, e);
            }
        });

        // Assigned before loadConfig runs and before any activity starts, so
        // getApplicationInstance returns this from here on.
        thisApp = this;

        // Set again on every process start and never persisted, so a value passed to setBaseUri
        // lasts only until the process ends.
        baseUri = "https://www.broadcaster.example";

        // RxJava 전역 에러 핸들러(Exception 처리), RxJava 전체에 대한 기본 예외 처리기
        RxJavaPlugins.setErrorHandler(e -> {
            // RxJava wraps errors that have no subscriber left in UndeliverableException;
            // unwrapping lets the checks below test the real cause.
            if (e instanceof UndeliverableException) {
                e = e.getCause();
            }
            if ((e instanceof IOException) || (e instanceof SocketException)) {
                // 연결 오류, 네트워크 장애,  종료시 발생하는 예외 등은 정상적인 예외로 본다.
                return;
            }
            if (e instanceof InterruptedException) {
                // fine, some blocking code was interrupted by a dispose call
                return;
            }
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                // that's likely a bug in the application
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                return;
            }
            if (e instanceof IllegalStateException) {
                // that's a bug in RxJava or in a custom operator
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                return;
            }
            // Any other type is only logged and the app keeps running.
            SBCommonUtil.LogError(TAG, "==> " + e.getMessage());
            SBCommonUtil.LogError(TAG, "==> Undeliverable exception received, not sure what to do", e);
        });

        // Runs last and overwrites the field defaults with any stored values.
        loadConfig();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static boolean isActivityVisible() {

        return _activityVisible;

    }

    public static void activityResumed() {

        _activityVisible = true;

    }

    public static void activityPaused() {

        _activityVisible = false;

    }

    public Single<JSONObject> checkPermission() {
        // Nothing is requested until the Single is subscribed. A grant emits an empty JSONObject;
        // a denial emits an Exception that names none of the denied permissions.
        return Single.create(emitter -> TedPermission.with(getCurrentActivity())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        JSONObject result = new JSONObject();
                        emitter.onSuccess(result);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        emitter.onError(new Exception(""));
                    }
                })
                .setRationaleMessage(getResources().getString(R.string.permission_photo_2))
                .setDeniedMessage(getResources().getString(R.string.permission_photo_1))
                .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check());
    }

    /**
     * Keys here must match those in saveConfig exactly; a missing key falls back to the same
     * defaults as the fields.
     */
    public void loadConfig() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isFirstStart = prefs.getBoolean("isFirstStart", true);

        isEtiquetteMode = prefs.getBoolean("isEtiquetteMode", false);
        etiquetteStartHour = prefs.getInt("etiquetteStartHour", 23);
        etiquetteStartMin = prefs.getInt("etiquetteStartMin", 0);
        etiquetteEndHour = prefs.getInt("etiquetteEndHour", 7);
        etiquetteEndMin = prefs.getInt("etiquetteEndMin", 0);
    }

    public void saveConfig() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // Written as false whatever the field holds, so after any save the next loadConfig reads
        // isFirstStart as false.
        editor.putBoolean("isFirstStart", false);

        editor.putBoolean("isEtiquetteMode", isEtiquetteMode);

        editor.putInt("etiquetteStartHour", etiquetteStartHour);
        editor.putInt("etiquetteStartMin", etiquetteStartMin);
        editor.putInt("etiquetteEndHour", etiquetteEndHour);
        editor.putInt("etiquetteEndMin", etiquetteEndMin);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }
}
