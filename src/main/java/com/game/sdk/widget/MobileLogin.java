/*
 * Shows a dialog that signs a user in with a phone number, a password and an SMS verification
 * code. Tapping the code button posts a signed request, and once the platform answers with state
 * "1" it runs a 60-second countdown that locks the button. Tapping login checks the agreement box
 * and the code, then posts a signed login request. A successful LoginResponse goes to the
 * registered SDKCallback, the account is saved and the dialog closes. Both requests read
 * mGameParams, which processLogic loads from the application, and each builds its sign from the
 * same pairs it sends.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.GameParams;
import com.loopj.android.http.PersistentCookieStore;
import com.game.sdk.http.httplibrary.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.ACache;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.DeviceManager;
import com.game.sdk.util.DevicesUtil;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.Security;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class MobileLogin extends BaseDialog {

	private EditText mEtphoneNumber, mEtValidate, mEtpassword;
	private TextView mAgreement, mLogin;
	private Button mBtnLogin, mBtnValidateCode;
	private CheckBox mCbxJQProtocol;
	private String device_imei;
	private String passwords;
	/**
	 * Mirrors the agreement checkbox, which findViewById also sets checked; mobileLogin refuses to
	 * go on while this is false.
	 */
	private boolean mProtocolChecked = true;
	private ACache aCache;
	private boolean mIsAutoLogin;
	private SDKCallback<LoginResponse> mCallback;
	private GameParams mGameParams;
	private String filename;
	private Account mLastLoginAccount;

	/**
	 * Counts down 60000 ms in 1000 ms steps, so the code button stays locked for 60 seconds with
	 * one label update per second.
	 */
	final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000,
			1000);
	private String password;
	private String etcode;

	public MobileLogin(Context context) {
		super(context, 0.9f);
		aCache = ACache.get(getContext());
	}

	public void setCallback(SDKCallback<LoginResponse> callback) {
		mCallback = callback;
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		mIsAutoLogin = isAutoLogin;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_login_phone")) {
			mobileLogin();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "txt_login_forget_code")) {
			getValidateCode();
		} else if(v.getId() == ResourceUtil.getId(getContext(), "img_back")){
			acLogin();
		}else if(v.getId() == ResourceUtil.getId(getContext(), "txt_login_register")){
			Intent mIntent = new Intent();
			mIntent.setClass(getContext(), AgreementWebView.class);
			getContext().startActivity(mIntent);
		}else if(v.getId() == ResourceUtil.getId(getContext(), "cbx_register")){
			
			// Flips the flag and sets the box to the same state explicitly, so the flag that
			// mobileLogin checks and the visible box end up agreeing.
			if(mProtocolChecked){
				mProtocolChecked = false;
				mCbxJQProtocol.setChecked(false);
				L.e("cb", "false");
			}
			else if(!mProtocolChecked){
				mProtocolChecked = true;
				mCbxJQProtocol.setChecked(true);
				L.e("cb", "true");
			}
		}
	}

	private void acLogin() { // 账号登录页面
		// Closes this dialog and opens the account-login dialog with the same callback, so a login
		// there still reports to whoever set it here.
		dismiss();
		Login ac_login = new Login(getContext());
		ac_login.setCallback(mCallback);
		ac_login.show();

	}

	private void getValidateCode() {

		// The phone number is not checked here, so an empty field is sent as it is, with type
		// "reg".
		String phonenumber = mEtphoneNumber.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("phone", phonenumber);
		params.put("type", "reg");
		// Keeps the first ten digits of the millisecond clock, which gives whole seconds:
		// "1234567890123" becomes "1234567890".
		String time = System.currentTimeMillis() + "";
		time = time.substring(0, 10);
		String appkey = mGameParams.getKey();
		String gameId = mGameParams.getGameId();
		params.put("game_id", gameId);
		params.put("time", time);

		// The sign is MD5 of the app key followed by these pairs as HashMapUtil.sort arranges
		// them, so this list must hold exactly the pairs put into params above; a parameter added
		// to only one side makes the sign cover different data from what is sent.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("phone", phonenumber));
		list.add(new BasicNameValuePair("type", "reg"));
		list.add(new BasicNameValuePair("game_id", gameId));
		list.add(new BasicNameValuePair("time", time));
		String sign = MD5.getMD5(appkey + HashMapUtil.sort(list));
		params.put("sign", sign);
		JHttpClient.post(getContext(), Constant.PHONE_LOGINCODE, params,
				BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(
						new DefaultHttpProgress(getContext(), "正在下发验证码...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BindPhoneNumberResponse response) {
						String state = response.getState();
						// Only state "1" starts the countdown; any other state shows the server's
						// message and leaves the button usable.
						if (state.equals("1")) {
							myCountDownTimer.start();
						} else {
							CommonUtil.showMessage(getContext(),
									response.getMsg());
						}
					}
				});
		L.e("code", "--------");
	}

	private void mobileLogin() {
		try {
			final String package_name = mGameParams.getPackage_name();
			final String code = mEtValidate.getText().toString().trim();
			// Checks run in order, agreement first and then code; the phone number and password
			// are sent without being checked here.
			if (!mProtocolChecked) {
				CommonUtil.showMessage(getContext(), "请选择用户协议");
				return;
			}
			if (TextUtils.isEmpty(code)) {
				CommonUtil.showMessage(getContext(), "请输入验证码");
				return;
			}
			final String phonenumber = mEtphoneNumber.getText().toString()
					.trim();
			final String phonepassword = mEtpassword.getText().toString()
					.trim();

			device_imei = CommonUtil.getMobileIMIE(getContext());
			RequestParams params = new RequestParams();
			params.put("username", phonenumber);
			params.put("password", phonepassword);
			params.put("verity", code);

			String time = System.currentTimeMillis() + "";
			time = time.substring(0, 10);
			String imei = DeviceManager.getInstance().getImei(getContext());
			String phoneModel = DevicesUtil.getPhoneModel();
			String sysVersion = DevicesUtil.getSysVersion();
			String puid = DevicesUtil.getPUID();
			String gameVersion = mGameParams.getPackage_version();
			String appkey = mGameParams.getKey();
			String gameId = mGameParams.getGameId();
			// reg_type and device_type are fixed at "2" and sdk_version at "1.2"; each of these
			// also appears in the signing list below.
			params.put("reg_type", "2");
			params.put("device_type", "2");
			params.put("device_id", imei);
			params.put("device_name", phoneModel);
			params.put("device_version", sysVersion);
			params.put("uuid", puid);
			params.put("channel_id", mGameParams.getReferer());
			params.put("package_name", package_name);
			params.put("package_version", gameVersion);
			params.put("sdk_version", "1.2");
			params.put("game_id", gameId);
			params.put("time", time);

			// Repeats every entry put into params, in the same order, so the sign covers the whole
			// request; change both together when adding or removing fields.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("username", phonenumber));
			list.add(new BasicNameValuePair("password", phonepassword));
			list.add(new BasicNameValuePair("verity", code));

			list.add(new BasicNameValuePair("reg_type", "2"));
			list.add(new BasicNameValuePair("device_type", "2"));
			list.add(new BasicNameValuePair("device_id", imei));
			list.add(new BasicNameValuePair("device_name", phoneModel));
			list.add(new BasicNameValuePair("device_version", sysVersion));
			list.add(new BasicNameValuePair("uuid", puid));
			list.add(new BasicNameValuePair("channel_id", mGameParams.getReferer()));
			list.add(new BasicNameValuePair("package_name", package_name));
			list.add(new BasicNameValuePair("package_version", gameVersion));
			list.add(new BasicNameValuePair("sdk_version", "1.2"));
			list.add(new BasicNameValuePair("game_id", gameId));
			list.add(new BasicNameValuePair("time", time));
			String sign = MD5
					.getMD5(appkey + HashMapUtil.sort(list));
			params.put("sign", sign);

			JHttpClient.post(getContext(), Constant.PHONE_LOGIN, params,
					LoginResponse.class,
					new ProgressDataCallback<LoginResponse>(
							new DefaultHttpProgress(getContext(), "正在登录...")) {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, LoginResponse response) {
							String state = response.getState();
							if (state.equals("1")) {
								// On state "1" the "phone" preference is set, the callback gets
								// status 200 with the response, and the account is saved before
								// the dialog closes.
								SharedPreferenceUtil.savePreference(getContext(), "phone", true);
								if(mCallback != null){
									mCallback.onSuccess(200, response);
								}
								// The save file name is the package name up to its first
								// underscore: "demo_game" gives "demo", and a name with no
								// underscore is used whole.
								String[] split = package_name.split("_");
								if (split != null) {
									filename = split[0];
								}
								CommonUtil.saveLoginAccount(getContext(), phonenumber, phonepassword, filename);
								dismiss();
							} else {
								CommonUtil.showMessage(getContext(),response.getMsg());
							}
						}
					});
		} catch (Exception e) {
			// Any exception while reading the fields or building the request ends in a generic
			// parse-failure message instead of a crash.
			e.printStackTrace();
			CommonUtil.showMessage(getContext(), "数据解析失败");
		}
		L.e("mobileLogin", "------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A dismissed dialog keeps no countdown running.
		myCountDownTimer.cancel();
	}

	/**
	 * Drives the code button during the countdown: each tick disables it and shows the seconds
	 * left, and the finish restores its text and makes it clickable again.
	 */
	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mBtnValidateCode.setText("重新获取验证码");
			mBtnValidateCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mBtnValidateCode.setClickable(false);
			// Integer division drops the fraction, so 45300 ms left reads "45S重新发送"; the span
			// starts right after the digits, so only the suffix turns red.
			String text = millisUntilFinished / 1000 + "S重新发送";
			int bstart = text.indexOf("S重新发送");
			int bend = bstart + "S重新发送".length();
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			mBtnValidateCode.setText(style);
		}
	}

	private void floatMenuManager() {
		FloatMenuManager.getInstance();
	}

	@Override
	protected void findViewById() {
		mEtValidate = (EditText) findViewById("et_login_code");
		mEtpassword = (EditText) findViewById("et_login_phone_password");
		mEtphoneNumber = (EditText) findViewById("et_login_phone");
		mBtnLogin = (Button) findViewById("btn_login_phone");
		mBtnValidateCode = (Button) findViewById("txt_login_forget_code");
		mLogin = (TextView) findViewById("img_back");
		mAgreement = (TextView) findViewById("txt_login_register");
		mCbxJQProtocol = (CheckBox) findViewById("cbx_register");
		mCbxJQProtocol.setChecked(true);
	}

	@Override
	protected void processLogic() {
		// Both request methods dereference mGameParams, so clicks depend on this having run first.
		mGameParams = ((GameApplication) getContext().getApplicationContext())
				.getGameParams();
	}

	/**
	 * Puts the given account's user name into the phone field and keeps its password in passwords;
	 * with null it loads the last saved account from "loginfile" and calls itself once with that
	 * account, and does nothing if none is stored.
	 */
	private void initAccount(Account account) {
		if (account != null) {
			String userName = account.getUserName();
			passwords = account.getPassword();
			mEtphoneNumber.setText(userName);
		} else {
			account = CommonUtil.getLastLoginAccount(SpUtil.getData(getContext(), "loginfile"));
			if(account != null){
				initAccount(account);
			}
		}
	}

	@Override
	protected void setListener() {
		mBtnLogin.setOnClickListener(this);
		mBtnValidateCode.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
		mEtValidate.setOnClickListener(this);
		mCbxJQProtocol.setOnClickListener(this);
		mEtpassword.setOnClickListener(this);
		// Keeps etcode equal to the latest text of the code field.
		mEtValidate.addTextChangedListener(new TextWatcher() {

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
				etcode = s.toString();

			}
		});
		setOnShowListener(new OnShowListener(){

			@Override
			public void onShow(DialogInterface dialog) {
				if (mIsAutoLogin) {
				}
				
			}
			
		});
	}

	/**
	 * Fetches a string, joins it to the device IMEI as "imei|text", encrypts that with the fixed
	 * key and saves it as the password for the phone number in the field; a failed fetch does
	 * nothing.
	 */
	private void AutoLogin() {
		final String phoneName = mEtphoneNumber.getText().toString().trim();
		JHttpClient.get("", null, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						String device_imei = CommonUtil
								.getMobileIMIE(getContext());
						String a = device_imei + "|" + responseString;
						String key = "PLACEHOLDER_KEY_";
						password = Security.encrypt(a, key);
						String data = SpUtil.getData(getContext(), "loginfile");
						CommonUtil.saveLoginAccount(getContext(), phoneName, password, data);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});

	}

	/**
	 * Loads the persisted cookies, passes them to Util.setCookies and logs them, then returns them
	 * as "name=value;" pairs, skipping any with an empty name or value: cookies a=1 and b="" give
	 * "a=1;", and no cookies give an empty string.
	 */
	private String getCookieText() {

		List<Cookie> cookies = new PersistentCookieStore(getContext())
				.getCookies();

		L.d("", "cookies.size() = " + cookies.size());
		Util.setCookies(cookies);
		for (Cookie cookie : cookies) {
			Log.d("", cookie.getName() + " = " + cookie.getValue());
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String name = cookie.getName();
			String value = cookie.getValue();
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				sb.append(name + "=");
				sb.append(value + ";");
			}
		}
		Log.e("cookie", sb.toString());
		return sb.toString();
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_login_phone");
	}

	public void setLastLoginAccount(Account account) {
		mLastLoginAccount = account;
	}
}
