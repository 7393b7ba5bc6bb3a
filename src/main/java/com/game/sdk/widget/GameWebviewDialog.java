package com.game.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.sdk.entity.Entrydata;
import com.game.sdk.entity.PayInfo;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.AndroidBug5497Workaround;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.URLUtil;
import com.game.sdk.util.WindowUtils;

import java.net.URLDecoder;

import org.apache.http.Header;

public class GameWebviewDialog extends BaseDialog {

	private WebView mWebView;
	private TextView mTxtClose;
	private String Url;
	/**
	 * Time in milliseconds of the last back press that did not exit; starting at 0 makes the first
	 * press always take the recording branch, since the current time minus 0 is far above 1000.
	 */
	private long exitTime = 0;
	private String code;
	/**
	 * Empty until the login callback succeeds; copied into the logout request and into the role
	 * and pay payloads.
	 */
	private String login_uid = "";
	private String login_token = "";

	public GameWebviewDialog(Context context, String url ) {
		super(context, true);
		// Kept here and loaded into the WebView in processLogic.
		this.Url = url ;
	}

	@Override
	protected void findViewById() {
		mWebView = (WebView) findViewById("game_webview");
		mTxtClose = (TextView) findViewById("txt_game_close");
			GameSDK.defaultSDK().setOnLogoutListener(new GameSDK.LogoutListener() {
				
				@Override
				public void onLogout() {
				}
			});
	}

	@Override
	protected void processLogic() {
		mWebView.loadUrl(Url);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 指定软键盘的模式
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Runs once per processLogic call; because toggleHideyBar flips bits with XOR, a second
		// call would bring the bars back.
		toggleHideyBar();
	}

	@SuppressLint("NewApi")
	public void toggleHideyBar() {

		// The UI options currently enabled are represented by a bitfield.
		// getSystemUiVisibility() gives us that bitfield.
		int uiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		// OR-ing in the sticky flag leaves the value unchanged only when that bit is already set;
		// the result only chooses which log line is written.
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.e("TAG", "Turning immersive mode mode off. ");
		} else {
			Log.e("TAG", "Turning immersive mode mode on.");
		}

