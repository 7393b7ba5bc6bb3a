/*
 * A screen offering find-password, find-account and back actions, which receives a "userName"
 * extra and forwards it to FindPasswordActivity. Clicks are dispatched by comparing view ids
 * looked up by resource name at click time.
 */
package com.game.sdk.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.ui.AccountFindFragment;
import com.game.sdk.ui.BaseActivity;
import com.game.sdk.ui.FindPasswordActivity;
import com.game.sdk.util.AppManager;
import com.game.sdk.util.ResourceUtil;

/**找回密码界面完成跳转到找回密码输入界面
 * 
 *
 */
public class GameFindPasswordActivity extends BaseActivity {
	private String mUserName;
	private ImageView mfindpwd,mfindacc;
	private TextView mImgBack;

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(mContext, "im_forget_password")) {
			// 找回密码
			ForgetPassword();
		} else if (v.getId() == ResourceUtil.getId(mContext, "im_forget_name")) {
			// 找回账号
			ForgetAccess();
		} else if(v.getId() == ResourceUtil.getId(mContext, "img_findpwd_back")){
			this.finish();
		}

	}

	/**
	 * 找回账号
	 */
	private void ForgetAccess() {
		// AccountFindFragment is started as an activity class through a plain intent.
		Intent i = new Intent(this,AccountFindFragment.class);
		startActivity(i);
	}

	/**
	 * 忘记密码功能
	 */
	private void ForgetPassword() {
		// This screen is finished through AppManager before the next one starts, and NEW_TASK is
		// added to the intent.
		AppManager.getInstance().finish(this);
		Intent i = new Intent(this,FindPasswordActivity.class);
		i.putExtra("userName", mUserName);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	protected void findViewById() {
		// The casts require these ids to be an ImageView, an ImageView and a TextView in the
		// layout.
		mfindpwd = (ImageView) findViewById("im_forget_password");
		mfindacc = (ImageView) findViewById("im_forget_name");
		mImgBack = (TextView) findViewById("img_findpwd_back");
	}

	@Override
	protected void loadViewLayout() {
		setContentView("hj_forgetpassword");
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		mfindacc.setOnClickListener(this);
		mfindpwd.setOnClickListener(this);
		mImgBack.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {
		// The same key "userName" that the outgoing intent uses.
		mUserName = getIntent().getStringExtra("userName");
	}

}
