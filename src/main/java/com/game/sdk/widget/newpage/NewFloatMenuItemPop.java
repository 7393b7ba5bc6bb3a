/*
 * Shows the popup menu next to the floating icon, picking the right- or left-side layout by
 * direction. Every registered control routes through onClick, which always dismisses the popup
 * first and then opens the matching dialog or sends a request. The token and uid from the
 * constructor go to every dialog and request. verifyBindId checks real-name status, and logout
 * ends the session, notifies GameSDK.listener and hides the float menu and popup windows.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.response.VerifyBindIdResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.WindowUtils;
import com.game.sdk.widget.AccountDialog;
import com.game.sdk.widget.BasePopupWindow;
import com.game.sdk.widget.FloatMenuManager;

import org.apache.http.Header;

public class NewFloatMenuItemPop extends BasePopupWindow {

	public static final int GAME_SERVICE = 1;
	public static final int ACCOUNT_MANAGER = 0;
	public static final int MORE_GAME = 2;
	public static final int HIDE_ICON = 3;
	public static final int FLOAT_MENU_LAYOUT = 4;
	public static final int RIGHT = 101;
	public static final int LEFT = 102;

	private String token;
	private String uid;

	/**
	 * direction is expected to be RIGHT or LEFT; with any other value, loadViewLayout sets no
	 * layout.
	 */
	public NewFloatMenuItemPop(Context context, int direction, int width,String token,String useId) {
		super(context, direction, width);

		this.token = token;
		this.uid = useId;
	}

	@Override
	public void processLogic() {

	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Each control id is looked up by its resource name at runtime before being compared with
		// the clicked view's id.
		if(v.getId() == ResourceUtil.getId(mContext, "txt_floatmenu_account")){
			Intent intent = new Intent(mContext, AccountDialog.class);
			intent.putExtra("token", token);
			intent.putExtra("uid", uid);
			mContext.startActivity(intent);
		}else if(v.getId()==ResourceUtil.getId(mContext, "iv_nfli_close")){
			// 关闭按钮只需收起菜单
		}else if(v.getId()==ResourceUtil.getId(mContext, "tv_nfli_edit_psw")){
			NewEditPswDialog dialog = new NewEditPswDialog(mContext, token ,uid,"");
			dialog.show();

		}else if(v.getId()==ResourceUtil.getId(mContext, "tv_nfli_bind_phone")){
			// The "phone" preference defaults to false when it is absent. When it is true, only a
			// message is shown and no dialog opens.
			Boolean isPhone = (Boolean) SharedPreferenceUtil.getPreference(mContext, "phone", false);
			if(isPhone){
				CommonUtil.showMessage(mContext, "已绑定手机");
			}else{
				NewBindPhoneDialog dialog = new NewBindPhoneDialog(mContext, token ,uid);
				dialog.show();
			}

		}else if(v.getId()==ResourceUtil.getId(mContext, "tv_nfli_real_name")){
			verifyBindId();
		}else if(v.getId()==ResourceUtil.getId(mContext, "tv_nfli_change")){
			// A logout request is sent only when the user confirms in the switch-account dialog.
			NewSwitchAccountDialog dialog = new NewSwitchAccountDialog(mContext);
			dialog.setOnClickTrueListener(new NewSwitchAccountDialog.OnClickTrueListener() {
				@Override
				public void onClickTrue() {
					logout();
				}
			});

			dialog.show();
		}else if(v.getId()==ResourceUtil.getId(mContext, "tv_nfli_service")){
			NewContactUsDialog dialog = new NewContactUsDialog(mContext);
			dialog.show();

		}
	}

	@Override
	public void loadViewLayout() {
		if (mDirection==RIGHT) {
			setContentView("hj_new_floatmenu_right_item");
		} else if (mDirection==LEFT) {
			setContentView("hj_new_floatmenu_left_item");
		}
	}

	@Override
	public void findViewById() {

	}

	@Override
	public void setListener() {
		// All six controls share this popup's onClick, which tells them apart by id.
		findViewById("iv_nfli_close").setOnClickListener(this);
		findViewById("tv_nfli_edit_psw").setOnClickListener(this);
		findViewById("tv_nfli_bind_phone").setOnClickListener(this);
		findViewById("tv_nfli_real_name").setOnClickListener(this);
		findViewById("tv_nfli_change").setOnClickListener(this);
		findViewById("tv_nfli_service").setOnClickListener(this);

	}

	private void verifyBindId() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		JHttpClient.post(mContext, Constant.VERIFY_BIND_ID, params, VerifyBindIdResponse.class,
				new ProgressDataCallback<VerifyBindIdResponse>(
						new DefaultHttpProgress(mContext, "正在验证中...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, VerifyBindIdResponse response) {
						// The state is compared as text, so a numeric or string "1" both count as
						// success. real_auth 1 means the user is already verified; otherwise the
						// bind-ID dialog opens. Any other state shows the server's message.
						if (String.valueOf(response.getState()).equals("1")) {
							if(response.getData().getReal_auth()==1)
							CommonUtil.showMessage(mContext,"已实名认证");
							else {
								NewBindIdDialog dialog = new NewBindIdDialog(mContext, token ,uid);
								dialog.show();
							}
						} else
							CommonUtil.showMessage(mContext, response.getMsg());
					}
				});
	}

	private void logout() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		JHttpClient.post(mContext, Constant.LOGOUT, params, BindPhoneNumberResponse.class,
				new ProgressDataCallback<BindPhoneNumberResponse>(
						new DefaultHttpProgress(mContext, "正在注销...")) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse bindPhoneNumberResponse) {
						L.e("msg",bindPhoneNumberResponse.getMsg());
						L.e("state",bindPhoneNumberResponse.getState());
						// Here getState is compared directly, so it must be a non-null String.
						// Only state "1" notifies the listener and hides the float menu and
						// popups.
						if (bindPhoneNumberResponse.getState().equals("1")) {
							if(GameSDK.listener != null){
								GameSDK.listener.onLogout();
							}
							FloatMenuManager.getInstance().hideFloatMenu();
							WindowUtils.hidePopupWindow();
						} else
							CommonUtil.showMessage(mContext, bindPhoneNumberResponse.getMsg());
					}
				});
		// This log runs as soon as post returns, not from the response callback.
		L.e("切换账号","-------");
	}


}
