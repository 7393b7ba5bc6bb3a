/*
 * Small dialog that shows the message given to its constructor in the cs_bind_text view and closes
 * when the img_result_back image is tapped. The message is stored at construction and copied into
 * the text view only in processLogic, after the views have been found.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.util.ResourceUtil;

public class SafetyResult extends BaseDialog {
    private String message;
    private TextView tv_result;
    private ImageView back;

    public SafetyResult(Context context, String message) {
        super(context, true);
        this.message = message;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "img_result_back")) {
            dismiss();
        }
    }

    @Override
    protected void findViewById() {
        tv_result = (TextView) findViewById("cs_bind_text");
        back = (ImageView) findViewById("img_result_back");
    }

    @Override
    protected void processLogic() {
        tv_result.setText(message);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView("hj_safety_result");
    }
}
