/*
 * Checks CustomApplication: first-start state and quiet-hours settings carried across a new
 * instance, its RxJava and uncaught-exception handlers, and the storage permission check. restart
 * builds a second instance over the same base context, so it reads the same stored preferences.
 * The permission check resolves with an empty JSON object when granted. When refused, it shows a
 * rationale dialog, requests the permission through the running MainActivity, and fails when the
 * request is denied.
 */
package net.obrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.renbero.mobileapp.MainActivity;
import kr.co.renbero.mobileapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {
    private final CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();

    private CustomApplication restart() {
        // attachBaseContext is protected, so it is called by reflection before onCreate runs the
        // app's start-up on the new instance.
        CustomApplication restarted = new CustomApplication();
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext", ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void firstStartAndQuietHoursSurviveARestart() {
        // A fresh test app reports a first start; once saveConfig has run, a new instance does
        // not.
        assertTrue(app.isFirstStart());
        app.setEtiquetteMode(true);
        app.setEtiquetteStartHour(21);
        app.setEtiquetteStartMin(15);
        app.setEtiquetteEndHour(8);
        app.setEtiquetteEndMin(45);
        app.saveConfig();

        CustomApplication restarted = restart();
        assertFalse(restarted.isFirstStart());
        assertTrue(restarted.isEtiquetteMode());
        assertEquals(21, restarted.getEtiquetteStartHour());
        assertEquals(15, restarted.getEtiquetteStartMin());
        assertEquals(8, restarted.getEtiquetteEndHour());
        assertEquals(45, restarted.getEtiquetteEndMin());
    }

    @Test
    public void rxErrorsAreSwallowedOrHandedOnAndUncaughtOnesLogged() {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            // An UndeliverableException wrapping an IOException is dropped; other errors, such as
            // the NullPointerException, reach the current thread's uncaught handler, which
            // collects them here.
            RxJavaPlugins.onError(new UndeliverableException(new IOException("closed")));
            assertTrue(handedOn.isEmpty());
            NullPointerException bug = new NullPointerException();
            RxJavaPlugins.onError(bug);
            assertEquals(List.of(bug), handedOn);
        } finally {
            // The thread's handler is cleared so later tests run with the default one.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // Uncaught errors are logged, then handed on to the default handler the app started with.
        List<Throwable> earlier = new ArrayList<>();
        // The default handler is set before restart, so the new instance's onCreate takes this one
        // as the handler to pass errors on to; the logged text is the prefix followed directly by
        // the message.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> earlier.add(e));
        restart();
        IllegalStateException boom = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertTrue(ShadowLog.getLogsForTag(CustomApplication.TAG).stream().anyMatch(log -> log.msg.equals("==> UncaughtExceptionboom")));
        assertEquals(List.of(boom), earlier);
    }

    @Test
    public void storagePermissionSucceedsWhenGrantedAndFailsWhenRefused() {
        StartApp.initFirebase();
        // The activity is needed because the permission request goes through it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", "https://www.broadcaster.example/")).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted: the Single succeeds at once with an object of no keys.
        assertEquals(0, app.checkPermission().blockingGet().length());

        // Refused: the rationale dialog's positive button makes the activity request the
        // permission; a denied result fails the Single and shows a toast.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestObserver<JSONObject> refused = app.checkPermission().test();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_photo_2), shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        refused.assertError(Exception.class);
        assertEquals(app.getString(R.string.permission_photo_1), ShadowToast.getTextOfLatestToast());
    }
}
