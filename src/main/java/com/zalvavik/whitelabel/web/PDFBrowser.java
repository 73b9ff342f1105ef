package com.zalvavik.whitelabel.web;

import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

// as the view's client, it keeps the links that the page opens in the view
public class PDFBrowser extends WebViewClient {

    public static AdvancedWebView initializeSettings(AdvancedWebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        return webView;
    }
}
