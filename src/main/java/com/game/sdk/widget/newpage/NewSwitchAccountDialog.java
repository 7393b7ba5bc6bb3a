/*
 * Shows a two-button confirmation dialog for switching accounts. Either button closes it, and only
 * the confirm button then calls the optional OnClickTrueListener.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.view.View;

import com.game.sdk.util.ResourceUtil;
import com.game.sdk.widget.BaseDialog;

public class NewSwitchAccountDialog extends BaseDialog {
    public NewSwitchAccountDialog(Context context) {
        super(context, 0.9f);
    }

    @Override
    protected void setListener() {
        findViewById("tv_nsa_cancel").setOnClickListener(this);
        findViewById("tv_nsa_true").setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView("hj_new_switch_account");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "tv_nsa_cancel")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "tv_nsa_true")) {
            // Dismisses first, so the listener runs after the dialog is closed; with no listener
            // set, confirming only closes it.
            dismiss();
            if (onClickTrueListener!=null){
                onClickTrueListener.onClickTrue();
            }
        }
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void processLogic() {

    }

    public void setOnClickTrueListener(OnClickTrueListener onClickTrueListener) {
        this.onClickTrueListener = onClickTrueListener;
    }

    private OnClickTrueListener onClickTrueListener;

    /**
     * Callback fired once per confirm click, set through setOnClickTrueListener.
     */
    public interface OnClickTrueListener {
        void onClickTrue();
    }
}
