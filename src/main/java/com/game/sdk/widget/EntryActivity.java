/*
 * Shows the string passed at construction in the tv_pay_success text view. A click on the
 * tv_return image dismisses the dialog.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.util.ResourceUtil;

public class EntryActivity extends BaseDialog {
	private ImageView back;
	private TextView paycode;
	private String code;

	public EntryActivity(Context context, String code) {
		super(context, 1.0f);
		this.code = code;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getContext(), "tv_return")) {
			dismiss();
		}
	}

	@Override
	protected void findViewById() {
		paycode = (TextView) findViewById("tv_pay_success");
		back = (ImageView) findViewById("tv_return");
	}

	@Override
	protected void processLogic() {
		// The constructor's string is shown as given, and a null string leaves the text view
		// empty.
		paycode.setText(code);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {
		setContentView("cs_activity_pay_success");
	}

}
