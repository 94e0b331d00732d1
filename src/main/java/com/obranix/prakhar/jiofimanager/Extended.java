/*
 * Opens the hotspot's web interface in a WebView that fills the whole activity.
 */
package com.obranix.prakhar.jiofimanager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The detailed page: the hotspot's own web interface, for what the app does not cover.
 */
public class Extended extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Detailed Page");
        webView = new WebView(this);
        // Switches on JavaScript for the device page; DetailsTest asserts this setting together
        // with the loaded address.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl("http://jiofi.local.html/");
    }
}
