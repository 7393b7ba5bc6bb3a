/*
 * Shows an account registration form, then posts a signed registration request. It first checks
 * the agreement box and the entered account and passwords. On success it stores the new account
 * and passes the response to the caller's callback. The view setup methods fill the widget fields
 * that onClick later reads, and processLogic loads the game parameters the request needs, so both
 * must run before the register button is handled. Two flags track whether each password field
 * shows plain text, and the back link swaps this dialog for NewLoginDialog with the same callback.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.GameParams;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.DeviceManager;
import com.game.sdk.util.DevicesUtil;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.AgreementWebView;
import com.game.sdk.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewAccountRegisterDialog extends BaseDialog {
	private GameParams mGameParams;


	private EditText accountEt, pswEt, pswAgainEt;
	private ImageView showPswIv, showPswAgainIv;

	private CheckBox checkView;

	private TextView agreementTv;

	/**
	 * True while pswEt shows plain text; each tap on showPswIv flips it, and it picks both the
	 * transformation and the icon. It starts false, matching a masked field.
	 */
	private boolean isPswShown;
	private boolean isPswAgainShown;

	public void setCallback(SDKCallback<LoginResponse> mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * Receives the register response on success and is passed on to NewLoginDialog by toLogin; it
	 * may stay null, in which case success only saves the account and closes the dialog.
	 */
	private SDKCallback<LoginResponse> mCallback;

	public NewAccountRegisterDialog(Context context) {
		super(context, 0.90f);
	}

	@Override
	protected void findViewById() {
		accountEt = (EditText) findViewById("et_nar_account");
		pswEt = (EditText) findViewById("et_nar_psw");
		pswAgainEt = (EditText) findViewById("et_nar_psw_again");

		showPswIv = (ImageView) findViewById("iv_nar_show_psw");
		showPswAgainIv = (ImageView) findViewById("iv_nar_show_psw_again");

		checkView = (CheckBox) findViewById("cb_nar_check");
		agreementTv = (TextView) findViewById("tv_nar_agreement");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void processLogic() {
		agreementTv.setText(Html.fromHtml("同意" +"<font color=\"#FF8800\">《用户注册和隐私协议》</font>"));

		// The register request dereferences mGameParams, so a null result here makes that request
		// fail into the catch block in onClick.
		mGameParams = ((GameApplication) getContext().getApplicationContext()).getGameParams();
	}

	@Override
	protected void setListener() {
		showPswIv.setOnClickListener(this);
		showPswAgainIv.setOnClickListener(this);
		agreementTv.setOnClickListener(this);

		findViewById("tv_back").setOnClickListener(this);
		findViewById("btn_nar_register").setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_new_account_register");
	}

	@Override
	public void onClick(View v) {

		// Each branch compares the clicked id with an id resolved from its resource name, the same
		// names wired up in setListener.
		if (v.getId() == ResourceUtil.getId(getContext(), "tv_back")) {
			toLogin();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "btn_nar_register")) {
			// The agreement box gates the whole registration: when it is unchecked, no field is
			// read and only a prompt is shown.
			if (checkView.isChecked()) {
				String account = accountEt.getText().toString().trim();
				String psw = pswEt.getText().toString().trim();
				String pswAgain = pswAgainEt.getText().toString().trim();

				// A false result stops here, before any request is built.
				if (!CommonUtil.checkModifyPassowrdFormat(getContext(), account, psw, pswAgain)) {
					return;
				}

				try {
					String package_name = mGameParams.getPackage_name();
					RequestParams requestParams = new RequestParams();
					requestParams.put("username", account);
					requestParams.put("password", psw);

					// Epoch seconds as text, taken as the first ten digits of the millisecond
					// clock, e.g. 1234567890123 becomes 1234567890; this holds while the
					// millisecond value has 13 digits.
					String time = (System.currentTimeMillis() + "").substring(0, 10);
					String device_id = DeviceManager.getInstance().getImei(getContext());
					String device_name = DevicesUtil.getPhoneModel();
					String device_version = DevicesUtil.getSysVersion();
					String uuid = DevicesUtil.getPUID();
					String package_version = mGameParams.getPackage_version();
					String key = mGameParams.getKey();
					String gameId = mGameParams.getGameId();

					requestParams.put("reg_type", "1");
					requestParams.put("device_type", "2");
					requestParams.put("device_id", device_id);
					requestParams.put("device_name", device_name);
					requestParams.put("device_version", device_version);
					requestParams.put("uuid", uuid);
					requestParams.put("channel_id", mGameParams.getReferer());
					requestParams.put("package_name", package_name);
					requestParams.put("package_version", package_version);
					requestParams.put("sdk_version", "1.2");
					requestParams.put("game_id", gameId);
					requestParams.put("time", time);
					// The signed list repeats the same fourteen fields put into requestParams, in
					// a different order, and sign is left out of both. A field added or changed in
					// one place must change in the other, or the signature no longer covers what
					// is sent.
					List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
					nameValuePairList.add(new BasicNameValuePair("reg_type", "1"));
					nameValuePairList.add(new BasicNameValuePair("device_type", "2"));
					nameValuePairList.add(new BasicNameValuePair("username", account));
					nameValuePairList.add(new BasicNameValuePair("password", psw));
					nameValuePairList.add(new BasicNameValuePair("device_id", device_id));
					nameValuePairList.add(new BasicNameValuePair("device_name", device_name));
					nameValuePairList.add(new BasicNameValuePair("device_version", device_version));
					nameValuePairList.add(new BasicNameValuePair("uuid", uuid));
					nameValuePairList.add(new BasicNameValuePair("channel_id", mGameParams.getReferer()));
					nameValuePairList.add(new BasicNameValuePair("package_name", package_name));
					nameValuePairList.add(new BasicNameValuePair("package_version", package_version));
					nameValuePairList.add(new BasicNameValuePair("sdk_version", "1.2"));
					nameValuePairList.add(new BasicNameValuePair("game_id", gameId));
					nameValuePairList.add(new BasicNameValuePair("time", time));
					// The game key is prepended to the sorted pair text before hashing, and the
					// key itself is never put into the request.
					String sign = MD5.getMD5(key + HashMapUtil.sort(nameValuePairList));

					requestParams.put("sign", sign);
					L.e("register", "-----");
					JHttpClient.post(getContext(), Constant.REGISTER, requestParams, LoginResponse.class,
							new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(getContext(), "正在注册...")) {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										LoginResponse loginResponse) {
									// State "1" means success; any other state shows the server's
									// message and keeps the dialog open for another try.
									if (loginResponse.getState().equals("1")) {
										// A new account starts with phone and auth both stored as
										// false, the flags that NewBindPhoneDialog and
										// NewBindIdDialog later set to true.
										SharedPreferenceUtil.savePreference(getContext(), "phone",
												false);
										SharedPreferenceUtil.savePreference(getContext(), "auth",
												false);
										// The callback runs before the account is written locally,
										// and it is always given 200 as the status, whatever
										// statusCode was.
										if (mCallback != null) {
											mCallback.onSuccess(200, loginResponse);
										}
										// The trimmed account and password are stored through
										// saveAccount and saveLoginAccount in the file named by
										// the loginfile entry.
										Account newAccount = new Account(account, psw);
										String loginFile = SpUtil.getData(getContext(), "loginfile");
										CommonUtil.saveAccount(newAccount, loginFile);
										CommonUtil.saveLoginAccount(getContext(), account, psw, loginFile);
										dismiss();
									} else {
										CommonUtil.showMessage(getContext(), loginResponse.getMsg());
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", e + "");
					CommonUtil.showMessage(getContext(), "数据解析失败");
				}
			} else {
				CommonUtil.showMessage(getContext(), "请选择用户协议");
			}
		}else if(v.getId() == ResourceUtil.getId(getContext(), "tv_nar_agreement")){
			Intent intent=new Intent();
			intent.setClass(getContext(),AgreementWebView.class);
			getContext().startActivity(intent);
		}else if(v.getId() == ResourceUtil.getId(getContext(), "iv_nar_show_psw")){
			//显示密码
			if(!isPswShown){
				// HideReturnsTransformationMethod shows the text unmasked, and the flag is flipped
				// with it so the next tap reverses the change.
				pswEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				isPswShown=true;
			}else{
				pswEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				isPswShown=false;
			}
			// The icon is chosen from the new flag value, so it matches the field's current mode.
			showPswIv.setImageResource(ResourceUtil.getDrawableId(getContext(),isPswShown?"ic_login_cansee":"ic_login_nosee"));
			// Swapping the transformation resets the caret, so it is moved back to the end of the
			// text.
			pswEt.setSelection(pswEt.getText().length());
		}else if(v.getId() == ResourceUtil.getId(getContext(), "iv_nar_show_psw_again")){
			//显示密码
			if(!isPswAgainShown){
				pswAgainEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				isPswAgainShown=true;
			}else{
				pswAgainEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				isPswAgainShown=false;
			}
			// Mirrors the first field's toggle, using its own flag, so each password field keeps
			// its own visibility state.
			showPswAgainIv.setImageResource(ResourceUtil.getDrawableId(getContext(),isPswAgainShown?"ic_login_cansee":"ic_login_nosee"));

			pswAgainEt.setSelection(pswAgainEt.getText().length());
		}
	}

	/**
	 * Closes this dialog first, then opens the login dialog with the same callback so a later
	 * login result still reaches the original caller.
	 */
	private void toLogin() {
		dismiss();
		NewLoginDialog dialog = new NewLoginDialog(getContext());
		dialog.setCallback(mCallback);
		dialog.show();
	}

}
