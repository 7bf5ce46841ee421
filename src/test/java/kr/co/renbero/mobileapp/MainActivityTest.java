/*
 * Drives MainActivity under Robolectric and checks what it does through shadows of its web view,
 * activity, package manager, dialogs and looper. The areas covered are start-up settings, page
 * progress and pull-to-refresh, push setup, link routing, the SSL and permission dialogs,
 * full-screen video, the JavaScript bridge and the back key. Each test starts from the activity
 * built in startMain with a fixed page. It then calls the registered WebViewClient or
 * WebChromeClient methods directly, as a real web view would, and reads the outcome. Steps that
 * reach System.exit run inside ExitTrap, which turns the exit into a SecurityException and counts
 * it.
 */
package kr.co.renbero.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

import net.obrevia.ExitTrap;
import net.obrevia.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page every test opens; it is also the Referer expected on followed links and the origin
     * of the permission request.
     */
    private static final String PAGE = "https://www.broadcaster.example/";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startMain() {
        // Firebase is initialised before the activity is built, so the push setup checked in
        // pushChannelsTopicsAndAutoInit has an app to work with.
        StartApp.initFirebase();
        // setup() takes the activity through create, start and resume, so each test begins with
        // the page already requested; the url extra names that page.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", PAGE)).setup().get();
    }

    private WebViewClient client() {
        // The client is read from the shadow on each call, so it is always the one the activity
        // registered.
        return shadowOf(main._webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(main._webView).getWebChromeClient();
    }

    private Intent started() {
        // getNextStartedActivity takes intents off a queue: each call returns the next started
        // intent or null, so a null means nothing more was started since the last read.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Registers a handler for the intent; it matters once checkActivities(true) makes Robolectric
     * reject starts that no activity can handle.
     */
    private void resolves(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = "Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void resolves(String uri) {
        // Shortcut for a VIEW intent on the URI, answered by a made-up viewer package.
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), "com.example.viewer");
    }

    @Test
    public void webScreenLoadsTheUrlAndRefreshes() {
        // The cookie is set before a second activity is built, so the null read below shows that
        // starting the screen removes existing cookies.
        CookieManager.getInstance().setCookie(PAGE, "a=1");
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", PAGE)).setup().get();
        assertEquals(PAGE, shadowOf(main._webView).getLastLoadedUrl());
        // The default user agent is kept and a fixed token is added after a space.
        assertTrue(main._webView.getSettings().getUserAgentString().endsWith(" g1tv_v1"));
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        // A secure page loads no plain-HTTP scripts.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, main._webView.getSettings().getMixedContentMode());

        // Below 100 the bar shows the given progress; at 100 it becomes GONE, so it takes no room.
        chrome().onProgressChanged(main._webView, 40);
        assertEquals(View.VISIBLE, main.progressBar1.getVisibility());
        assertEquals(40, main.progressBar1.getProgress());
        chrome().onProgressChanged(main._webView, 100);
        assertEquals(View.GONE, main.progressBar1.getVisibility());

        // A pull on the layout calls its listener.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(main._refreshLayout, "mListener")).onRefresh();
        // A refresh reloads the current page once; setRefreshing(true) then stands for a pull in
        // progress, and onPageFinished is what stops the spinner.
        assertEquals(1, shadowOf(main._webView).getReloadInvocations());
        main._refreshLayout.setRefreshing(true);
        client().onPageFinished(main._webView, PAGE);
        assertFalse(main._refreshLayout.isRefreshing());

        // Pull-to-refresh is enabled only while the page is at its top: at y = 300 it is off, back
        // at 0 it is on. The tree observer's scroll event is dispatched by reflection so the
        // listener sees each new position.
        main._webView.scrollTo(0, 300);
        ReflectionHelpers.callInstanceMethod(main._refreshLayout.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(main._refreshLayout.isEnabled());
        main._webView.scrollTo(0, 0);
        ReflectionHelpers.callInstanceMethod(main._refreshLayout.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(main._refreshLayout.isEnabled());
    }

    @Test
    public void pushChannelsTopicsAndAutoInit() throws InterruptedException {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Both channels must exist once the activity is up, under these display names.
        assertEquals("뉴스 알림", notifications.getNotificationChannel("news").getName());
        assertEquals("속보 알림", notifications.getNotificationChannel("breaking_news").getName());
        // The token request fails here (no network) and ends in the app's listener, which logs it.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("obrevia").stream().noneMatch(l -> l.msg.equals("getInstanceId failed")); i++) {
            // The token request finishes off the main thread and its listener is posted back, so
            // the loop advances the looper by 100 ms and sleeps 50 ms, at most 200 times (about 10
            // s of real time).
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The loop stops on the message or on the limit; this assertion fails the test in the
        // second case.
        assertTrue(ShadowLog.getLogsForTag("obrevia").stream().anyMatch(l -> l.msg.equals("getInstanceId failed")));

        // Auto-init is switched off first so the next assertion shows runtimeEnableAutoInit turned
        // it on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        main.runtimeEnableAutoInit();
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void intentLinksOpenTheAppOrItsStoreAndOtherLinksGetAReferer() {
        // No #Intent; part: left to the web view.
        assertFalse(client().shouldOverrideUrlLoading(main._webView, "intent://scan/"));
        // false leaves the URL to the web view, and no activity is started.
        assertNull(started());

        resolves("zxing://scan/");
        assertTrue(client().shouldOverrideUrlLoading(main._webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("zxing://scan/", started().getDataString());

        // From here starts fail for unhandled intents; scheme "other" has no handler, so the
        // activity falls back to the market page of the package named in the link.
        shadowOf(app).checkActivities(true);
        resolves("market://details?id=com.example.scanner");
        assertTrue(client().shouldOverrideUrlLoading(main._webView, "intent://scan/#Intent;scheme=other;package=com.example.scanner;end"));
        assertEquals("market://details?id=com.example.scanner", started().getDataString());

        // An ordinary https link is loaded in place with the current page as Referer, and no
        // activity is started.
        String link = "https://www.broadcaster.example/news/1";
        client().shouldOverrideUrlLoading(main._webView, link);
        assertNull(started());
        assertEquals(link, shadowOf(main._webView).getLastLoadedUrl());
        assertEquals(PAGE, shadowOf(main._webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    /**
     * Records whether the dialog called proceed or cancel, in place of a real connection.
     */
    private static class Handled extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    private void answerSslDialog(Handled handler, int button) {
        // A null SslError is passed; the button press is followed by idling the looper so work
        // posted by the dialog runs before the checks.
        client().onReceivedSslError(main._webView, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sslErrorAsksToProceedOrExit() {
        Handled handler = new Handled();
        // The positive button continues through proceed.
        answerSslDialog(handler, DialogInterface.BUTTON_POSITIVE);
        assertEquals("proceed", handler.answer);

        // The negative button cancels and then exits; ExitTrap's SecurityException is caught so
        // the counts can still be checked.
        try (ExitTrap exit = new ExitTrap()) {
            try {
                answerSslDialog(handler, DialogInterface.BUTTON_NEGATIVE);
            } catch (SecurityException expected) {
            }
            assertEquals("cancel", handler.answer);
            assertEquals(1, exit.exits);
        }
    }

    @Test
    public void newWindowsFullscreenVideoAndPagePermissions() {
        // onCreateWindow must place the new web view in this transport; the check below reads it
        // back.
        WebView.WebViewTransport transport = main._webView.new WebViewTransport();
        Message result = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Robolectric's web view has no handler of its own: give the asking view one.
        WebView asking = new WebView(main) {
            @Override
            public Handler getHandler() {
                return new Handler(Looper.getMainLooper());
            }
        };
        // true reports that the new-window request was handled.
        assertTrue(chrome().onCreateWindow(asking, false, true, result));
        assertNotNull(transport.getWebView());

        View video = new View(main);
        boolean[] hidden = {false};
        // The video is wrapped in a FullscreenHolder added straight to the decor view and
        // FLAG_FULLSCREEN is set; hiding removes the holder, runs the callback and clears the
        // flag.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.getParent() instanceof MainActivity.FullscreenHolder);
        assertSame(main.getWindow().getDecorView(), ((View) video.getParent()).getParent());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        chrome().onHideCustomView();
        assertEquals(-1, ((ViewGroup) main.getWindow().getDecorView()).indexOfChild((View) video.getParent()));
        assertTrue(hidden[0]);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Holds whatever grant or deny received, so a null proves no answer yet.
        String[] answer = {null};
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(PAGE);
            }

            public String[] getResources() {
                return new String[] {RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                answer[0] = resources[0];
            }

            public void deny() {
                answer[0] = "denied";
            }
        };
        // Nothing is granted until the user answers.
        chrome().onPermissionRequest(request);
        assertNull(answer[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button denies; a second request answered with the positive button grants
        // the requested resource.
        ShadowLooper.idleMainLooper();
        assertEquals("denied", answer[0]);
        chrome().onPermissionRequest(request);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, answer[0]);
    }

    @Test
    public void javascriptBridge() {
        // The bridge object is registered on the web view under the name "obrevia".
        MainActivity.JavaScriptInterface bridge = (MainActivity.JavaScriptInterface) shadowOf(main._webView).getJavascriptInterface("obrevia");
        bridge.goSettings();
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());

        // play builds a watch URL from the id and asks for full screen.
        bridge.play("abc123");
        Intent video = started();
        assertEquals("http://www.youtube.com/watch?v=abc123", video.getDataString());
        assertTrue(video.getBooleanExtra("force_fullscreen", false));

        // A package that is installed and has a launcher activity is opened directly; a missing
        // one goes to its market page.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        resolves(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.installed"), "com.example.installed");
        bridge.openApp("com.example.installed");
        assertEquals("com.example.installed", started().getComponent().getPackageName());

        bridge.openApp("com.example.missing");
        assertEquals("market://details?id=com.example.missing", started().getDataString());
        // Without a store app, the web store.
        shadowOf(app).checkActivities(true);
        resolves("https://play.google.com/store/apps/details?id=com.example.missing");
        bridge.openApp("com.example.missing");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.missing", started().getDataString());
    }

    @Test
    public void backGoesToTheFirstPageThenExitsOnADoublePress() throws Exception {
        // With two entries pushed, one back press lands on the first of them, and no history is
        // left after it.
        shadowOf(main._webView).pushEntryToHistory("https://www.broadcaster.example/a");
        shadowOf(main._webView).pushEntryToHistory("https://www.broadcaster.example/b");
        main.onBackPressed();
        assertEquals("https://www.broadcaster.example/a", main._webView.getUrl());
        assertFalse(main._webView.canGoBack());

        // At the first page a press shows the exit toast; a press 1.6 s later only shows it again,
        // while a press straight after that exits, so the window for the second press is shorter
        // than 1600 ms.
        try (ExitTrap exit = new ExitTrap()) {
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.msg_exit_toast), ShadowToast.getTextOfLatestToast());
            Thread.sleep(1600);
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(0, exit.exits);
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(1, exit.exits);
        }
    }
}
