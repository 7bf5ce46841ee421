package net.obrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.concurrent.TimeUnit;

import kr.co.renbero.mobileapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, with Robolectric as the host: Robolectric creates
 * CustomApplication, this creates the manifest's FirebaseInitProvider, launches SplashActivity
 * (with -Dlink=g1tvapp://... as its data when given), waits for the activity it starts and starts
 * MainActivity with that intent. Run: mvn -q test -Dtest=StartApp [-Dlink=g1tvapp://view?idx=7]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        String link = System.getProperty("link");
        MainActivity main = startMain(link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        System.out.println("On " + main.getClass().getSimpleName() + ": " + shadowOf(main._webView).getLastLoadedUrl());
    }

    /** Creates the Firebase provider, as Android does before the app starts. */
    public static void initFirebase() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "kr.co.renbero.mobileapp.firebaseinitprovider");
    }

    /** Launches the splash with the given intent and returns the intent it starts next. */
    public static Intent nextFromSplash(Intent launch) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next;
        for (int i = 0; (next = shadowOf(splash).getNextStartedActivity()) == null && i < 600; i++) {
            // The store request runs on another thread; the start of main is posted 1.5 s later.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return next;
    }

    public static MainActivity startMain(Intent launch) throws InterruptedException {
        initFirebase();
        return Robolectric.buildActivity(MainActivity.class, nextFromSplash(launch)).setup().get();
    }
}
