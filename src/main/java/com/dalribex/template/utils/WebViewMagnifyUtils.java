package com.dalribex.template.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;

/**
 * 全屏网页弹窗：在当前页面上打开一个链接（如保险条款），关闭后回到原页面。
 */
public class WebViewMagnifyUtils extends Dialog {
    private String url;
    private WebView webView;
    private TextView topTitle;

    public WebViewMagnifyUtils(Context context, int theme, String url) {
        super(context, theme);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_webview_magnify, null);
        bindView(view);
        setContentView(view);
    }

    private void bindView(View view) {
        ImageView back = (ImageView) view.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topTitle = (TextView) view.findViewById(R.id.tv_title_top);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_web_empty);
        webView = (WebView) view.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 链接在弹窗内打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 标题栏显示网页自己的标题
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    topTitle.setText(title);
                }
            }
        });
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // 网页能后退时先后退，否则关闭弹窗
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            webView.stopLoading();
        }
        super.dismiss();
    }
}
