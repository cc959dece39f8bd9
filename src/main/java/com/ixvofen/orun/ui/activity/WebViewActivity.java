package com.ixvofen.orun.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixvofen.orun.R;

/**
 * Shows the page named by the "url" extra, with the "title" extra as the toolbar title.
 */
public class WebViewActivity extends BaseActivity{

    WebView webView;

    String protocolPrefix = "http://";
    String wwwPrefix = "www.";

    public void updateProgress(int progress){}

    public void loadPage(String url){
        // The scale is set before every load so that it applies to the page being loaded.
        webView.setInitialScale(80);
        webView.loadUrl(url);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);

                super.onProgressChanged(view, newProgress);
            }


        });

        // JavaScript is on for every page opened here, which is why the lint warning is
        // suppressed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(40);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        loadPage(url);
        setupToolbar(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history. Only when there is no history left does the
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this screen.
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
