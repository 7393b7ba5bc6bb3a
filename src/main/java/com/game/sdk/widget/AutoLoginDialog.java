/*
 * Runs a short auto-login splash that hands off to NewLoginDialog. Callers must set the account
 * and callback before show(), because the view setup that reads them runs when the dialog is first
 * shown. A worker thread posts a message immediately and then every 250 ms until the cancel flag
 * is set. The handler dismisses on the first message and opens the login dialog in auto-login
 * mode. The cancel button also dismisses, but opens the login dialog with auto-login off.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.game.sdk.entity.Account;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.widget.newpage.NewLoginDialog;

/**
 * 自动登录对话框
 */
public class AutoLoginDialog extends BaseDialog {

	/**
	 * 进度线程停止标志
	 */
	private boolean mCancel;

	private Button mBtnCancel;
	private Account mLastLoginAccount;
	/**
	 * Only stored and passed through to NewLoginDialog, so it must be set before either hand-off
	 * happens.
	 */
	private SDKCallback<LoginResponse> mCallback;
	private RadioGroup mRgpProgress;
	private TextView mTxtUserName, mTxtTitle;
	private int mRbtnId[];

	public static final int PROGRESS_COUNT = 12;

	public void setCallback(SDKCallback<LoginResponse> callback) {
		this.mCallback = callback;
	}

	/**
	 * The 5/7 scale is stored by BaseDialog, but the width applied there is 4/5 of the screen; for
	 * example, 1080 px gives 864 px.
	 */
	public AutoLoginDialog(Context context) {
		super(context, 5.0f / 7.0f);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(),
				"btn_autologin_cancel")) {
			dismiss();
			// Passing false opens the full login dialog with auto-login disabled, letting the
			// player pick another account.
			accessLoginDialog(false);
		}
	}

	public void setLastLoginAccount(Account lastLoginAccount) {
		this.mLastLoginAccount = lastLoginAccount;
	}

	@Override
	public void dismiss() {
		// Setting the flag before dismissing ends the worker loop after its current sleep, so it
		// stops posting messages.
		stopProgress();
		super.dismiss();
	}

	@Override
	protected void findViewById() {
		mTxtTitle = (TextView) findViewById("txt_autologin_title");
		mTxtUserName = (TextView) findViewById("txt_autologin_username");
		mRgpProgress = (RadioGroup) findViewById("rgp_autologin_progress");
		mBtnCancel = (Button) findViewById("btn_autologin_cancel");
	}

	@Override
	protected void processLogic() {
		mRbtnId = new int[4];
		mRbtnId[0] = ResourceUtil.getId(getContext(), "radio0");
		mRbtnId[1] = ResourceUtil.getId(getContext(), "radio1");
		mRbtnId[2] = ResourceUtil.getId(getContext(), "radio2");
		mRbtnId[3] = ResourceUtil.getId(getContext(), "radio3");
		// Without an account the name view keeps its layout text.
		if (null != mLastLoginAccount) {
			mTxtUserName.setText(mLastLoginAccount.getUserName());
		}

		startProgress();
	}

	private void startProgress() {
		new Thread(new ProgressRunnable()).start();
	}

	private void stopProgress() {
		mCancel = true;
	}

	/**
	 * Ignores what and arg1, so the first message, sent as soon as the thread starts, ends the
	 * splash and opens the login dialog in auto-login mode.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismiss();
			accessLoginDialog(true);

		}

	};

	@Override
	protected void setListener() {
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_dialog_login_autologin");
	}

	private class ProgressRunnable implements Runnable {
		int number = 0;

		@Override
		public void run() {
			// The loop has no upper bound of its own; only mCancel, set via dismiss(), stops it.
			while (!mCancel) {
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = number;
				handler.sendMessage(msg);

				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				number++;

			}
		}
	}

	private void accessLoginDialog(boolean ret) {
		NewLoginDialog loginDialog = new NewLoginDialog(getContext());
		loginDialog.setLastLoginAccount(mLastLoginAccount);
		loginDialog.setCallback(mCallback);
		loginDialog.setIsAutoLogin(ret);
		loginDialog.show();
	}
}