		// Navigation bar hiding: Backwards compatible with ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// XOR flips the bit rather than setting it: if HIDE_NAVIGATION is already on, this
			// clears it.
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible with Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Sticky immersive mode: this flag doesn't do anything by itself, it
		// only augments the behavior of HIDE_NAVIGATION and FLAG_FULLSCREEN.
		// All three flags are being toggled together.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		this.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	/**
	 * Sets an absolute flag set instead of toggling, so repeated calls keep the bars hidden; below
	 * API 16 neither branch runs and nothing changes.
	 */
	public void onHide() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 19及以上的版本中，先收起状态栏和导航栏，再用View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY或
			// View.SYSTEM_UI_FLAG_IMMERSIVE来实现状态栏和导航栏的隐藏，并且在手指在屏幕慢慢划出，能够重新显示。
			// View.SYSTEM_UI_FLAG_IMMERSIVE区别仅在于手指在屏幕慢慢划出，不能重新显示
			this.getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_FULLSCREEN);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On API 16 to 18 only the status bar is hidden; the layout flags let content extend
			// under the navigation bar, but the navigation bar itself stays visible.
			this.getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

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
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("pay", url);
				// Each prefix is matched with startsWith, so query parameters after the link name
				// do not affect which branch runs.
				if (url.startsWith("xzsdkapi://login")) {
					// 登录后记下 uid 和 token, 注销、角色和支付链接都用它们
					GameSDK.defaultSDK().login(getContext(), new SDKCallback<LoginResponse>() {
						@Override
						public void onSuccess(int statusCode, LoginResponse data) {
							login_uid = data.getData().getUid();
							login_token = data.getData().getToken();
						}

						@Override
						public void onFailure() {
						}
					});
					// Returning true keeps the WebView from trying to load the custom-scheme link
					// itself.
					return true;
				} else if (url.startsWith("xzsdkapi://logout")) {
					try {
						// Any exception from building or posting the request is printed and
						// swallowed; the method still returns true.
						logout(login_uid,login_token);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else if (url.startsWith("xzsdkapi://role")) {
					try {
						String server_id = URLUtil.getValueByName(url,
								"server_id");
						// Names are URL-decoded while ids, level and time are passed as raw text;
						// for example role_name=Iron+Man becomes "Iron Man".
						String server_name = URLDecoder
								.decode(URLUtil.getValueByName(url,
										"server_name"));
						String role_id = URLUtil.getValueByName(url, "role_id");
						String role_name = URLDecoder.decode(URLUtil
								.getValueByName(url, "role_name"));
						String role_level = URLUtil.getValueByName(url,
								"role_level");
						String update_time = URLUtil.getValueByName(url,
								"update_time");
						Entrydata entrydata = new Entrydata();
						entrydata.setUid(login_uid);
						entrydata.setServer_id(server_id);
						entrydata.setServer_name(server_name);
						entrydata.setRole_id(role_id);
						entrydata.setRole_name(role_name);
						entrydata.setRole_level(role_level);
						entrydata.setUpdate_time(update_time);
						// There is no return in this branch, so control continues to the scheme
						// check below, which returns true for this non-http link.
						GameSDK.defaultSDK().enterdata(getContext(), entrydata);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (url.startsWith("xzsdkapi://pay")) {
					Log.e("URL", url);
					try {
						String server_id = URLUtil.getValueByName(url,
								"server_id");
						String role_id = URLUtil.getValueByName(url, "role_id");
						String role_name = URLDecoder.decode(URLUtil
								.getValueByName(url, "role_name"));
						String role_level = URLUtil.getValueByName(url,
								"role_level");
						String cp_order_num = URLUtil.getValueByName(url,
								"cp_order_num");
						// The fee is passed on as the string from the link, with no numeric
						// parsing here.
						String total_fee = URLUtil.getValueByName(url,
								"total_fee");
						String ext = URLUtil.getValueByName(url, "ext");
						String appstore_id = URLUtil.getValueByName(url,
								"appstore_id");
						Log.e("订单", login_uid + "" + server_id +"" +role_id + "" + role_name + ""+ cp_order_num + "" + role_level 
								+ "" + cp_order_num + "金额：" + total_fee +ext);
						PayInfo mpayInfo = new PayInfo();
						mpayInfo.setUid(login_uid);
						mpayInfo.setServer_id(server_id);
						mpayInfo.setRole_id(role_id);
						mpayInfo.setRole_name(role_name);
						mpayInfo.setRole_level(role_level);
						mpayInfo.setTotal_fee(total_fee);
						mpayInfo.setExt(ext);
						mpayInfo.setCp_order_num(cp_order_num);
						mpayInfo.setAppstore_id(appstore_id);
						 GameSDK.defaultSDK().pay(getContext(), mpayInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Any URL starting with "http" matches the first test, https included, and is
				// loaded in this same WebView; both branches return true, so the WebView never
				// performs a navigation on its own.
				if (url.startsWith("http") || url.startsWith("https")) {
					mWebView.loadUrl(url);
					return true;
				} else {
					return true;
				}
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
	protected void loadLayout() {
		setContentView("hj_webview_game");
		AndroidBug5497Workaround.assistActivity(this);
	}


	@Override
	public void onClick(View v) {}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within one second exits the process
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Worked example: with exitTime 0, a press at 5000 ms stores 5000; a press at 5600 ms
			// gives 600, not above 1000, so the process exits; a press at 6200 ms instead gives
			// 1200 and just records the new time.
			if ((System.currentTimeMillis() - exitTime) > 1000) {

				exitTime = System.currentTimeMillis();
			} else {

				System.exit(0);
			}
			// Every back key-down is consumed, so back never reaches the base dialog; other keys
			// and back key-up events go to super.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends uid and token as form parameters to Constant.LOGOUT, shows a progress dialog while the
	 * request runs, and parses the reply as a BindPhoneNumberResponse.
	 */
	private void logout(String uid, String token) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		JHttpClient.post(
				getContext(),
				Constant.LOGOUT,
				params,
				BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(
						new DefaultHttpProgress(getContext(), "正在注销...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BindPhoneNumberResponse response) {
						L.e("msg", response.getMsg());
						L.e("state", response.getState());
						// State "1" is the success case: the SDK logout listener is notified if
						// set, the float menu and popup window are hidden and the dialog is
						// dismissed; any other state shows the server message as a toast. Both
						// paths pass state and message to the page's loginRespond function as two
						// quoted string arguments.
						if (response.getState().equals("1")) {
							if (null != GameSDK.listener) {
								GameSDK.listener.onLogout();
							}
							FloatMenuManager.getInstance().hideFloatMenu();
							WindowUtils.hidePopupWindow();
							dismiss();
							mWebView.loadUrl("javascript:loginRespond('"
									+ response.getState() + "'" + "," + "'"
									+ response.getMsg() + "'" + ")");
						} else {
							CommonUtil.showMessage(getContext(),
									response.getMsg());
							mWebView.loadUrl("javascript:loginRespond('"
									+ response.getState() + "'" + "," + "'"
									+ response.getMsg() + "'" + ")");
						}
					}
				});
		L.e("切换账号","-------");
	}
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the dialog; it dismisses the dialog when a message's what is 0x01 and ignores all others.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x01) {
				dismiss();
			}
		}


	};
}
