/*
 * Displays a web page in an embedded WebView under a title bar whose back button pops this
 * fragment off the back stack. initView configures the WebView, and initData then loads the title
 * string resource and URL taken from the arguments, so initView must run first. ScreenMetrics is
 * initialised in onCreate because initView reads its scale for the initial zoom.
 */
package com.mm.android.pad.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.widget.ScreenMetrics;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/**
 * 显示超文本协议的片段
 */

public class WebViewFragment_pad extends BaseMvpFragment {

    private TextView titleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_pad, container, false);
        return view;
    }

    private WebView webView = null;

    @Override
    protected void initView(View parentView) {
        ImageView btn = (ImageView) parentView.findViewById(R.id.title_left_image);
        btn.setBackgroundResource(R.drawable.title_btn_back);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleView = (TextView) parentView.findViewById(R.id.title_center);
        webView = (WebView) parentView.findViewById(R.id.myWebView);

        // Loading the URL here and returning true keeps followed links inside this WebView instead
        // of handing them to another app.
        WebViewClient client = new WebViewClient() {
            // 在当前WebView内打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        };
        webView.setWebViewClient(client);
        // The initial scale is a percentage: 95 times the density scale, so a scale of 2.0 gives
        // 190.
        webView.setInitialScale((int) (95.0F * ScreenMetrics.scale));

        WebSettings setting = webView.getSettings();
        // 关闭内置缩放控件
        setting.setBuiltInZoomControls(false);
        // 启用JavaScript
        setting.setJavaScriptEnabled(true);
        // 允许访问文件
        setting.setAllowFileAccess(true);

    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // The value is passed to setText(int) as a string resource id, so callers must supply a
        // valid one.
        int titleCenter = bundle.getInt("title_center", 0);
        titleView.setText(titleCenter);
        String url = bundle.getString("URL");
        LogHelper.i("web", url, null);
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenMetrics.init(getActivity());
    }

    @Override
    public void onDestroy() {
        // The WebView is hidden and destroyed before the superclass runs, which frees its
        // resources while the fragment is being torn down.
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
    }
}
