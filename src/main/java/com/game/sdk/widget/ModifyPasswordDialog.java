/*
 * Changes the password of the last saved login account. processLogic loads that account from
 * "loginfile" and shows its user name. The modify button validates the two new entries, recovers
 * the old password from storage and posts it with the new one and the session id from ACache. On
 * state "1" the stored account gets the new password, a success dialog appears and this one
 * closes; the server message is shown whatever the state.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.entity.Account;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.util.ACache;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.Security;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;

import org.apache.http.Header;

public class ModifyPasswordDialog extends BaseDialog {

	private EditText mEtNewPassword, mEtRepeatPassword;
	private Button mBtnModify;
	private TextView mTxtUserName;
	private Account mLastLoginAccount;
	private TextView mImgBack;
	private String oldPassword;
	
	public ModifyPasswordDialog(Context context) {
		super(context, true);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getId(getContext(), "btn_modifypwd_modify")){
			modifyPassword();
		}else if(v.getId() == ResourceUtil.getId(getContext(), "img_modifypwd_back")){
			dismiss();
		}
	}

	private void modifyPassword() {
		final String newPassword = mEtNewPassword.getText().toString().trim();
		String repeatPassword = mEtRepeatPassword.getText().toString().trim();
		// With no saved account there is no old password; the platform then refuses the change.
		String password = mLastLoginAccount != null ? mLastLoginAccount.getPassword() : "";
		// If the stored value decrypts with the key, the decrypted text is sent as the old
		// password; if decrypt returns null, the stored value is sent unchanged.
		String decrypt = Security.decrypt(password, "PLACEHOLDER_KEY_");
		if(decrypt != null){
			oldPassword = Security.decrypt(password, "PLACEHOLDER_KEY_");
		}else{
			oldPassword = password;
		}
		String session_id = ACache.get(getContext()).getAsString("sessionId");
		String deviceImei = CommonUtil.getMobileIMIE(getContext());
		// The format check runs after the old password and session are read; a failed check
		// returns before any request and leaves any message to checkPasswordSameFormat.
		if(!CommonUtil.checkPasswordSameFormat(getContext(), newPassword, repeatPassword)){
			return;
		}
			if(mLastLoginAccount != null){
				// For QQ-login accounts, the saved "qqCookie" preference, or "" if none is saved,
				// is added as a cookie header on JHttpClient before the post.
				if(mLastLoginAccount.getType().equals("qq_login")){
					String qqCookie = (String) SharedPreferenceUtil.getPreference(getContext(), "qqCookie", "");
					JHttpClient.addHeader("cookie",qqCookie);
				}
			}
		RequestParams params = new RequestParams();
		params.put("do", "pwd_up");
		params.put("device_imei", deviceImei);
		params.put("password", newPassword);
		params.put("password1", repeatPassword);
		params.put("password_old", oldPassword);
		params.put("session_id", session_id);
		JHttpClient.post(getContext(), Constant.MODIFY_PASSWORD, params, BindPhoneNumberResponse.class, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(), "正在修改密码...")) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,BindPhoneNumberResponse response) {
				// The stored entry is found by the account's user name and updated with the plain
				// new password typed here.
				if(response.getState().equals("1")){
					String data = SpUtil.getData(getContext(), "loginfile");
					CommonUtil.updateLoginAccount(mLastLoginAccount.getUserName(), newPassword, data);
					new SafetyResult(getContext(), "修改密码成功").show();
					dismiss();
				}
				// Runs for every response, so a success shows the server message as well as the
				// success dialog.
				CommonUtil.showMessage(getContext(), response.getMsg());
			}
		});
		L.e("修改密码", "-----");
	}

	@Override
	protected void findViewById() {
		mTxtUserName = (TextView) findViewById("txt_modifypwd_username");
		mEtNewPassword = (EditText) findViewById("et_modifypwd_newpassword");
		mEtRepeatPassword = (EditText) findViewById("et_modifypwd_repeatpassword");
		mBtnModify = (Button) findViewById("btn_modifypwd_modify");
		mImgBack = (TextView) findViewById("img_modifypwd_back");
	}

	@Override
	protected void processLogic() {
		// This is null when nothing is saved, and the user-name label then keeps whatever the
		// layout gives it.
		mLastLoginAccount = CommonUtil.getLastLoginAccount(SpUtil.getData(getContext(), "loginfile"));
		if(mLastLoginAccount != null){
			mTxtUserName.setText(mLastLoginAccount.getUserName());
		}
	}

	@Override
	protected void setListener() {
		mBtnModify.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_dialog_modifypwd");
	}

}
