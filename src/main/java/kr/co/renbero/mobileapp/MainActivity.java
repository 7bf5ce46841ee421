/*
 * Hosts the app's single WebView and wires it to Firebase messaging, Android intents and the
 * activity lifecycle. onCreate registers two notification channels, subscribes to the matching FCM
 * topics, configures the AdvancedWebView, attaches a WebViewClient that hands intent: URLs to
 * other apps and a WebChromeClient for new windows, progress, permissions and fullscreen video,
 * then loads the URL from the launching intent. Lifecycle calls and activity results are forwarded
 * to the WebView, and page events come back through AdvancedWebView.Listener. Back presses rewind
 * to the first history entry; at the root, timestamps go into backButtonSubject, which exits the
 * process on two presses within 1.5 seconds.
 */
package kr.co.renbero.mobileapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import im.delight.android.webview.AdvancedWebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import net.obrevia.CustomApplication;
import net.obrevia.common.SBCommonUtil;

/**
 * Implements AdvancedWebView.Listener so the page callbacks near the end of the class receive
 * events once setListener(this, this) runs in onCreate.
 */
@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    // 파이어베이스 분석
    private FirebaseAnalytics mFirebaseAnalytics;
    // 로딩바
    public ProgressBar progressBar1;
    // 새로고침 레이아웃
    public SwipeRefreshLayout _refreshLayout;
    // 웹뷰컨트롤
    public AdvancedWebView _webView;
    // 웹뷰 실행 여부
    public boolean _webviewLoadCompleted = false;
    // Start - 웹뷰 전체화면 설정
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // 두번클릭시 종료를 위한.
    private Subject<Long> backButtonSubject = BehaviorSubject.createDefault(0L);

    /**
     * Everything is configured in one pass: the clients, the JavaScript interface and the user
     * agent are all set before loadUrl, so the first page already sees them.
     */
    @SuppressLint({"JavascriptInterface", "CheckResult"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 인텐트로 넘어온 URL 정보;
        String url = getIntent().getStringExtra("url");

        // Dumps every extra of the launching intent to the debug log; the loop is skipped when the
        // intent has no extras.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Log.d(CustomApplication.TAG, "Key: " + key + " Value: " + getIntent().getExtras().get(key));
            }
        }

        // Notification channels exist only from API 26 (O), so older devices skip this block;
        // recreating a channel with an existing id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            // 노티피케이션 채널 생성하기
            String channelNewsId = getString(R.string.fcm_news_channel_id);
            String channelNewsName = getString(R.string.fcm_news_channel_name);
            String channelBreakingNewsId = getString(R.string.fcm_breaking_news_channel_id);
            String channelBreakingNewsName = getString(R.string.fcm_breaking_news_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            // getSystemService can return null, in which case no channels are created.
            if (notificationManager != null) {
                // The channel ids come from the same string resources used as FCM topic names
                // below, so each topic and its channel share one identifier.
                notificationManager.createNotificationChannel(new NotificationChannel(channelNewsId,
                        channelNewsName,
                        NotificationManager.IMPORTANCE_DEFAULT));

                notificationManager.createNotificationChannel(new NotificationChannel(channelBreakingNewsId,
                        channelBreakingNewsName,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        // 구글 분석을위한 설정 값 추가
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //region [START] FCM정보 가져오기
        // 토큰 등 FCM 정보를 가져온다.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A failed token fetch is only logged; nothing else in onCreate waits on it.
                    if (!task.isSuccessful()) {
                        Log.w(CustomApplication.TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    String msg = getString(R.string.msg_token_fmt, token);
                });
        // 채널 구독(essential) 토픽에 구독시킨다.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_news_channel_id))
                .addOnCompleteListener(task -> {
                    // 정상 상태 일때
                    String msg = getString(R.string.msg_fcm_news_subscribed);
                    if (!task.isSuccessful()) {
                        msg = getString(R.string.msg_fcm_news_subscribe_failed);
                    }
                });

        // 채널 구독(속보형) 속보(수신거부 가능)
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.fcm_breaking_news_channel_id))
                .addOnCompleteListener(task -> {
                    // 정상 상태 일때
                    String msg = getString(R.string.msg_fcm_breaking_news_subscribed);
                    if (!task.isSuccessful()) {
                        msg = getString(R.string.msg_fcm_breaking_news_subscribe_failed);
                    }
                });
        //endregion [END] FCM 정보 가져오기
        _webView = findViewById(R.id.mainWebView);
        // The activity is passed both as the host Activity and as the Listener, routing page
        // events to onPageStarted, onPageFinished and the other overrides below.
        _webView.setListener(this, this);
        _webView.setGeolocationEnabled(false);
        // Mixed content is allowed here on the wrapper and again through setMixedContentMode in
        // the settings below.
        _webView.setMixedContentAllowed(true);
        _webView.setCookiesEnabled(true);
        _webView.setThirdPartyCookiesEnabled(true);
        _webView.clearCache(true);
        _webView.clearHistory();

        _webView.setNetworkAvailable(true);
        _webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setAppCacheEnabled(true);
        _webView.getSettings().setLoadsImagesAutomatically(true);
        _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Fixing text zoom at 100 percent stops the system font-size setting from rescaling page
        // text.
        _webView.getSettings().setTextZoom(100);
        // Wide viewport mode makes the WebView honour the page's viewport meta tag.
        _webView.getSettings().setUseWideViewPort(true);
        _webView.getSettings().setGeolocationEnabled(true);
        _webView.getSettings().setSupportZoom(true);

        // 하드웨어 가속 사용
        _webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // intent: 스킴은 외부 앱(없으면 마켓)으로 넘긴다.
        _webView.setWebViewClient(new WebViewClient() {

            private static final String INTENT_PROTOCOL_START = "intent:";
            private static final String INTENT_PROTOCOL_INTENT = "#Intent;";
            private static final String INTENT_PROTOCOL_SCHEME = ";scheme=";
            private static final String INTENT_PROTOCOL_PACKAGE = ";package=";
            private static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // override stays false on every path that reaches the end; intent: URLs return
                // early instead.
                boolean override = false;
                AdvancedWebView webView = (AdvancedWebView) view;

                // intent: 스킴 URL 처리
                if (url.startsWith(INTENT_PROTOCOL_START)) {
                    final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                    final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                    // Without the #Intent; marker the URL cannot be split, so returning false lets
                    // the WebView try to load it itself.
                    if (customUrlEndIndex < 0) {
                        return false;
                    } else {
                        // intent://host/path#Intent;scheme=...;package=...;end 의 scheme 을 붙인다.
                        final int schemeIndex = url.indexOf(INTENT_PROTOCOL_SCHEME, customUrlEndIndex);
                        final String customUrl = (schemeIndex < 0 ? "" : url.substring(schemeIndex + INTENT_PROTOCOL_SCHEME.length(), url.indexOf(';', schemeIndex + 1)) + ":")
                                + url.substring(customUrlStartIndex, customUrlEndIndex);
                        try {
                            // ActivityNotFoundException means no installed app handles the rebuilt
                            // URI, so the catch falls back to the store page of the package named
                            // in the URL.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                        } catch (ActivityNotFoundException e) {
                            // The package value runs from after ;package= to the next semicolon,
                            // or to the end of the URL when none follows; in the example above it
                            // is com.example.app.
                            final int packageStartIndex = url.indexOf(INTENT_PROTOCOL_PACKAGE, customUrlEndIndex) + INTENT_PROTOCOL_PACKAGE.length();
                            final int packageEndIndex = url.indexOf(';', packageStartIndex);
                            final String packageName = url.substring(packageStartIndex, packageEndIndex < 0 ? url.length() : packageEndIndex);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                            } catch (ActivityNotFoundException ex) {
                                // 플레이 스토어 앱이 없으면 구글 플레이 스토어 WEB URL 을 연다.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                        // Returning true tells the WebView the intent: URL has been handled and
                        // must not be loaded as a page.
                        return true;
                    }
                }

                // 위 코드 에서 Else(그외) 문 - 일반적인 경우
                if (!override) {
                    // For ordinary URLs the current page URL is registered as a Referer header on
                    // the AdvancedWebView, and false lets the WebView load the target itself.
                    webView.addHttpHeader("Referer", view.getUrl());
                }

                return override;
            }

            // Each certificate error holds the load until the user answers: continuing calls
            // proceed() for this error, cancelling cancels the load and ends the whole app.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Notify the user.
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("이 사이트의 보안 인증서는 신뢰하는 보안 인증서가 아닙니다. 계속하시겠습니까?");
                builder.setPositiveButton("계속하기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });

                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        // finishAffinity closes every activity of this task before System.exit
                        // ends the process.
                        finishAffinity();
                        System.runFinalization();
                        System.exit(0);
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        // 로딩바 설정
        progressBar1 = findViewById(R.id.progressBar1);

        // 멀티윈도우를 위한
        _webView.getSettings().setSupportMultipleWindows(true);

        // 웹크롬 클라이언트 설정
        _webView.setWebChromeClient(new WebChromeClient() {

            // Serves window.open and target=_blank requests, which setSupportMultipleWindows and
            // setJavaScriptCanOpenWindowsAutomatically enable: the focused link is fetched only
            // for logging, then a new WebView is handed back and true accepts the window.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultmsg) {
                Message message = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(message);

                // 새 창으로 열리는 URL 로그
                if (message.getData() != null) {
                    String url = message.getData().getString("url");
                    SBCommonUtil.LogDebug(CustomApplication.TAG, url);
                }

                WebView sourceWebView = new WebView(view.getContext());

                // resultmsg.obj carries the WebViewTransport; the new window loads into whichever
                // WebView is set on it once sendToTarget returns the message.
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultmsg.obj;
                transport.setWebView(sourceWebView);
                resultmsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while loading and hides at completion, e.g. 45 shows it at 45
                // percent and 100 hides it; the progress value is updated in both cases.
                if (newProgress < 100) {
                    progressBar1.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressBar1.setVisibility(View.GONE);
                }

                progressBar1.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view,String title) {
                super.onReceivedTitle(view, title);
            }

            // PermissionRequest exists only from API 21; granting passes back every resource the
            // page asked for, denying refuses the whole request.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // 페이지의 권한 요청은 사용자가 허용할 때만 들어준다.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(request.getOrigin() + " 에서 카메라, 마이크 등의 사용을 요청합니다. 허용하시겠습니까?")
                        .setPositiveButton("허용", (dialog, which) -> request.grant(request.getResources()))
                        .setNegativeButton("거부", (dialog, which) -> request.deny())
                        .show();
            }

            // 아래 내용은 전체 화면 지원을 위한 것.
            FrameLayout mFullscreenContainer;
            // Fullscreen state held inside this client: a non-null mCustomView means a video or
            // other custom view is currently shown.
            View mCustomView;
            CustomViewCallback mCustomViewCallback;
            // Orientation requested before fullscreen started, restored by onHideCustomView.
            int mOriginalOrientation;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // A second show request while one view is active is refused at once by telling
                    // its callback the view is hidden.
                    if (mCustomView != null) {
                        callback.onCustomViewHidden();
                        return;
                    }

                    mOriginalOrientation = MainActivity.this.getRequestedOrientation();
                    FrameLayout decorView = (FrameLayout) MainActivity.this.getWindow().getDecorView();
                    // FullscreenHolder is black and swallows touches, so nothing reaches the page
                    // underneath while the custom view is up.
                    mFullscreenContainer = new FullscreenHolder(MainActivity.this);
                    mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
                    // Adding the container straight to the decor view lets it cover the whole
                    // window, including the action bar.
                    decorView.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                    mCustomView = view;
                    setFullscreen(true);
                    mCustomViewCallback = callback;

                }
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                // The orientation overload ignores requestedOrientation and uses the same path as
                // the two-argument version.
                onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // Returns early when nothing is showing, so a stray hide call never touches the
                // null container or callback.
                if (mCustomView == null) {
                    return;
                }

                // Order matters: fullscreen is turned off while mCustomView is still set, then the
                // container is detached, the callback told, and orientation restored.
                setFullscreen(false);
                FrameLayout decorView = (FrameLayout) MainActivity.this.getWindow().getDecorView();
                decorView.removeView(mFullscreenContainer);
                mFullscreenContainer = null;
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
                MainActivity.this.setRequestedOrientation(mOriginalOrientation);
            }

            // Sets or clears FLAG_FULLSCREEN with bitwise OR and AND-NOT so other window flags
            // keep their values, e.g. flags 0x0 become 0x400 when enabled.
            private void setFullscreen(boolean enabled) {
                Window window = MainActivity.this.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                if (enabled) {
                    winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                } else {
                    winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    if (mCustomView != null) {
                        mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
                window.setAttributes(winParams);
            }
        });

        // Exposes jsi to page scripts as window.obrevia; only its methods annotated with
        // @JavascriptInterface can be called from the page.
        JavaScriptInterface jsi = new JavaScriptInterface(this);
        _webView.addJavascriptInterface(jsi, "obrevia");
        // Appends CustomApplication.EXTRA_USER_AGENT and the app version code to the default user
        // agent, so the server can tell the app and its version apart from a browser.
        _webView.getSettings().setUserAgentString(_webView.getSettings().getUserAgentString() + CustomApplication.EXTRA_USER_AGENT + SBCommonUtil.getVersionCode(this));

        // Cache, history and cookies are wiped right before the first load, so each launch starts
        // from fresh session state.
        _webView.clearCache(true);
        _webView.clearHistory();
        SBCommonUtil.clearCookies(this);
        // url is the "url" extra of the launching intent and is null when that extra is absent.
        _webView.loadUrl(url);


        //region [시작] Swipe 리프레시 레이아웃 설정
        // 새로 고침 레이아웃 가져오기.
        _refreshLayout = findViewById(R.id.contentSwipeLayout);
        // 새로고침 이벤트 리스너 설정
        _refreshLayout.setOnRefreshListener(() -> {
            // 새로 고침 트리거 되었을때 웹뷰 리로드 실행.
            _webView.reload();
        });
        // 웹뷰가 맨 위에 있을 때만 리프레시 레이아웃을 활성화.
        _refreshLayout.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Pull-to-refresh is enabled only at scroll offset 0, so a downward swipe inside a
            // scrolled page scrolls rather than reloads.
            if (_webView.getScrollY() == 0) {
                _refreshLayout.setEnabled(true);
            } else {
                _refreshLayout.setEnabled(false);
            }
        });
        //endregion [끝] Swipe Refresh 레이아웃 설정


        /**
         * 두번 클릭시 앱 종료
         */
        backButtonSubject.buffer(2, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timeList -> {

                    // 클릭 인터발 계산. - milliseconds
                    long clickInterval = timeList.get(1) - timeList.get(0);

                    // 1.5초이내에 다시 클릭되면 종료되게.
                    if (clickInterval <= 1500) {
                        // 앱 종료시키기.
                        System.exit(0);
                    } else {
                        // buffer(2, 1) emits each overlapping pair of timestamps, and the 0L seed
                        // pairs with the first press to give a huge interval and this toast;
                        // presses at t and t+1200 ms exit, while t and t+2000 only toast again.
                        Toast.makeText(this, getString(R.string.msg_exit_toast), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Picks the subscribed or failed message by task outcome, then both logs it and shows it as a
     * toast; it has the shape of a completion listener for a topic subscription.
     */
    private void onDevNewsSubscribeComplete(Task<Void> task) {
        // 정상 상태 일때
        String msg = getString(R.string.msg_fcm_dev_news_subscribed);
        if (!task.isSuccessful()) {
            msg = getString(R.string.msg_fcm_dev_news_subscribe_failed);
        }
        Log.d(CustomApplication.TAG, msg);
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * FCM 자동 초기화를 켠다.
     */
    public void runtimeEnableAutoInit() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one in CustomApplication before the WebView
        // resumes.
        CustomApplication.setCurrentActivity(this);
        _webView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // The WebView pauses before super.onPause, the reverse of the order used in onResume.
        _webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity itself is destroyed.
        _webView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the AdvancedWebView can complete requests it started through other
        // activities, such as file uploads.
        _webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Past the first history entry, one press jumps straight back to that entry, e.g. current
        // index 3 moves by -3, and history is then cleared; at the root the press is timed for
        // exit.
        WebBackForwardList list = _webView.copyBackForwardList();

        if (list.getCurrentIndex() <= 0 && !_webView.canGoBack()) {
            backButtonSubject.onNext(System.currentTimeMillis());
        } else {
            _webView.goBackOrForward(-list.getCurrentIndex());
            _webView.clearHistory();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    /**
     * Stops the spinner started by a swipe reload and hides the loading indicator kept by
     * SBCommonUtil.
     */
    @Override
    public void onPageFinished(String url) {
        // 리프레시 레이아웃 새로고침 종료
        _refreshLayout.setRefreshing(false);
        SBCommonUtil.hideLoading();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * Page scripts call these methods on a WebView background thread; startActivity and
     * getPackageManager resolve to the outer MainActivity.
     */
    public class JavaScriptInterface {

        private Activity _activity;

        JavaScriptInterface(Activity a) {
            _activity = a;
        }

        @JavascriptInterface
        public void goSettings(){

            Intent intent = new Intent(_activity, SettingsActivity.class);
            startActivity(intent);
        }

        /**
         * param is a package name: an installed package with a launcher activity is started,
         * otherwise the Play Store app, or failing that its web page, opens for that package.
         */
        @JavascriptInterface
        public void openApp(String param) {
            // 패키지가 설치 되었는지 여부를 확인한다.
            boolean isInstalled = SBCommonUtil.getPackageList(_activity, param);

            // 설치 되었다면 앱을 실행
            // 되어 있지 않으면 마켓으로 이동함.
            if(isInstalled)
            {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(param);

                // 실행 화면이 없는 패키지는 열 수 없다.
                if (launchIntent != null) {
                    // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on
                    // top of this one.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                }
            }
            else
            {
                try {
                    // 구글 플레이 스토어로 이동하기 위한 코드
                    startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + param)));
                }
                catch (ActivityNotFoundException ex) {
                    // 플레이 스토어 앱이 없으면 구글 플레이 스토어 WEB URL 을 연다.
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + param )));
                }
            }
        }

        @JavascriptInterface
        public void play(String url) {
            Log.d(CustomApplication.TAG, url);
            // url is used as a video id appended to a watch URL; force_fullscreen is an extra the
            // receiving app may read.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + url));
            intent.putExtra("force_fullscreen", true);
            startActivity(intent);
        }
    }

    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returning true consumes every touch, so none fall through to the WebView behind the
            // fullscreen view.
            return true;
        }
    }
}
