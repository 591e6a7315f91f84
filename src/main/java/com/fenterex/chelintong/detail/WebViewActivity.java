/*
 * Loads the URL and title passed in the extras into a JavaScript-enabled WebView behind a loading
 * overlay. The overlay is hidden once page progress reaches 50. If that has not happened within 10
 * seconds, a timeout shows an error instead. The isFinish flag lets only the first of the two act.
 * In its error state the overlay is clickable and reloads the page, arming both again. The WebView
 * is paused, resumed and destroyed along with the activity.
 */
package com.fenterex.chelintong.detail;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.chelintong.R;
import com.fenterex.chelintong.custom.GlobalVariable;
import com.fenterex.chelintong.custom.TitleView;

public class WebViewActivity extends Activity implements View.OnClickListener{
    //基础UI类
    private ImageView iv_unusual_image;
    private LinearLayout ll_unusual;
    private ProgressBar pb_unusual_bar;
    private TextView tv_unusual_text;
    private WebView wv_webview;
    //基础变量类
    private Toast toast;
    private Bundle bundle;
    /**
     * True while a load attempt is pending. The progress callback and the timeout each clear it,
     * so whichever runs first acts and the other does nothing.
     */
    private boolean isFinish = true;
    // The 10 s timeout below; onCreate and every retry post it.
    private Runnable timeout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        //基础变量类
        toast = new Toast(WebViewActivity.this);
        bundle = getIntent().getExtras();
        //基础UI类
        TitleView tv_title = (TitleView) findViewById(R.id.tv_title);
        tv_title.showBack(this);
        tv_title.setTitleTextOrSize(bundle.getString("title"),0f);
        wv_webview = (WebView) findViewById(R.id.wv_webview);
        ///////////////////////////////////////////////////////////////////////
        ll_unusual = (LinearLayout) findViewById(R.id.ll_unusual);
        pb_unusual_bar = (ProgressBar) findViewById(R.id.pb_unusual_bar);
        iv_unusual_image = (ImageView) findViewById(R.id.iv_unusual_image);
        tv_unusual_text = (TextView)findViewById(R.id.tv_unusual_text);
        //////////////////////////////////////////////////////////////////
        ll_unusual.setVisibility(View.VISIBLE);
        ll_unusual.setOnClickListener(this);
        // Disabled while loading so a retry cannot start before the timeout has shown the error.
        ll_unusual.setEnabled(false);
        pb_unusual_bar.setVisibility(View.VISIBLE);
        iv_unusual_image.setVisibility(View.GONE);
        tv_unusual_text.setText("正在加载数据……");
        WebSettings webSettings = wv_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        wv_webview.loadUrl(bundle.getString("url"));
        wv_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // For example, progress 30 then 60: the second call hides the overlay and clears
                // isFinish, so later calls and the timeout are ignored.
                if (newProgress >= 50 && isFinish){
                    ll_unusual.setVisibility(View.GONE);
                    isFinish = false;
                }
            }
        });
        wv_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        new Handler().postDelayed(timeout = new Runnable() {
            @Override
            public void run() {
                // Acts only when progress has not reached 50 within the 10 000 ms. It then leaves
                // the overlay clickable for a retry.
                if (isFinish) {
                    tv_unusual_text.setText(GlobalVariable.NetworkError);
                    pb_unusual_bar.setVisibility(View.GONE);
                    iv_unusual_image.setVisibility(View.VISIBLE);
                    ll_unusual.setEnabled(true);
                    isFinish = false;
                    toast.cancel();
                    toast = Toast.makeText(getApplicationContext(), GlobalVariable.NetworkError, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        },10000);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_unusual:
                // Retry sets isFinish again so the next progress callback hides the overlay, and
                // schedules the 10 s timeout again.
                isFinish = true;
                ll_unusual.setEnabled(false);
                pb_unusual_bar.setVisibility(View.VISIBLE);
                iv_unusual_image.setVisibility(View.GONE);
                tv_unusual_text.setText("正在加载数据……");
                // reload repeats the current page load, so progress callbacks start over and can
                // hide the overlay again.
                wv_webview.reload();
                new Handler().postDelayed(timeout, 10000);
                break;
        }
    }
    @Override
    protected void onPause() {
        // WebView.onPause is public from API 11 (Honeycomb), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv_webview.onPause();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        wv_webview.onResume();
    }
    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs in super.onDestroy.
        wv_webview.destroy();
        super.onDestroy();
    }
}
