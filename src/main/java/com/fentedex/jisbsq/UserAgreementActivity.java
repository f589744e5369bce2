/*
 * Shows one agreement page in a WebView under a title bar with a back button. The caller passes
 * the string-array extra "AgreementInfo": index 0 is the title and index 1 is the URL. onCreate
 * reads both fields before initTitleBar and initWebView use them. The lifecycle methods pause and
 * resume WebView timers and tear the WebView down on destroy.
 */
package com.fentedex.jisbsq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class UserAgreementActivity extends Activity{
	private WebView webView;
	private String agreementUrl;
	private String agreementTitle;

	private void initWebView() {

		webView = findViewById(R.id.allagreement_webview);
		// 设置WebView属性
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setMapTrackballToArrowKeys(false);
		webView.getSettings().setDisplayZoomControls(false);
		
		// 开启JavaScript支持
		WebSettings settings = webView.getSettings();
		// JavaScript, DOM storage and the database are enabled so that scripted agreement pages
		// can run; mixed content is still blocked.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 支持缩放
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		settings.setGeolocationEnabled(true);// 启用地理定位
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		// The URL is loaded only after all settings are applied, so the first page load already
		// uses them.
		webView.loadUrl(agreementUrl);

	}

	/**
	 * 
	 * <p>
	 * Function: 添加 actionbar
	 * </p>
	 *
	 */
	private void initTitleBar() {
		// 返回
		View view = findViewById(R.id.money_back_iv);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleView = this.findViewById(R.id.money_back_tv);
		titleView.setText(agreementTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		
		Intent intent = getIntent();
		// The extra must be present and hold at least two elements; otherwise reading index 0 or 1
		// throws and the activity fails to start.
		String[] agreementInfo = intent.getStringArrayExtra("AgreementInfo");
		agreementTitle = agreementInfo[0];
		agreementUrl = agreementInfo[1];
		
		// Both init methods read the fields set just above, so those assignments must come first.
		initTitleBar();
		initWebView();
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loading a blank page stops the current page; destroy frees the WebView before the
			// reference is dropped.
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			// pauseTimers pauses JavaScript timers for every WebView in the process, not only this
			// one, and resumeTimers in onResume undoes it.
			webView.pauseTimers();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webView != null) {
			webView.resumeTimers();
		}
		super.onResume();
	}

}
