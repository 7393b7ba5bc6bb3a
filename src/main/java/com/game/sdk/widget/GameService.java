/*
 * A dialog hosting a WebView that posts the request parameters as a UTF-8 body to
 * Constant.CUSTOMER_SERVICE. Links stay inside the same WebView, the back key steps through web
 * history before closing, and the close text dismisses the dialog.
 */
package com.game.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.util.AndroidBug5497Workaround;
import com.game.sdk.util.Constant;

import org.apache.http.util.EncodingUtils;

/**
 * 游戏客服界面;
 * 
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class GameService extends BaseDialog {
	

	/**
	 * Read only in processLogic, so it must be non-null by then.
	 */
	private RequestParams mParams;
	private WebView mWebView;
	private TextView mTxtClose;

	public GameService(Context context, RequestParams params) {
		super(context, true);
		mParams = params;
	}

	@Override
	protected void findViewById() {
		mWebView = (WebView) findViewById("jq_yibaopay_webview");
		mTxtClose = (TextView) findViewById("txt_pay_close");
	}

	@Override
	protected void processLogic() {
		// The trimmed parameter string becomes the raw POST body.
		String param = mParams.getParamString().trim();
		mWebView.postUrl(Constant.CUSTOMER_SERVICE, EncodingUtils.getBytes(param, "UTF-8"));
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Resize mode lets the keyboard shrink the dialog instead of covering form fields, and the
		// keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
	}

	@Override
	protected void setListener() {
		mTxtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			// 在当前WebView中打开链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading here and returning true keeps every link inside this WebView rather than
				// handing it to another app.
				mWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void loadLayout() {
		setContentView("hj_pay_dialog");
		/**
		 *软键盘处理bug，
		 */
		AndroidBug5497Workaround.assistActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first; only on the first page does the default back
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mWebView.canGoBack()) {
			// 返回网页上一页
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
