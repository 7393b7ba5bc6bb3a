/*
 * Shows a floating-menu popup whose one wired item opens the account-management screen, passing on
 * the token and uid given at construction.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.util.ResourceUtil;

public class NewFloatMenuItem extends BasePopupWindow{

	public NewFloatMenuItem(Context context, int direction, int width, String token, String uid) {
		super(context, direction, width);
		this.token=token;
		this.uid=uid;
	}
	private TextView mTxtAccount;
	public static final int ACCOUNT_MANAGER = 0;
	public static final int MORE_GAME = 2;
	public static final int GAME_SERVICE = 1;
	public static final int HIDE_ICON = 3;
	public static final int FLOAT_MENU_LAYOUT = 4;
	public static final int RIGHT = 101;
	public static final int LEFT = 102;
	private String token,uid;

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getId(mContext, "txt_floatmenu_account")){
			//账号管理
			Intent intent=new Intent(mContext, AccountDialog.class);
			intent.putExtra("token", token);
			intent.putExtra("uid", uid);
			mContext.startActivity(intent);
		}
	}
	@Override
	public void loadViewLayout() {
		// Only RIGHT (101) and LEFT (102) choose a layout; any other direction sets no content
		// view here.
		if(mDirection == RIGHT){
			setContentView("hj_floatmenu_right_item");
		}else if(mDirection == LEFT){
			setContentView("hj_floatmenu_left_item");
		}
	}
	@Override
	public void findViewById() {
		mTxtAccount = (TextView) findViewById("txt_floatmenu_account");
		
	}
	@Override
	public void setListener() {
		mTxtAccount.setOnClickListener(this);
		
	}
	@Override
	public void processLogic() {
		
	}

}
