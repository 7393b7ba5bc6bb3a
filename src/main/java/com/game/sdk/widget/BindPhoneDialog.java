/*
 * Binds a phone number to the account identified by the uid and token given at construction.
 * getValidateCode posts uid, token and the typed number. On state "1" it starts a 60-second
 * countdown that locks the code button and shows the seconds left. bindPhone posts the same fields
 * plus the typed code. On state "1" it closes this dialog, opens a SafetyResult dialog and saves a
 * "phone" preference as true. Layout loading, view lookup, user-name fill and listener setup are
 * BaseDialog hooks, and onClick routes each click by resource id.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;

import org.apache.http.Header;

public class BindPhoneDialog extends BaseDialog {
	private EditText mEtValidate, mEtphoneNumber;
	private TextView mTxtUserName, mImgBack;
	private TextView cs_server;
	private Button mBtnBind, mBtnValidateCode;
	/**
	 * Runs for 60000 ms and ticks every 1000 ms. One instance serves every request for a code, and
	 * onStop cancels it.
	 */
	final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

	@Override
	protected void onStop() {
		super.onStop();
		// A dismissed dialog keeps no countdown running.
		myCountDownTimer.cancel();
	}

	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is made unclickable on every tick and becomes clickable again only in
			// onFinish.
			mBtnValidateCode.setClickable(false);
			// Integer division drops the leftover milliseconds, so 42500 ms left reads "42S重新发送".
			String contents = (millisUntilFinished / 1000) + "S重新发送";
			String refresh = "S重新发送";
			// The suffix follows the digits. In "42S重新发送", start is 2 and end is 2 + 5 = 7.
			int start = contents.indexOf(refresh);
			int end = start + refresh.length();
			// The red span covers only the suffix.
			SpannableStringBuilder style = new SpannableStringBuilder(contents);
			style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			mBtnValidateCode.setText(style);
		}

		@Override
		public void onFinish() {
			// Runs only when the full countdown ends. A cancel from onStop skips it.
			mBtnValidateCode.setText("重新获取验证码");
			mBtnValidateCode.setClickable(true);
		}

	}

	/**
	 * Both requests send these as their uid and token fields.
	 */
	private String Token;
	private String Uid;

	public BindPhoneDialog(Context context, String Token, String Uid) {
		super(context, true);
		this.Token = Token;
		this.Uid = Uid;
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view's id with an id looked up by name through
		// ResourceUtil at click time.
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_bindphone_bind")) {// 绑定
			bindPhone();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_bindphone_validatecode")) {// 获取验证码
			getValidateCode();
		} else if (v.getId() == ResourceUtil.getId(getContext(),
				"img_bindphone_back")) {// 返回
			dismiss();
		} else if (v.getId() == ResourceUtil.getId(getContext(), "cs_server")) {// 联系客服
			
		}
	}

	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		// The trimmed number must pass CommonUtil.isPhoneNumber. A failing number shows a message
		// and sends no request.
		String mobile = mEtphoneNumber.getText().toString().trim();
		if (!CommonUtil.isPhoneNumber(mobile)) {
			CommonUtil.showMessage(getContext(), "手机号码格式不正确");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", Uid);
		params.put("token", Token);
		params.put("phone", mobile);
		JHttpClient.post(getContext(), Constant.BIND_PHONE_CODE, params,
				BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(
						new DefaultHttpProgress(getContext(), "正在下发验证码...")) {
					public void onSuccess(int statusCode, Header[] headers,
							BindPhoneNumberResponse baseResponse) {
						// Only state "1" starts the countdown. The server's message is shown
						// whether or not the request succeeded.
						if (baseResponse.getState().equals("1")) {
							myCountDownTimer.start();
						}
						CommonUtil.showMessage(getContext(),
								baseResponse.getMsg());
					};
				});
	}

	/**
	 * 绑定
	 */
	private void bindPhone() {
		// The code is checked before the number, so if both are bad the user first sees the
		// missing-code prompt.
		String Validate = mEtValidate.getText().toString().trim();
		if (TextUtils.isEmpty(Validate)) {
			CommonUtil.showMessage(getContext(), "请输入验证码");
			return;
		}
		String mobile = mEtphoneNumber.getText().toString().trim();
		if (!CommonUtil.isPhoneNumber(mobile)) {
			CommonUtil.showMessage(getContext(), "手机号码格式不正确");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", Uid);
		params.put("token", Token);
		params.put("phone", mobile);
		params.put("code", Validate);
		L.e("bind", "----------");
		JHttpClient.post(getContext(), Constant.BIND_PHONE, params,
				BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(
						new DefaultHttpProgress(getContext(), "正在绑定...")) {
					public void onSuccess(int statusCode, Header[] headers,
							BindPhoneNumberResponse baseResponse) {
						L.e("msg", baseResponse.getMsg());
						L.e("state", baseResponse.getState());
						// On success the dialog closes, the result dialog opens and the "phone"
						// flag is stored. The server message is shown in every case, success
						// included.
						if (baseResponse.getState().equals("1")) {
							dismiss();
							new SafetyResult(getContext(), "恭喜绑定手机成功").show();
							SharedPreferenceUtil.savePreference(getContext(),
									"phone", true);
						}
						CommonUtil.showMessage(getContext(),
								baseResponse.getMsg());
					};
				});
	}

	@Override
	protected void findViewById() {
		mTxtUserName = (TextView) findViewById("txt_bindphone_username");
		cs_server = (TextView) findViewById("cs_server");
		mEtValidate = (EditText) findViewById("et_bindphone_validate");
		mEtphoneNumber = (EditText) findViewById("et_bindphone_phonenumber");
		mBtnBind = (Button) findViewById("btn_bindphone_bind");
		mBtnValidateCode = (Button) findViewById("btn_bindphone_validatecode");
		mImgBack = (TextView) findViewById("img_bindphone_back");
	}

	@Override
	protected void processLogic() {
		// Reads the stored login file name and takes the last login account from it. With no
		// account the user name view keeps its layout text.
		String loginFile = SpUtil.getData(getContext(), "loginfile");
		Account login = CommonUtil.getLastLoginAccount(loginFile);
		if (login != null) {
			mTxtUserName.setText(login.getUserName());
		}
	}

	@Override
	protected void setListener() {
		mBtnBind.setOnClickListener(this);
		mBtnValidateCode.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
		cs_server.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_dialog_bind_mobile");
	}

}
