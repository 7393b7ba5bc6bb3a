/*
 * Collects a name and an ID number and posts them, with the token and uid given at construction,
 * to the ID-binding endpoint. A successful reply sets the auth preference and closes the dialog.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.widget.BaseDialog;

import org.apache.http.Header;

public class NewBindIdDialog extends BaseDialog {

	// 实名认证
	private Button mBtnBind;
	private EditText mEtname;
	private EditText mEtIdNo;
	/**
	 * Token and Uid come only from the constructor and are sent unchanged with the bind request.
	 */
	private String Token;
	private String Uid;


	public NewBindIdDialog(Context context, String token, String uid) {
		super(context, 0.9f);
		Token = token;
		Uid = uid;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_bindemail_bind")) {
			bindId();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "img_bindemail_back")) {
			dismiss();
		}
	}

	/**
	 * Neither field is checked locally; empty values are posted as they are, and the server's
	 * reply decides the outcome.
	 */
	private void bindId() {
		final String name = mEtname.getText().toString().trim();
		final String id = mEtIdNo.getText().toString().trim();

		RequestParams requestParams = new RequestParams();
		requestParams.put("uid", Uid);
		requestParams.put("token", Token);
		requestParams.put("name",name);
		requestParams.put("id_no",id);
		
		JHttpClient.post(getContext(), Constant.BIND_ID, requestParams, BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(), "正在绑定中...")) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
						L.e("msg", response.getMsg());
						L.e("state", response.getState());
						// Only state "1" counts as success: it sets auth to true, the flag a new
						// registration resets to false, then closes. Any other state shows the
						// server's message and leaves the dialog open.
						if (response.getState().equals("1")) {
							CommonUtil.showMessage(getContext(), "恭喜身份认证成功");
							SharedPreferenceUtil.savePreference(getContext(), "auth", true);
							dismiss();
						} else {
							CommonUtil.showMessage(getContext(), response.getMsg());
						}
					}
				});
		L.e("身份认证", "------");
	}

	@Override
	protected void findViewById() {
		mEtname = (EditText) findViewById("et_bind_name");
		mEtIdNo = (EditText) findViewById("et_bind_id_no");
		mBtnBind = (Button) findViewById("btn_bindemail_bind");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		mBtnBind.setOnClickListener(this);
		mEtname.setOnClickListener(this);
		mEtIdNo.setOnClickListener(this);
		findViewById("img_bindemail_back").setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_new_bind_id");
	}
}
