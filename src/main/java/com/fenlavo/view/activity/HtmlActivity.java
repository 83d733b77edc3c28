/*
 * Shows one web page in a WebView, with the address taken from the launching Intent's URL_KEY
 * extra. launch builds that Intent through ActivityLauncher and does nothing for a null or empty
 * address. On create, BaseActivity's hooks run first, then initLayout sets the content view, looks
 * up the WebView and ProgressBar, and configures and loads the page. The progress bar is shown
 * while the chrome client is built and hidden when that client reports the page loaded, and back
 * presses step through the WebView's history before closing the activity.
 */
package com.fenlavo.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.view.R;

public class HtmlActivity extends BaseActivity {

    private static final String URL_KEY = "URL_KEY";

    protected WebView webView;
    protected ProgressBar progressBar;

    public static void launch(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        app.view.util.ActivityLauncher.start(HtmlActivity.class, new app.view.util.ActivityLauncher.IntentInitializer() {
            @Override
            public void initialize(Intent intent) {
                intent.putExtra(URL_KEY, url);
            }
        });
    }

    protected WebChromeClient createChromeClient() {
        // findViews has already run, so progressBar is set; showing it here places it just before
        // setupWebView calls loadUrl.
        showProgress();
        return new app.view.util.ProgressChromeClient() {
            @Override
            public void onPageLoaded() {
                hideProgress();
            }
        };
    }

    protected String getUrl() {
        // Yields null when the extra is absent, as happens when the activity is started without
        // launch.
        return getIntent() != null ? getIntent().getStringExtra(URL_KEY) : null;
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void findViews() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
    }

    protected void initLayout() {
        setContentView(R.layout.activity_html);
        findViews();
        // findViews must come first, since setupWebView dereferences webView.
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(createChromeClient());
        webView.loadUrl(getUrl());
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }
}
