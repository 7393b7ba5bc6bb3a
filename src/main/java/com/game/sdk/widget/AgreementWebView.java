/*
 * Fills BaseActivity's hooks to show a screen with a back label and a web view that loads the
 * platform's agreement URL.
 */
package com.game.sdk.widget;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.sdk.ui.BaseActivity;
import com.game.sdk.util.Constant;
import com.game.sdk.util.ResourceUtil;

/**用户协议界面
 *
 */
public class AgreementWebView extends BaseActivity {
	private TextView mImgBack;
	private WebView mWebView;

	@Override
	public void onClick(View v) {
		// View ids are resolved by name at run time, so the click is matched against the id
		// ResourceUtil returns for img_agreement_back.
		if (v.getId() == ResourceUtil.getId(mContext, "img_agreement_back")) {
			finish();
		}
	}

	@Override
	protected void getExtraParams() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView("hj_activity_agreement");
	}

	@Override
	protected void findViewById() {
		// The layout's img_agreement_back view must be a TextView for this cast to succeed.
		mImgBack = (TextView) findViewById("img_agreement_back");
		mWebView = (WebView) findViewById("agreement_webview");
	}

	@Override
	protected void setListener() {
		mImgBack.setOnClickListener(this);
		// 协议内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void processLogic() {
		// Reads the URL current when the screen opens, so a later Constant.setServer call does not
		// change this page.
		mWebView.loadUrl(Constant.AGREEMENT);
	}

}
