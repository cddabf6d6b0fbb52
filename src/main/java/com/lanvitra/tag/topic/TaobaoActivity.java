package com.lanvitra.tag.topic;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvitra.tag.R;
import com.lanvitra.tag.basic.BasicActivity;
import com.lanvitra.tag.basic.Navigation;

/**
 * A web page in the app: here the shop page of a product, from the "clickURL" extra. Subclasses
 * show other pages by overriding pageTitle and pageUrl.
 */
public class TaobaoActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((Navigation) findViewById(R.id.nav)).setTitle(pageTitle());
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    protected String pageTitle() {
        return "购买";
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("clickURL");
    }
}
