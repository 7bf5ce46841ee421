/*
 * Checks the start flow: the store version check with its update dialog, and how the launch intent
 * maps to the URL given to the main screen. storeSays feeds a fake store page by running IO work
 * on the calling thread and swapping each ObservableSingleSingle assembled for a Single of that
 * page. This makes the check finish at once. The RxJava hooks are reset after each test, and
 * compareVersion is checked on traced examples.
 */
package net.obrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.Single;
import io.reactivex.internal.operators.observable.ObservableSingleSingle;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kr.co.renbero.mobileapp.MainActivity;

import net.obrevia.common.SBCommonUtil;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String BASE = "https://www.broadcaster.example";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        // Without this, storeSays's hooks would carry into later tests.
        RxJavaPlugins.reset();
    }

    /**
     * Answers the store request (the Single that Retrofit makes) with a page whose version field
     * holds the given text, at once.
     */
    private static void storeSays(String version) {
        // The version text sits in the inner span of the element with that class; the other
        // elements only give the page the shape this test feeds the check.
        String page = "<div><div></div><div></div><div></div><div class=\"hAyfc\"><span></span><span><div><span>"
                + version + "</span></div></span></div></div>";
        // trampoline runs scheduled IO work on the calling thread, so no waiting is needed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Only singles of this operator class are replaced; every other Single passes through
        // unchanged.
        RxJavaPlugins.setOnSingleAssembly(single -> single instanceof ObservableSingleSingle
                ? Single.just(ResponseBody.create(MediaType.get("text/html"), page)) : single);
    }

    private static String mainUrl(Intent launch) throws InterruptedException {
        // nextFromSplash gives the intent for the next screen; it must be MainActivity, and its
        // url extra is returned.
        Intent next = StartApp.nextFromSplash(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void currentVersionOrAnUnreadableStoreGoesToMain() throws Exception {
        // Installed: 1.0.0. A failed request is the start's own path (no network here).
        for (String version : new String[] {"1.0.0", "0.9.5", "기기에 따라 다름"}) {
            storeSays(version);
            assertEquals(BASE + "/", mainUrl(new Intent(Intent.ACTION_MAIN)));
        }
    }

    private AlertDialog updateDialog(Intent launch) {
        // 1.0.1 is newer than the installed 1.0.0: compareVersion("1.0.0", "1.0.1") meets 0 < 1 in
        // the third part and gives false, so the update dialog is shown.
        storeSays("1.0.1");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void olderVersionOffersTheUpdateOrMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        AlertDialog dialog = updateDialog(launch);
        assertEquals("새로운 버전이 존재합니다.\n\n업데이트 하시기 바랍니다", shadowOf(dialog).getMessage());
        // The negative button goes on to the main screen after a delay that 1.5 s of looper time
        // covers.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BASE + "/", next.getStringExtra("url"));

        try (ExitTrap exit = new ExitTrap()) {
            try {
                // The positive button opens this app's market page and exits; ExitTrap's
                // SecurityException is caught so the count and the started intent can be checked.
                updateDialog(launch).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            } catch (SecurityException expected) {
            }
            assertEquals(1, exit.exits);
        }
        assertEquals("market://details?id=kr.co.renbero.mobileapp", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void deepLinksOpenTheNewsAndClearNotifications() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A notification is posted first so the count below shows that opening a link clears all
        // of them.
        notifications.notify(1, new Notification.Builder(app, "news").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // breakingnews?idx=12 becomes the board page with viewNum=12, while view?idx=7 becomes a
        // go_news query on the base with no slash.
        assertEquals(BASE + "/view_bbs.php?type=breakingNews&viewNum=12",
                mainUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("g1tvapp://breakingnews?idx=12"))));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(BASE + "?go_news=7", mainUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("g1tvapp://view?idx=7"))));
        // Not a link of this app: the home page.
        assertEquals(BASE + "/", mainUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/view?idx=7"))));
    }

    @Test
    public void compareVersionIsTrueUnlessTheMarketIsNewer() {
        assertTrue(SBCommonUtil.compareVersion("1.10.0", "1.9.2"));
        assertTrue(SBCommonUtil.compareVersion("1.2.0", "1.2.0"));
        assertFalse(SBCommonUtil.compareVersion("1.2.0", "1.2.1"));
        assertTrue(SBCommonUtil.compareVersion("1.2", "1.2.0"));
        assertFalse(SBCommonUtil.compareVersion("1.2", "1.2.0.1"));
        assertTrue(SBCommonUtil.compareVersion("1.2.0.1", "1.2"));
    }
}
