/*
 * Shows a single URL in a full-screen web view, optionally with a title bar, a bearer token
 * header, PDF rendering or landscape video. onCreate reads intent extras into mode flags and loads
 * the URL. onPageFinished then watches each loaded URL for markers of a finished registration,
 * login, SAML login or team creation, and reacts by restarting MainActivity, finishing, or
 * broadcasting. getQueryParams turns a SAML callback URL's query string into the map passed to the
 * session.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.PDFBrowser;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PopupWebviewActivity extends Activity implements AdvancedWebView.Listener {

    private AdvancedWebView wvPopup;
    private String url;
    private String title;
    /**
     * The flags below are filled from intent extras in onCreate and decide which checks in
     * onPageFinished apply.
     */
    private boolean completeRegistration = false;
    private boolean loginIntercept = false;
    private boolean samlLogin = false;
    private boolean teamCreate = false;
    private boolean isVideo = false;
    private boolean isPdf = false;
    private boolean useAuthHeader = false;
    private boolean showActionBar = false;

    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_SHOW_ACTION_BAR = "showActionBar";
    public static final String WEBVIEW_AUTHORIZATION_HEADER = "useAuthorizationHeader";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable screenshots and preview in recent apps for secure pages
        if (getResources().getBoolean(R.bool.setting_secure_page)) {
            // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.webview_popup_fragment);
        App.setPopupVisible(true);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // With no extras, url stays null and only the title is set.
            title = "No Url found";
        } else {
            if (extras.containsKey(WEBVIEW_TITLE)) {
                title = extras.getString(WEBVIEW_TITLE);
            }
            if (extras.containsKey(WEBVIEW_URL)) {
                url = extras.getString(WEBVIEW_URL);
            }
            if (extras.containsKey(WEBVIEW_SHOW_ACTION_BAR)) {
                showActionBar = extras.getBoolean(WEBVIEW_SHOW_ACTION_BAR);
            }
            if (extras.containsKey("COMPLETEREGISTRATION")) {
                completeRegistration = extras.getBoolean("COMPLETEREGISTRATION");
            }
            if (extras.containsKey("SAMLLOGIN")) {
                samlLogin = extras.getBoolean("SAMLLOGIN");
            }
            if (extras.containsKey("LOGININTERCEPT")) {
                loginIntercept = extras.getBoolean("LOGININTERCEPT");
                // Appends the app's domain as callback_url. onPageFinished closes the page once a
                // URL on that domain reports completed=true.
                url = (url + "&callback_url=https://" + getResources().getString(R.string.web_url_domain));
            }
            if (extras.containsKey("TEAMCREATE")) {
                teamCreate = extras.getBoolean("TEAMCREATE");
            }
            if (extras.containsKey("ISVIDEO")) {
                isVideo = extras.getBoolean("ISVIDEO");
            }
            if (extras.containsKey("ISPDF")) {
                isPdf = extras.getBoolean("ISPDF");
            }
            if (extras.containsKey(WEBVIEW_AUTHORIZATION_HEADER)) {
                useAuthHeader = extras.getBoolean(WEBVIEW_AUTHORIZATION_HEADER);
            }
        }

        // Video mode overrides the action bar extra, so it must run before the showActionBar check
        // below.
        if (isVideo) {
            showActionBar = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (showActionBar) {
            TextView webTitle = findViewById(R.id.web_title);
            webTitle.setText(title);
            findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        wvPopup = findViewById(R.id.wvPopup);

        this.wvPopup.setListener(this, this);

        // Downloads are not saved by the web view. The URL is handed to whatever app handles
        // ACTION_VIEW for it.
        this.wvPopup.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String sourceUrl, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(sourceUrl));
                startActivity(in);
            }
        });

        //pdf
        if(isPdf){
            wvPopup.setWebViewClient(new PDFBrowser());
            // initializeSettings returns the web view to use, which is why wvPopup is reassigned
            // and then null-checked.
            wvPopup = PDFBrowser.initializeSettings(wvPopup, url);
        }

        if (wvPopup != null) {
            if (useAuthHeader) {
                // Sends the current session key as a bearer token with the first request only.
                String authorization = "Bearer " + AppSession.curSessionKey();
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Authorization", authorization);
                wvPopup.loadUrl(url, extraHeaders);
            } else {
                wvPopup.loadUrl(url);
            }
        }

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("CurrentURL: ", url);
        // The checks below are independent. Each matching flag acts, so one page load can trigger
        // more than one. The match is on the lower-cased URL anywhere, including its query.
        if (completeRegistration && url.toLowerCase().contains("completed=true")) {
            AppSession.getActiveSession().setRegistrationComplete(true);
            AppSession.setTriggerAutoLogin(true);
            App.forceLogoutToggle(this, false);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(App.getContext(), MainActivity.class);
            startActivity(intent);
        }

        // Unlike the registration check, this one also requires the app's own domain, so
        // completed=true from another host does not close the page.
        if (loginIntercept && url.toLowerCase().contains("https://" + getResources().getString(R.string.web_url_domain)) && url.toLowerCase().contains("completed=true")) {
            AppSession activeSession  = AppSession.getActiveSession();
            if( activeSession != null) {
                activeSession.setLoginIntercept(false);
                AppSession.setTriggerAutoLogin(false);
                App.forceLogoutToggle(this, false);

            }
            finish();

        }


        // startsWith is case-sensitive on the original URL, while success=true is matched on the
        // lower-cased URL.
        if (samlLogin && url.startsWith("https://" + getString(R.string.web_url_domain) + "/") && url.toLowerCase().contains("success=true")) {

            MultiMap params = null;
            try {
                params = getQueryParams(url);


            } catch (Exception e) {
                LogUtil.log("error", e.toString());
                // A parse failure returns at once, so the team creation check below is skipped for
                // this page.
                return;


            }

            AppSession activeSession  = AppSession.getActiveSession();
            if(activeSession == null){
                // With no active session, a new email-type session receives the login parameters.
                activeSession = new AppSession(AppSession.SessionType.EMAIL);
            }

            if (params != null) {

                activeSession.webViewCompleteLogin(params);
            }

            activeSession.setRegistrationComplete(true);
            AppSession.setTriggerAutoLogin(true);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(App.getContext(), MainActivity.class);
            startActivity(intent);

        }

        if (teamCreate && url.toLowerCase().contains("created=true")) {
            Intent successIntent = new Intent();
            // Other components learn about the new team only through this broadcast action and
            // extra, then the page closes.
            successIntent.setAction("com.zalvavik.TEAM_CREATED");
            successIntent.putExtra("teamCreated", true);
            sendBroadcast(successIntent);
            finish();
        }


    }

    public static MultiMap getQueryParams(String url) throws UnsupportedEncodingException {
        MultiMap params = new MultiMap();
        String[] urlParts = url.split("\\?");
        if (urlParts.length < 2)
            return params;


        String[] pairs = urlParts[1].split("&");
        for (String pair : pairs) {
            // The limit of 2 keeps any further "=" inside the value.
            String[] keyvalue = pair.split("=", 2);
            params.putString(URLDecoder.decode(keyvalue[0], "UTF-8"), URLDecoder.decode(keyvalue.length > 1 ? keyvalue[1] : "", "UTF-8"));
        }
        return params;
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

    @Override
    protected void onDestroy() {
        // Destroys the web view when the activity goes away.
        wvPopup.destroy();
        super.onDestroy();
    }

    public void onPause() {
        if(isPdf){
            // The cache is cleared on every pause in PDF mode.
            wvPopup.clearCache(true);
        }
        super.onPause();


    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded to the web view so it can receive results from activities it
        // started itself.
        wvPopup.onActivityResult(requestCode, resultCode, intent);
    }
}
