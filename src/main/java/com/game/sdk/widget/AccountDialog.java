/*
 * Shows the signed-in player's account screen and routes each button to a binding dialog, a close,
 * or a server logout. Token and uid come from the launching Intent's extras. They are passed to
 * every binding dialog and to the logout request. The displayed username comes from the stored
 * last-login record. The "phone" and "auth" preferences decide whether the phone and real-name
 * dialogs open or only a toast appears; BindIdDialog sets "auth" after a successful verification.
 */
package com.game.sdk.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.entity.Account;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.ui.AcBaseActivity;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.WindowUtils;

import org.apache.http.Header;

public class AccountDialog extends AcBaseActivity {
	private TextView mUsername,mBind_phone,mBind_id,close,mBind_pwd,mUid;
	private Button exit;
	private String uid,token,username;
	private Account mLastLoginAccount;
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "bind_phone")) {
			// Defaults to false when the preference is missing, so a fresh install always offers
			// the phone-binding dialog.
			boolean phoneBound=(boolean) SharedPreferenceUtil.getPreference(AccountDialog.this, "phone", false);
			if (!phoneBound) {
				new BindPhoneDialog(AccountDialog.this,token, uid).show();
			}else {
				CommonUtil.showMessage(AccountDialog.this, "已绑定手机");
			}
			
		}else if (v.getId() == ResourceUtil.getId(this, "cs_account_security")) {
			// The "auth" flag is written by BindIdDialog after a successful verification, so the
			// verification dialog stops reopening once the server has accepted it.
			boolean auth=(boolean) SharedPreferenceUtil.getPreference(AccountDialog.this, "auth", false);
			if (!auth) {
				new BindIdDialog(AccountDialog.this,token, uid).show();
			}else {
				CommonUtil.showMessage(AccountDialog.this, "已实名认证");
			}
			
		}else if (v.getId() == ResourceUtil.getId(this, "bind_pwd")) {
			// The password dialog is not gated by any preference and also receives the username
			// captured in processLogic.
			new BindPwdDialog(AccountDialog.this,token, uid,username).show();
		}else if (v.getId() == ResourceUtil.getId(this, "close")) {
			finish();	
		}else if (v.getId() == ResourceUtil.getId(this, "cs_exit")) {
			logout();	
		}
		
	}
	/**
	 * 注销
	 */
	private void logout() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		// Logout needs both uid and token from the Intent; if either extra was absent it is sent
		// as null.
		JHttpClient.post(AccountDialog.this, Constant.LOGOUT, params,
				BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(
						AccountDialog.this, "正在注销...")) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BindPhoneNumberResponse response) {

							L.e("msg", response.getMsg());
							L.e("state", response.getState());
						// A state of "1" counts as success; any other state leaves the screen open
						// and shows the server's message.
						if (response.getState().equals("1")) {
							// The listener check avoids a null dereference when the game never
							// registered a callback with GameSDK.
							if (GameSDK.listener != null) {
								GameSDK.listener.onLogout();							
							}
							// Removes the floating menu and any popup so no account UI stays on
							// screen after logout.
							FloatMenuManager.getInstance().hideFloatMenu();
							WindowUtils.hidePopupWindow();
							AccountDialog.this.finish();
						} else {
							CommonUtil.showMessage(AccountDialog.this,
									response.getMsg());
						}
					}
				});
		L.e("切换账号", "-------");
	}
	@Override
	protected void findViewById() {
		mUsername= (TextView) findViewById("tv_username");
		mBind_phone= (TextView) findViewById("bind_phone");
		mBind_pwd= (TextView) findViewById("bind_pwd");
		mBind_id= (TextView) findViewById("cs_account_security");
		close= (TextView) findViewById("close");
		exit=(Button) findViewById("cs_exit");
	}
	@Override
	protected void processLogic() {
		
		// mLastLoginAccount is never assigned in this class, so this call always falls through to
		// the stored-account lookup.
		initAccount(mLastLoginAccount);
		// Reads the name back from the view, so it holds whatever initAccount displayed, or the
		// layout's own text when no usable account was found.
		username=mUsername.getText().toString().trim();
	}
	@Override
	protected void setListener() {
		mBind_phone.setOnClickListener(this);
		close.setOnClickListener(this);
		exit.setOnClickListener(this);
		mBind_id.setOnClickListener(this);
		mBind_pwd.setOnClickListener(this);

	}
	private void initAccount(Account account) {
		// Recursion goes at most one level: the stored account passed in is non-null, so the
		// second call takes the else branch.
		if (account == null) {
			Account lastLoginAccount = CommonUtil.getLastLoginAccount(SpUtil.getData(mContext, "loginfile"));
			if (lastLoginAccount != null
					&& !TextUtils.isEmpty(lastLoginAccount.getPassword())) {
				initAccount(lastLoginAccount);
			}
		} else {
			mUsername.setText(account.getUserName());
		}
	}
	@Override
	protected void loadViewLayout() {
		setContentView("hj_dialog_account");
		
	}
	@Override
	protected void getExtraParams() {
		Intent intent=getIntent();
		token=intent.getStringExtra("token");
		uid=intent.getStringExtra("uid"); 
	}
}
