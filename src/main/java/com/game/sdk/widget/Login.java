/*
 * Shows a login dialog that prefills a remembered account, posts the credentials with an MD5
 * signature to the login endpoint, and reports the result through an SDKCallback. BaseDialog hooks
 * build it: loadLayout, findViewById, processLogic (which loads GameParams and prefills the
 * fields) and setListener. The field `password` holds what is actually sent, because the visible
 * password box may only show a mask; typing, choosing an account from the drop-down and the
 * prefill all write it. On success the server's auth and phone flags go to preferences, the
 * account is saved under the package-name prefix, and the dialog closes.
 */
package com.game.sdk.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.GameParams;
import com.game.sdk.entity.LoginBean;
import com.loopj.android.http.PersistentCookieStore;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.ui.FindPasswordActivity;
import com.game.sdk.util.ACache;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class Login extends BaseDialog {

	/**
	 * Gets onSuccess(200, response) or onFailure from the login request, and is handed on to the
	 * Register and MobileLogin dialogs when the user switches to them.
	 */
	private SDKCallback<LoginResponse> mCallback;
	private LoginBean bean;
	private String title;
	private String username;
	private String url;
	private String bulletintitle;
	private String bulletinurl;
	/**
	 * The password that login submits; it can differ from the text in mEtPassword when that box
	 * shows the mask.
	 */
	private String password;
	private String bulletinext;
	/**
	 * Prefix of package_name before the first underscore, used as the key when the account is
	 * saved.
	 */
	private String filename;

	private GameParams mGameParams;

	private EditText mEtUserName;
	private EditText mEtPassword;

	/**
	 * When true, the show listener submits login as soon as the dialog appears, using whatever was
	 * prefilled.
	 */
	private boolean mIsAutoLogin;
	private Button mBtnLogin;
	private TextView mTxtRegister;
	private ImageView mImgLoginMore;
	private TextView mTxtForgetPwd;
	private TextView mMobileLogin;
	private RelativeLayout mRlayoutUserName;

	/**
	 * Must be set before processLogic runs to take effect; when null, the stored last account for
	 * this game prefix is used instead.
	 */
	private Account mLastLoginAccount;
	private ACache aCache = ACache.get(getContext());

	/**
	 * Non-null once registered in onStart.
	 */
	private ModifyPasswordReceiver modifyPasswordReceiver;

	public Login(Context context) {
		super(context, 0.9F);
	}

	public void setCallback(SDKCallback<LoginResponse> callback) {
		this.mCallback = callback;
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		this.mIsAutoLogin = isAutoLogin;
	}

	
	@Override
	public void onClick(View v) {
		// Ids are looked up by resource name at runtime; a click on any other view, such as the
		// password box, matches no branch and does nothing.
		int id = v.getId();
		if (id == ResourceUtil.getId(getContext(), "btn_login_login")) {
			login();
		} else if (id == ResourceUtil.getId(getContext(), "txt_register")) {
			accessRegister();
		} else if (id == ResourceUtil.getId(getContext(), "img_login_more")) {
			multiAccountShow();
		} else if (id == ResourceUtil.getId(getContext(), "txt_login_forget_password")) {
			accessForgetPassword();
		} else if (id == ResourceUtil.getId(getContext(),
				"txt_login_phone")) {
			mobileLogin();
		}
	}

	private void mobileLogin() {
		// Closes this dialog before opening the phone login so only one is on screen, and passes
		// the callback so the caller still gets the result.
		dismiss();
		MobileLogin mobileLogin = new MobileLogin(getContext());

		mobileLogin.setCallback(mCallback);
		mobileLogin.show();
	}

	private void multiAccountShow() {
		// The arrow shows the open state while the popup is up; the dismiss listener below
		// restores it.
		mImgLoginMore
				.setImageResource(ResourceUtil.getDrawableId(getContext(), "cs_login_moreup"));

		final MultiAccountPopupWindow mapWindow = new MultiAccountPopupWindow(
				getContext(), mRlayoutUserName.getWidth());
		mapWindow
				.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {

					@Override
					public void onItemClick(Account account) {
						if (account != null) {
							mEtUserName.setText(account.getUserName());
							// The mask is set first because the text watcher copies it into
							// `password`; the real password is assigned afterwards so it wins.
							mEtPassword.setText("*******");
							password = account.getPassword();
						}
					}
				});

		mapWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(
						getContext(), "cs_login_moredown"));
			}
		});
		mapWindow.showAsDropDown(mRlayoutUserName);
	}

	public void setLastLoginAccount(Account account) {
		this.mLastLoginAccount = account;
	}

	/*
	 * 忘记密码
	 */
	private void accessForgetPassword() {
		Intent intent = new Intent(getContext(), FindPasswordActivity.class);
		// Prefills the recovery screen with the username currently typed.
		intent.putExtra("userName", mEtUserName.getText().toString().trim());
		// Needed because getContext() may not be an Activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	// 实现注册
	private void accessRegister() {
		dismiss();
		Register reg = new Register(getContext());
		reg.setCallback(mCallback);
		reg.show();
	}

	@SuppressWarnings("deprecation")
	private void login(final Context context, final String username,
					   final String password) {
		try {
			// mGameParams comes from processLogic; an exception thrown while the request is built
			// or sent is caught below and shown as a message.
			final String package_name = mGameParams.getPackage_name();
			RequestParams params = new RequestParams();

			params.put("username", username);
			params.put("password", password);

			String timeStr = System.currentTimeMillis() + "";
			// Keeps the first 10 digits of the millisecond clock, i.e. Unix seconds: 1700000000123
			// becomes "1700000000".
			timeStr = timeStr.substring(0, 10);
			
			String package_version = mGameParams.getPackage_version();
			String keyString = mGameParams.getKey();
			String game_id = mGameParams.getGameId();
			
			params.put("package_name", package_name);
			params.put("package_version", package_version);
			params.put("game_id", game_id);
			params.put("time", timeStr);


			// The same six values as the request body, without the sign itself, form the signed
			// input.
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

			pairs.add(new BasicNameValuePair("username", username));
			pairs.add(new BasicNameValuePair("password", password));
			pairs.add(new BasicNameValuePair("package_name", package_name));
			pairs.add(new BasicNameValuePair("package_version", package_version));
			pairs.add(new BasicNameValuePair("game_id", game_id));
			pairs.add(new BasicNameValuePair("time", timeStr));
			
			String sign = HashMapUtil.sort(pairs);
			// The game key is prepended to the string HashMapUtil builds from the pairs, and the
			// MD5 of that is sent as "sign".
			String md5Sign = MD5.getMD5(keyString+sign);

			params.put("sign", md5Sign);

			JHttpClient
					.post(getContext(), Constant.LOGIN,
							params,
							LoginResponse.class,
							new ProgressDataCallback<LoginResponse>(
									new DefaultHttpProgress(context, "正在登录...")) {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
													  LoginResponse loginResponse) {

									String state = loginResponse.getState();
									// Only state "1" counts as success; any other state calls
									// onFailure and shows the server's message.
									if (state.equals("1")) {

										// auth
										String auth = loginResponse.getData()
												.getAuth();
										// Only the exact string "true" stores true; any other
										// value stores false. The phone flag below follows the
										// same rule.
										if (auth.equals("true")) {
											SharedPreferenceUtil.savePreference(
													getContext(), "auth",
													true);
										} else {
											SharedPreferenceUtil.savePreference(
													getContext(), "auth",
													false);
										}

										// phone//
										String phone = loginResponse.getData()
												.getPhone();
										if (phone.equals("true")) {
											SharedPreferenceUtil.savePreference(
													getContext(), "phone",
													true);
										} else {
											SharedPreferenceUtil.savePreference(
													getContext(), "phone",
													false);
										}

										if (mCallback != null) {
											mCallback.onSuccess(200,
													loginResponse);
										}
										// For a package name such as "abc_def" the file key
										// becomes "abc"; a name without an underscore is used
										// whole.
										String[] game_names = package_name.split("_");
										if (game_names != null) {
											filename = game_names[0];
										}
										// The account is saved after the callback has run, and the
										// dialog closes last.
										CommonUtil.saveLoginAccount(context,
												username, password, filename);
										dismiss();
									} else {
										if (mCallback != null) {
											mCallback.onFailure();
										}
										CommonUtil.showMessage(getContext(),
												loginResponse.getMsg());
									}

								}

							});
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showMessage(context, "数据解析失败");
		}
		// Runs after the request is sent or the exception handled.
		L.e("login", "-------");

	}

	//cookie
	private String getCookieText() {
		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
				getContext());
		List<Cookie> temCookies = persistentCookieStore.getCookies();
		L.d("", "cookies.size() = " + temCookies.size());
		Util.setCookies(temCookies);
		for (Cookie temCookie : temCookies) {
			Log.d("", temCookie.getName());
		}

		StringBuffer mStringBuffer = new StringBuffer();
		for (int i = 0; i < temCookies.size(); i++) {
			Cookie temCookie = temCookies.get(i);
			String name = temCookie.getName();
			String value = temCookie.getValue();
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				mStringBuffer.append(name + "=");
				mStringBuffer.append(value + ";");
			}
		}
		return mStringBuffer.toString();
	}

	// 显示悬浮菜单
	private void floatMenuManager() {
		FloatMenuManager.getInstance();
	}

	private void login() {
		// Only the username is read from the box; the password comes from the field kept in sync
		// by the watcher and account selection.
		String userName = mEtUserName.getText().toString().trim();
		login(getContext(), userName, password);
	}

	@Override
	protected void findViewById() {
		mEtUserName = (EditText) findViewById("et_login_username");
		mEtPassword = (EditText) findViewById("et_login_password");
		mBtnLogin = (Button) findViewById("btn_login_login");
		mTxtForgetPwd = (TextView) findViewById("txt_login_forget_password");
		mTxtRegister = (TextView) findViewById("txt_register");
		mImgLoginMore = (ImageView) findViewById("img_login_more");
		mMobileLogin = (TextView) findViewById("txt_login_phone");
		mRlayoutUserName = (RelativeLayout) findViewById("login_rlayout_username");
	}

	@Override
	protected void processLogic() {
		// Assumes the application object is a GameApplication; the cast fails otherwise.
		GameApplication application = (GameApplication) getContext()
				.getApplicationContext();

		// 获取参数
		mGameParams = application.getGameParams();
		// Runs after findViewById, since it writes into the EditTexts.
		initAccount(mLastLoginAccount);
	}

	private void initAccount(Account account) {
		String userName = null;
		// Given an account, it fills both fields; for null it looks up the last stored account for
		// the package prefix and recurses at most once, only if that account has a non-empty
		// password.
		if (account != null) {
			userName = account.getUserName();
			password = account.getPassword();
			mEtUserName.setText(userName);
			mEtPassword.setText("*******");
		} else {
			String packageName = mGameParams.getPackage_name();
			String[] game_names = packageName.split("_");
			if (game_names != null) {
				Account loginAccount = CommonUtil
						.getLastLoginAccount(game_names[0]);
				if (loginAccount != null
						&& !TextUtils.isEmpty(loginAccount.getPassword())) {
					initAccount(loginAccount);
				}
			}
		}
	}

	@Override
	protected void setListener() {
		mBtnLogin.setOnClickListener(this);
		mTxtRegister.setOnClickListener(this);
		mImgLoginMore.setOnClickListener(this);
		mTxtForgetPwd.setOnClickListener(this);
		mMobileLogin.setOnClickListener(this);

		// Registers the dialog as click listener, but onClick has no branch for this id.
		mEtPassword.setOnClickListener(this);
		
		// Every change to the box, including setText calls made by this class, is copied into
		// `password`.
		mEtPassword.addTextChangedListener(new TextWatcher() {
						
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
						
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
						
			@Override
			public void afterTextChanged(Editable s) {
				// After a mask is set by initAccount, this leaves `password` equal to the mask
				// text.
				password = s.toString();
			}
		});
		// Auto login waits for the show event so the progress dialog and views are ready.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (mIsAutoLogin) {
					login();
				}
			}
		});
	}

	@Override
	protected void loadLayout() {
		// Layout is resolved by name, like the view ids.
		setContentView("hj_login");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is active only between onStart and onStop.
		registerModifyPasswordReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterModifyPasswordReceiver();
	}

	private void registerModifyPasswordReceiver() {
		// The null check stops a second registration while the receiver already exists.
		if (modifyPasswordReceiver == null) {
			modifyPasswordReceiver = new ModifyPasswordReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.game.sdk.modifypasswordreceiver");
			getContext().registerReceiver(modifyPasswordReceiver, filter);
		}
	}

	private void unregisterModifyPasswordReceiver() {
		if (modifyPasswordReceiver != null) {
			getContext().unregisterReceiver(modifyPasswordReceiver);
		}
	}

	class ModifyPasswordReceiver extends BroadcastReceiver {
	  
		public static final String TAG = "BindPhoneReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"com.game.sdk.modifypasswordreceiver")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String username = bundle.getString("userName");
					String password = bundle.getString("password");
					// The password is filled in only when the broadcast names the username
					// currently in the box; the watcher then copies it into `password`.
					if (mEtUserName.getText().toString().trim()
							.equals(username)) {
						mEtPassword.setText(password);
					}
				}
			}
		}
	}
}
