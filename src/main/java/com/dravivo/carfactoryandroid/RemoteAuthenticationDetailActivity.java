/*
 * Shows one authentication text passed in the intent under CONTENT_INTENT_STRING, passed through
 * StringUtil.formatString and rendered as HTML, with a back button that closes the screen.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorverix.geonlinelearning.utils.StringUtil;

public class RemoteAuthenticationDetailActivity extends BaseActivity implements View.OnClickListener{

    public static final String CONTENT_INTENT_STRING = "CONTENT_INTENT_STRING";
    TextView tvRemark;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the intent to carry extras; the text is read before the layout is set.
        content = getIntent().getExtras().getString(CONTENT_INTENT_STRING);
        setContentView(R.layout.remote_detail_activity);
        initView();
    }

    private void initView() {
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText("认证内容");
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        // The formatted text is parsed as HTML, so tags in it render as markup.
        tvRemark.setText(Html.fromHtml(StringUtil.formatString(content)));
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
