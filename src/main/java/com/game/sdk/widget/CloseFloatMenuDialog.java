/*
 * Confirms hiding the floating menu and records in ACache, under "float_close", whether it should
 * show again next time. The positive button hides the menu through FloatMenuManager and dismisses.
 * A checkbox click toggles float_flag and writes a new value. Cancel only dismisses.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.game.sdk.util.ACache;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;

public class CloseFloatMenuDialog extends BaseDialog{

	private Button mBtnPositive, mBtnCancel;
	private CheckBox mCheckBox;
	/**
	 * Starts false and flips on every checkbox click. It tracks which of the two values was last
	 * written.
	 */
	private boolean float_flag = false;
	
	public CloseFloatMenuDialog(Context context) {
		super(context, 5.0f / 7.0f);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "btn_closefloatmenu_positive")) {// 取消悬浮窗
			FloatMenuManager.getInstance().hideFloatMenu();
			dismiss();
		}else if (v.getId() == ResourceUtil.getId(getContext(), "close_float")) {//下次游戏是否还显示
			// The first click stores "1" and unchecks the box. The next stores "2" and checks it.
			// This alternation forces the checkbox state, whatever its own toggle did.
			if(!float_flag){
				ACache.get(getContext()).put("float_close", "1");
				float_flag = true;
				mCheckBox.setChecked(false);
				L.e("float_close", "false");
			}else if(float_flag){
				ACache.get(getContext()).put("float_close", "2");
				float_flag = false;
				mCheckBox.setChecked(true);
				L.e("float_close", "true");
			}
		}else if (v.getId() == ResourceUtil.getId(getContext(), "btn_closefloatmenu_cancel")) {// 取消
			dismiss();
		}
	}

	@Override
	protected void findViewById() {
		mBtnPositive = (Button) findViewById("btn_closefloatmenu_positive");
		mBtnCancel = (Button) findViewById("btn_closefloatmenu_cancel");
		mCheckBox = (CheckBox) findViewById("close_float");
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		mBtnPositive.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mCheckBox.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("hj_dialog_close_floatbutton");
	}

}
