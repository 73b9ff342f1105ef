/*
 * Turns on JavaScript for the given web view and returns the same view, so calls can be chained.
 */
package com.zalvavik.whitelabel.web;

import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

public class PDFBrowser extends WebViewClient {

    public static AdvancedWebView initializeSettings(AdvancedWebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }
}
