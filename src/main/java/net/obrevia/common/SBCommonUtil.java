package net.obrevia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;

/**
 * Shared helpers: logging, this app's package and version, the store version check, cookies,
 * installed packages and the system settings page.
 */
public class SBCommonUtil {

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionNumber(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // This app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * true when the installed version is the same as or newer than the market one, compared as
     * dot-separated numbers part by part; a missing part counts as 0. A market text that is not a
     * version throws NumberFormatException.
     */
    public static boolean compareVersion(String current, String market) {
        String[] currentParts = current.trim().split("\\.");
        String[] marketParts = market.trim().split("\\.");
        for (int i = 0; i < Math.max(currentParts.length, marketParts.length); i++) {
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            int marketPart = i < marketParts.length ? Integer.parseInt(marketParts[i]) : 0;
            if (currentPart != marketPart) {
                return currentPart > marketPart;
            }
        }
        return true;
    }

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Nothing in the app shows a loading dialog (the page's progress bar is handled by
     * onProgressChanged), so there is nothing to hide.
     */
    public static void hideLoading() {
    }

    /**
     * true when the package is installed on this device.
     */
    public static boolean getPackageList(Activity activity, String packageName) {
        for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void goMyAppSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
