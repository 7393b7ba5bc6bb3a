/*
 * A bare splash dialog that reuses the auto-login layout and the same 250 ms message thread as
 * AutoLoginDialog. It looks up no views and registers no listeners. The first handler message
 * dismisses the dialog, which stops the thread. accessLoginDialog has an empty body, so nothing
 * follows the dismissal.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.game.sdk.entity.Account;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.sdk.SDKCallback;

/**
 * 手机自动登录对话框
 */
public class AutoMobileLogin extends BaseDialog {

	/**
	 * 进度线程停止标志
	 */
	private boolean mCancel;

	
	private Account mLastLoginAccount;
	/**
	 * The account and callback setters only store values; no shown method reads them.
	 */
	private SDKCallback<LoginResponse> mCallback;
	private int mRbtnId[];

	public static final int PROGRESS_COUNT = 12;

	public void setCallback(SDKCallback<LoginResponse> callback) {
		this.mCallback = callback;
	}

	public AutoMobileLogin(Context context) {
		super(context, 5.0f / 7.0f);
	}
	
	@Override
	protected void findViewById() {
	
	}

	@Override
	public void onClick(View v) {

	}

	public void setLastLoginAccount(Account lastLoginAccount) {
		this.mLastLoginAccount = lastLoginAccount;
	}

	@Override
	public void dismiss() {
		stopProgress();
		super.dismiss();
	}

	@Override
	protected void processLogic() {
		// Called from BaseDialog.onCreate, so the thread starts when the dialog is first shown.
		startProgress();
	}

	private void startProgress() {
		new Thread(new ProgressRunnable()).start();
	}

	private void stopProgress() {
		mCancel = true;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The thread posts its first message right away, so the dialog closes as soon as that
			// message is handled.
			dismiss();
			accessLoginDialog(true);

		}

	};

	@Override
	protected void setListener() {
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_dialog_login_autologin");
	}

	private class ProgressRunnable implements Runnable {
		int number = 0;

		@Override
		public void run() {
			// Ends only when dismiss() sets mCancel; each pass posts one message and waits 250 ms.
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

	}
}
