/*
 * Shows a web page in a WebView set up from the launching Intent. "kind" 0 loads "url" with a GET;
 * any other value posts the bytes of the "data" extra to "url". An optional "title" string
 * resource fills the header, and the title button or the home item closes the screen. The window
 * is then sized to GameValue's screen size, which is 0 unless GameValue.setDisplay ran earlier.
 */
package com.jalvavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvavan.common.GameValue;
import com.jalvavan.function.ResourceUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends Activity {

    private WebView webView = null;
    /**
     * Loads each followed link in this same WebView and returns true, so browsing stays inside the
     * activity instead of going to another app.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(getApplication(), "layout", "activity_web"));

        // If initWebView throws, its remaining steps are skipped and the exception is only
        // printed; the window sizing below still runs.
        try {
            initWebView();
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = GameValue.getScreenHeight();
        attributes.width = GameValue.getScreenWidth();
        // Full opacity and a zero dim amount keep the window opaque and leave what lies behind it
        // undimmed.
        attributes.alpha = 1.0f;
        attributes.dimAmount = 0.0f;
        getWindow().setAttributes(attributes);
    }

    private void initWebView() throws UnsupportedEncodingException {
        final Intent intent = getIntent();
        int urlKind = intent.getIntExtra("kind", 0);
        String urlString = intent.getStringExtra("url");
        String postData = intent.getStringExtra("data");
        // 0 is the default when "title" is absent, so the check below treats 0 as no title and
        // keeps the layout's own text.
        int titleResId = intent.getIntExtra("title", 0);

        ((ImageButton) findViewById(ResourceUtil.getResId(getApplication(), "id", "title_btn")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        finish();
                    }
                });

        TextView titleView = (TextView) findViewById(ResourceUtil.getResId(getApplication(), "id", "title_web"));
        if (titleResId > 0) {
        	titleView.setText(titleResId);
        }

        webView = (WebView) findViewById(ResourceUtil.getResId(getApplication(), "id", "web_view_001"));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        // Initial scale 1 together with overview mode and a wide viewport zooms the page out to
        // show its full width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // A missing "kind" extra defaults to 0 and so leads to a GET.
        if (urlKind == 0) {
            webView.loadUrl(urlString);
        } else {
            byte[] postBytes = EncodingUtils.getBytes(postData, "base64");
            webView.postUrl(urlString, postBytes);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
