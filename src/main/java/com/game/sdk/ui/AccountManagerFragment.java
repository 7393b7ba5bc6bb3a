/*
 * Account management page: clicks open the password-change dialog, report an already-bound phone,
 * or log out. Logout notifies the SDK listener, hides the floating menu and the popup window,
 * broadcasts the logout action and finishes the host activity.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.game.sdk.sdk.GameSDK;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.WindowUtils;
import com.game.sdk.widget.FloatMenuManager;
import com.game.sdk.widget.ModifyPasswordDialog;

/**
 * 账号管理界面
 */
public class AccountManagerFragment extends BaseFragment {

    private RelativeLayout mRlayoutModifyPassword;
    private RelativeLayout mRlayoutBindPhone;
    private Button mBtnLoginOut;

    private AccountManagerListener accountManagerListener;

    public void setAccountManagerListener(AccountManagerListener accountManagerListener) {
        this.accountManagerListener = accountManagerListener;
    }

    @Override
    protected void findViewById() {
        mRlayoutModifyPassword = (RelativeLayout) findViewById("rlayout_accountmanager_modifypassword");
        mRlayoutBindPhone = (RelativeLayout) findViewById("rlayout_accountmanager_bindphone");
        mBtnLoginOut = (Button) findViewById("btn_accountmanager_loginout");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("cs_fragment_account_manager");
    }

    @Override
    protected void setListener() {
        mRlayoutModifyPassword.setOnClickListener(this);
        mRlayoutBindPhone.setOnClickListener(this);
        mBtnLoginOut.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        // Each click compares the view id against ids looked up by name at run time through
        // ResourceUtil; every getActivity call here assumes the fragment is still attached.
        if (v.getId() == ResourceUtil.getId(getActivity(), "rlayout_accountmanager_modifypassword")) {
            new ModifyPasswordDialog(getActivity()).show();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "rlayout_accountmanager_bindphone")) { //绑定手机
            // Assumes the host is FloatButtonOptionsActivity; with any other host this cast
            // throws.
            if (((FloatButtonOptionsActivity) getActivity()).getIsBindPhone()) {

                CommonUtil.showMessage(getActivity(), "已绑定手机");
            }
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "btn_accountmanager_loginout")) {

            // The SDK listener is optional; when GameSDK.listener is null, the rest of the logout
            // still runs.
            if (GameSDK.listener != null) {
                GameSDK.listener.onLogout();
            }

            /**
             * 退出后隐藏悬浮窗口
             */
            FloatMenuManager.getInstance().hideFloatMenu();

            // Receivers registered for the com.game.sdk.logout action learn of the logout through
            // this broadcast. Finishing the activity comes last, so getActivity stays usable for
            // the calls above it.
            Intent intent = new Intent("com.game.sdk.logout"); //注销广播
            getActivity().sendBroadcast(intent);
            WindowUtils.hidePopupWindow();

            getActivity().finish();
        }
    }

    /**
     * 接口监听
     */
    public interface AccountManagerListener {
        public void onLogoutListener();
    }
}
