package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class Banner2Activity extends BaseActivity implements View.OnClickListener {

    private WebView webViewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The WebView is looked up and loaded on every start.
        webViewContent = (WebView)findViewById(R.id.webViewContent);
        webViewContent.getSettings().setJavaScriptEnabled(true);
        webViewContent.loadUrl("file:///android_asset/banner2/index.html");
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The WebView stays usable: the reference is dropped and onStart loads the page again.
        webViewContent.stopLoading();
        webViewContent = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
