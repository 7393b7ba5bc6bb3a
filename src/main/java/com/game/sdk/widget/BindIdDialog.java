/*
 * Real-name verification dialog. It sends the entered name and ID number, with the uid and token
 * from AccountDialog, to the BIND_ID endpoint. A server state of "1" closes the dialog, shows a
 * SafetyResult success dialog and saves the "auth" preference, which AccountDialog checks to stop
 * offering verification. Any other state shows the server's message and keeps the dialog open for
 * another try.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import org.apache.http.Header;

public class BindIdDialog extends BaseDialog {
	private TextView mImgBack,mTxtUserName;
	private EditText mEtIdNo, mEtname;
	private Button mBtnBind;
	private String Token, Uid;

	public BindIdDialog(Context context, String token, String uid) {
		// Uses the matchParent constructor; BaseDialog still sizes the window to 4/5 of the screen
		// width.
		super(context, true);
		this.Token = token;
		this.Uid = uid;
	}

	@Override
	public void onClick(View v) {
		// No branch uses the ids of the two input fields, so the clicks registered on them have no
		// effect here.
		if (v.getId() == ResourceUtil.getId(getContext(), "et_bind_email")) {
			
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_bindemail_bind")) {
			bindId();

		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"img_bindemail_back")) {
			dismiss();
		}

	}

	private void bindId() {
		// Both values are only trimmed; any further checking of the name or ID number is left to
		// the server, whose message is shown on failure.
		String name = mEtname.getText().toString().trim();
		String id_no = mEtIdNo.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("uid", Uid);
		params.put("token", Token);
		params.put("name", name);
		params.put("id_no", id_no);
		JHttpClient.post(getContext(), Constant.BIND_ID, params,
				BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(
						getContext(), "正在绑定中...")) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							BindPhoneNumberResponse response) {

							L.e("msg", response.getMsg());
							L.e("state", response.getState());
						if (response.getState().equals("1")) {
							dismiss();
							new SafetyResult(getContext(), "恭喜身份认证成功").show();
							// Saved after the success dialog is shown; AccountDialog reads this
							// flag the next time its verification entry is tapped.
							SharedPreferenceUtil.savePreference(getContext(), "auth", true);
						} else {
							CommonUtil.showMessage(getContext(),
									response.getMsg());
						}
					}
				});
		L.e("身份认证", "------");
	}

	@Override
	protected void findViewById() {
		mTxtUserName = (TextView) findViewById("txt_bindemail_username");
		mEtname = (EditText) findViewById("et_bind_name");
		mEtIdNo = (EditText) findViewById("et_bind_id_no");
		mBtnBind = (Button) findViewById("btn_bindemail_bind");
		mImgBack = (TextView) findViewById("img_bindemail_back");
	}

	@Override
	protected void processLogic() {
	
	}

	@Override
	protected void setListener() {
		mBtnBind.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		mEtname.setOnClickListener(this);
		mEtIdNo.setOnClickListener(this);
	}


	@Override
	protected void loadLayout() {
		// Reuses the email-binding layout; the view ids looked up in findViewById must exist in
		// it.
		setContentView("hj_dialog_bind_email");
	}
}
