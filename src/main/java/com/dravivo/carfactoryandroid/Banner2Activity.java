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
        // The WebView is looked up and loaded on every start because onStop destroys it.
        webViewContent = (WebView)findViewById(R.id.webViewContent);
        webViewContent.getSettings().setJavaScriptEnabled(true);
        webViewContent.loadUrl("file:///android_asset/banner2/index.html");
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After destroy the WebView cannot be reused, so the reference is dropped and onStart
        // loads it again.
        webViewContent.destroy();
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
