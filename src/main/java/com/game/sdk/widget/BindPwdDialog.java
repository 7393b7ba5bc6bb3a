/*
 * Changes the account password. It checks that both fields are filled, then posts uid, token, old
 * and new password. On state "1" it saves the account again under the constructor's username with
 * the new password, closes itself and opens a SafetyResult dialog. Any other state only shows the
 * server message. The Pwd field carries the new password from the click into the response
 * callback.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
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
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;

import org.apache.http.Header;

public class BindPwdDialog extends BaseDialog {
	private Button mBtnModify;
	private TextView back;
	private EditText mEtold_pwd, mEtnew_pwd;
	/**
	 * UserName from the constructor and Pwd from the last click are the pair stored with
	 * saveLoginAccount after a successful change.
	 */
	private String UserName;
	private String Token;
	private String Uid;
	private String Pwd;
	private Account lastLoginAccount;

	public BindPwdDialog(Context context, String Token, String Uid,
			String username) {
		super(context, true);
		this.Token = Token;
		this.Uid = Uid;
		this.UserName = username;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_bindquestion_bind")) {// 修改/设置密码
			modifyPassword();

		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"img_bind_questionoptions")) {

		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"img_bindquestion_back")) {// 返回
			dismiss();
		}
	}

	/**
	 * 修改/设置密码
	 */
	private void modifyPassword() {
		String old_pwd = mEtold_pwd.getText().toString().trim();
		String new_pwd = mEtnew_pwd.getText().toString().trim();
		// Pwd is set before the empty checks. The success callback reads this field, not the local
		// variable, so it holds the value from the latest click.
		this.Pwd = new_pwd;
		// The old password is checked first. An empty field shows a prompt and stops before any
		// request.
		if (TextUtils.isEmpty(old_pwd)) {
			CommonUtil.showMessage(getContext(), "请输入旧密码");
			return;
		}
		if (TextUtils.isEmpty(new_pwd)) {
			CommonUtil.showMessage(getContext(), "请输入新密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", Uid);
		params.put("token", Token);
		params.put("old_pwd", old_pwd);
		params.put("new_pwd", new_pwd);
		// The request is parsed as a BindPhoneNumberResponse. "正在修改..." shows while it runs.
		JHttpClient.post(getContext(), Constant.BIND_QUESTION, params,
				BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(
						new DefaultHttpProgress(getContext(), "正在修改...")) {

					public void onSuccess(int statusCode, Header[] headers,
							BindPhoneNumberResponse baseResponse) {
						L.e("state", baseResponse.getState());
						// Only state "1" counts as success. The account is saved again in the
						// same login file with the new password; failures show the server message
						// and keep the dialog open.
						if (baseResponse.getState().equals("1")) {
							String loginFile = SpUtil.getData(getContext(),
									"loginfile");
							CommonUtil.saveLoginAccount(getContext(), UserName,
									Pwd, loginFile);
							dismiss();
							new SafetyResult(getContext(), "恭喜修改成功").show();
						} else {
							CommonUtil.showMessage(getContext(),
									baseResponse.getMsg());
						}
					}
				});

	}

	@Override
	protected void findViewById() {
		mEtold_pwd = (EditText) findViewById("txt_bind_old_pwd");
		mEtnew_pwd = (EditText) findViewById("et_bind_new_pwd");
		// These names must match the ids compared in onClick, or the clicks fall through every
		// branch.
		mBtnModify = (Button) findViewById("btn_bindquestion_bind");
		back = (TextView) findViewById("img_bindquestion_back");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		mBtnModify.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_dialog_bind_question");
	}

}
