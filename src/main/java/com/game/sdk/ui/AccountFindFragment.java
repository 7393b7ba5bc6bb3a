/*
 * Activity, shown in BaseActivity's sized window, that lists in a ListView the saved login
 * accounts read from the "loginfile" store through SpUtil and CommonUtil.getAllAccount; the back
 * control closes it.
 */
package com.game.sdk.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.adapter.LoginAccountAdapter;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;

public class AccountFindFragment extends BaseActivity {

    private ListView mLvLoginAccount;
    private LoginAccountAdapter mAdapter;
    private TextView mImgBack;
    private TextView mService;

    @Override
    protected void findViewById() {
        // These names must match ids in the hj_fm_accountfind layout, because setListener calls
        // methods on the back and service views found here.
        mLvLoginAccount = (ListView) findViewById("lv_accountfind_account");
        mImgBack = (TextView) findViewById("img_findpwd_back");
        mService = (TextView) findViewById("cs_server");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("hj_fm_accountfind");

    }

    @Override
    protected void setListener() {
        mImgBack.setOnClickListener(this);
        mService.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {
        // Runs last in initView, after findViewById, so the list view exists when the adapter is
        // attached.
        mAdapter = new LoginAccountAdapter(this, CommonUtil.getAllAccount(SpUtil.getData(this, "loginfile")));
        mLvLoginAccount.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(mContext, "img_findpwd_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(this, "cs_server")) {
        }

    }
}
