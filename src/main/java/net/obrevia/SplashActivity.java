package net.obrevia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kr.co.renbero.mobileapp.MainActivity;
import kr.co.renbero.mobileapp.R;

import net.obrevia.common.SBCommonUtil;
import net.obrevia.network.MarketApiInterface;

import okhttp3.OkHttpClient;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class SplashActivity extends AppCompatActivity {

    // 마켓 버전 요청, 화면이 없어지면 취소한다.
    private Disposable marketVersionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        checkUpdateAndGotoMain();
    }

    @SuppressLint("CheckResult")
    private void checkUpdateAndGotoMain() {
        final String pkgName = SBCommonUtil.getPackageName(SplashActivity.this);
        final String curVersion = SBCommonUtil.getVersionNumber(SplashActivity.this);

        // The RxJava2 adapter lets getMarketVersion return an Rx type, so the request can be
        // scheduled and disposed below.
        Retrofit retroGoogle = new Retrofit.Builder()
                .baseUrl("https://play.google.com")
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        MarketApiInterface marketService = retroGoogle.create(MarketApiInterface.class);
        marketVersionRequest = marketService.getMarketVersion(pkgName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    try {
                        String html = body.string();
                        Elements element = Jsoup.parse(html).select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
                        // If the page layout no longer matches the selector, first() returns null
                        // and html() throws; the catch below then falls through to gotoMain.
                        String marketVersion = element.first().html();

                        SBCommonUtil.LogDebug(CustomApplication.TAG, "app version : " + curVersion + ", market version : " + marketVersion);
                        // A true result is treated as no update needed.
                        boolean isLatestVersion = SBCommonUtil.compareVersion(curVersion, marketVersion);
                        if (isLatestVersion) { //업데이트 필요없는 경우
                            SBCommonUtil.LogDebug(CustomApplication.TAG, "latest version installed");
                            gotoMain();
                        } else {
                            //업데이트 필요한 경우
                            AlertDialog.Builder dlg = new AlertDialog.Builder(SplashActivity.this);
                            dlg.setTitle("알림");
                            dlg.setMessage("새로운 버전이 존재합니다.\n\n업데이트 하시기 바랍니다");
                            // Not cancelable, so the user must choose one of the two buttons to
                            // leave the splash screen.
                            dlg.setCancelable(false);
                            dlg.setPositiveButton("업데이트", (lc, which) -> {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                                // Ends the process right after asking the store to open, so the
                                // app does not continue to the main screen.
                                System.exit(0);
                            });
                            dlg.setNegativeButton("닫기", (dialog, which) -> {
                                gotoMain();
                            });
                            dlg.show();
                        }

                    } catch (Exception e) {
                        // market 문제인 경우
                        e.printStackTrace();
                        // 그냥 메인화면으로..
                        gotoMain();
                    }

                }, error -> {
                    SBCommonUtil.LogWarn(CustomApplication.TAG, "마켓 버전 정보를 불러올수 없습니다");
                    SBCommonUtil.LogError(CustomApplication.TAG, error.getMessage());
                    // A failed request also continues to the main screen, so the splash never
                    // stops on a network error.
                    gotoMain();
                });
    }

    @Override
    protected void onDestroy() {
        // marketVersionRequest is assigned synchronously in onCreate, so it is non-null here;
        // disposing drops a response that arrives after the screen is gone.
        marketVersionRequest.dispose();
        super.onDestroy();
    }

    private void gotoMain() {
        Intent receivedIntent = getIntent();

        //실제 데이터의 Uri 객체를 획득한다.
        Uri receivedUri = receivedIntent.getData();

        final boolean isReceivedUri = receivedUri != null
                && receivedUri.toString() != null && receivedUri.toString().startsWith("g1tvapp://");

        final CustomApplication app = (CustomApplication) getApplication();

        (new Handler()).postDelayed(() -> {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

            if(isReceivedUri) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // A deep link clears every notification this app is showing.
                notificationManager.cancelAll();

                String idx = "";
                if (receivedUri.toString().startsWith("g1tvapp://breakingnews?idx=")) {
                    idx = receivedUri.toString().replace("g1tvapp://breakingnews?idx=", "");
                    intent.putExtra("url", app.getBaseUri() + "/view_bbs.php?type=breakingNews&viewNum=" + idx);
                } else if (receivedUri.toString().startsWith("g1tvapp://view?idx=")) {
                    idx = receivedUri.toString().replace("g1tvapp://view?idx=", "");
                    intent.putExtra("url", app.getBaseUri() + "?go_news=" + idx);
                }

            }else{
                // Without a deep link the main screen opens the site root.
                intent.putExtra("url", app.getBaseUri() + "/");
            }

            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }, 1500);
    }
}
