/*
 * Shows the game SDK's username/password login dialog and sends one signed login request. On setup
 * it fills the fields from a given or saved account and keeps the password to send in a field
 * apart from the masked text box. It posts the request when the login button is pressed, or when
 * the dialog is shown if auto-login is set. On success it stores the auth and phone flags, saves
 * the account under the package-name prefix and passes the response to the shared callback. Other
 * buttons close this dialog and open sibling dialogs that get the same callback, and while the
 * dialog is started a broadcast receiver copies in passwords changed elsewhere.
 */
package com.game.sdk.widget.newpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import com.game.sdk.util.ACache;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.Util;
import com.game.sdk.widget.BaseDialog;
import com.game.sdk.widget.FloatMenuManager;
import com.game.sdk.widget.MultiAccountPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class NewLoginDialog extends BaseDialog {

	private ACache aCache;
	private EditText mEtUserName;
	private EditText mEtPassword;
	private Button mBtnLogin;
	private TextView mTxtForgetPwd;
	private TextView mTxtRegister;
	private ImageView mImgLoginMore;
	private TextView mMobileLogin;
	private RelativeLayout mRlayoutUserName;
	private GameParams mGameParams;
	private Account mLastLoginAccount;

	private SDKCallback<LoginResponse> mCallback;
	private boolean mIsAutoLogin;
	private ConstraintLayout loginLayout;
	/**
	 * The password actually sent on login, which can differ from the visible text: a stored
	 * account shows seven asterisks in the box while this holds the real value, and any later edit
	 * of the box overwrites it through the text watcher.
	 */
	private String password; // 记录所保存的密码
	private String username;
	/**
	 * Part of the package name before the first underscore, used as the key under which the
	 * logged-in account is saved.
	 */
	private String filename;
	private TextView accountRegister;
	private ModifyPasswordReceiver modifyPasswordReceiver;
	private LoginBean bean;
	private String bulletinext;
	private String bulletintitle;
	private String bulletinurl;
	private String title;
	private String url;

	public NewLoginDialog(Context context) {
		super(context, 0.9F);
		aCache = ACache.get(getContext());
	}

	public void setCallback(SDKCallback<LoginResponse> mCallback) {
		this.mCallback = mCallback;
	}

	public void setIsAutoLogin(boolean autoLogin) {
		this.mIsAutoLogin = autoLogin;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_login_login")) {
			login();
		} else if (v.getId() == ResourceUtil
				.getId(getContext(), "txt_register")) {
			accessRegister();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"img_login_more")) {
			multiAccountShow();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"txt_login_forget_password")) {
			accessForgetPassword();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"txt_login_phone")) {
			mobileLogin();
		}else if (v.getId() == ResourceUtil.getId(getContext(),"tv_login_account_register")){
			// Each navigation branch dismisses this dialog before showing the next one and hands
			// over mCallback, so the final login result reaches the same caller.
			dismiss();
			NewAccountRegisterDialog newAccountRegisterDialog = new NewAccountRegisterDialog(getContext());
			newAccountRegisterDialog.setCallback(mCallback);
			newAccountRegisterDialog.show();
		}
	}

	private void mobileLogin() {
		dismiss();
		NewMobileLoginDialog newMobileLoginDialog = new NewMobileLoginDialog(
				getContext());
		newMobileLoginDialog.setCallback(mCallback);
		newMobileLoginDialog.show();
	}

	private void multiAccountShow() {
		// The arrow icon flips to "up" while the popup is open and back to "down" in the dismiss
		// listener; the popup width follows the login layout's current width.
		mImgLoginMore.setImageResource(ResourceUtil.getDrawableId(getContext(),
				"cs_up"));
		MultiAccountPopupWindow multiAccountPopupWindow = new MultiAccountPopupWindow(
				getContext(), loginLayout.getWidth());
		multiAccountPopupWindow
				.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {
					@Override
					public void onItemClick(final Account account) {
						// A null selection leaves both fields unchanged.
						if (account != null) {
							mEtUserName.setText(account.getUserName());
							mEtPassword.setText("*******");
							// Assigned after setText because setting the mask fires the password
							// watcher, which would otherwise leave password holding the seven
							// asterisks.
							password = account.getPassword();
						}
					}
				});
		multiAccountPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mImgLoginMore.setImageResource(ResourceUtil
								.getDrawableId(getContext(), "cs_down"));
					}
				});
		multiAccountPopupWindow.showAsDropDown(mEtUserName);
	}

	public void setLastLoginAccount(Account lastLoginAccount) {
		this.mLastLoginAccount = lastLoginAccount;
	}

	private void accessForgetPassword() {
		dismiss();
		NewFindPasswordDialog newFindPwdDialog = new NewFindPasswordDialog(getContext());
		newFindPwdDialog.setCallback(mCallback);
		newFindPwdDialog.show();
	}

	private void accessRegister() {
		dismiss();
		NewRegisterDialog newRegisterDialog = new NewRegisterDialog(getContext());
		newRegisterDialog.setCallback(mCallback);
		newRegisterDialog.show();
	}

	private void login(final Context context, final String userName,
			final String pwd) {
		try {
			final String package_name = mGameParams.getPackage_name();
			RequestParams requestParams = new RequestParams();
			requestParams.put("username", userName);
			requestParams.put("password", pwd);
			// Takes the first 10 digits of the millisecond clock, i.e. whole seconds; for example
			// 1234567890123 becomes "1234567890".
			String time = System.currentTimeMillis() + "";
			time = time.substring(0, 10);

			String package_version = mGameParams.getPackage_version();
			String key = mGameParams.getKey();
			String game_id = mGameParams.getGameId();

			requestParams.put("package_name", package_name);
			requestParams.put("package_version", package_version);
			requestParams.put("game_id", game_id);
			requestParams.put("time", time);

			// Repeats the six request values as name/value pairs so the signature covers exactly
			// what is sent; sign itself is not part of the signed set.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", pwd));
			params.add(new BasicNameValuePair("package_name", package_name));
			params.add(new BasicNameValuePair("package_version",
					package_version));
			params.add(new BasicNameValuePair("game_id", game_id));
			params.add(new BasicNameValuePair("time", time));
			// The sign is the MD5 of the game key followed by the string HashMapUtil.sort builds
			// from those six pairs.
			requestParams.put("sign", MD5.getMD5(key + HashMapUtil.sort(params)));

			// Posts to the login endpoint with a "logging in" progress indicator; only onSuccess
			// is handled here, and a state other than "1" is treated as a failed login.
			JHttpClient.post(getContext(), Constant.LOGIN,
					requestParams, LoginResponse.class,
					new ProgressDataCallback<LoginResponse>(
							new DefaultHttpProgress(context, "正在登录...")) {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								LoginResponse response) {
							// State "1" means the server accepted the credentials; the auth and
							// phone fields are the strings "true" or otherwise, stored as boolean
							// preferences.
							if (response.getState().equals("1")) {
								if(response.getData().getAuth().equals("true")){
									SharedPreferenceUtil.savePreference(NewLoginDialog.this.getContext(),"auth",true);
								}else {
									SharedPreferenceUtil.savePreference(NewLoginDialog.this.getContext(),"auth",false);
								}
								if(response.getData().getPhone().equals("true")){
									SharedPreferenceUtil.savePreference(NewLoginDialog.this.getContext(),"phone",true);
								}else {
									SharedPreferenceUtil.savePreference(NewLoginDialog.this.getContext(),"phone",false);
								}

								// The callback is told of success before the account is saved and
								// the dialog closed.
								if (mCallback != null) {
									//登录
									mCallback.onSuccess(200, response);
								}
								// For example "abc_demo" gives "abc"; a name with no underscore is
								// used whole.
								String[] split = package_name.split("_");
								if (split != null){
									filename = split[0];
								}
								CommonUtil.saveLoginAccount(context, userName, pwd,filename);
								NewLoginDialog.this.dismiss();
							} else {
								if (mCallback != null) {
									mCallback.onFailure();
								}
								CommonUtil.showMessage(NewLoginDialog.this.getContext(),response.getMsg());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showMessage(context, "数据解析失败");
		}

		L.e("login", "-------");
	}

	/**
	 * Reads the persisted cookies, hands them to Util.setCookies, logs each one and returns the
	 * "name=value;" pairs joined in list order, skipping any with an empty name or value; cookies
	 * a=1 and b="" give "a=1;".
	 */
	private String getCookieText() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(
				getContext());
		List<Cookie> cookies = cookieStore.getCookies();

		L.d("", "cookies.size() = " + cookies.size());
		Util.setCookies(cookies);
		for (Cookie cookie : cookies) {
			Log.d("", cookie.getName() + " = " + cookie.getValue());
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		Log.e("cookie", sb.toString());
		return sb.toString();
	}

	private void floatMenuManager() {// 悬浮窗按钮
		FloatMenuManager.getInstance();
	}

	private void login() {
		// Only the user name is trimmed; the password is taken from the password field as stored,
		// not from the box.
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
		loginLayout = (ConstraintLayout) findViewById("cl_login");
		accountRegister = (TextView) findViewById("tv_login_account_register");
	}

	@Override
	protected void processLogic() {
		mGameParams = ((GameApplication) getContext().getApplicationContext())
				.getGameParams();
		initAccount(mLastLoginAccount);
	}

	/**
	 * An account passed in wins; otherwise the last account saved under the package-name prefix is
	 * loaded, and only if it has a non-empty password is it applied by calling this method again
	 * with a non-null account, so the recursion goes at most one level deep.
	 */
	private void initAccount(Account lastLoginAccount) {
		if (lastLoginAccount != null) {
			String userName = lastLoginAccount.getUserName();
			password = lastLoginAccount.getPassword();
			mEtUserName.setText(userName);
			mEtPassword.setText("*******");
		} else {
			String[] split = mGameParams.getPackage_name().split("_");
			if (split != null){
				lastLoginAccount = CommonUtil.getLastLoginAccount(split[0]);
				if (lastLoginAccount != null
						&& !TextUtils.isEmpty(lastLoginAccount.getPassword())) {

					initAccount(lastLoginAccount);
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
		mEtPassword.setOnClickListener(this);
		accountRegister.setOnClickListener(this);

		mEtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable str) {
				password = str.toString();
			}
		});
		// Auto-login starts only once the dialog is visible, so the login progress shows over it.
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
		setContentView("hj_new_login");
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerModifyPasswordReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterModifyPasswordReceiver();
	}

	private void registerModifyPasswordReceiver() {
		if(modifyPasswordReceiver == null){
			modifyPasswordReceiver = new ModifyPasswordReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.game.sdk.modifypasswordreceiver");
			getContext().registerReceiver(modifyPasswordReceiver, filter);
		}
	}

	private void unregisterModifyPasswordReceiver() {
		if(modifyPasswordReceiver != null){
			getContext().unregisterReceiver(modifyPasswordReceiver);
			modifyPasswordReceiver = null;
		}
	}

	/**
	 * Updates the password box only when the broadcast's user name equals the trimmed name shown;
	 * the setText fires the password watcher, so the password field takes the new value too.
	 */
	class ModifyPasswordReceiver extends BroadcastReceiver {
		public static final String TAG = "BindPhoneReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			if (intent.getAction().equals("com.game.sdk.modifypasswordreceiver")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String userName = bundle.getString("userName");
					String pwd = bundle.getString("password");
					if(mEtUserName.getText().toString().trim().equals(userName)){
						mEtPassword.setText(pwd);
					}
				}
			}
		}

	}
}
