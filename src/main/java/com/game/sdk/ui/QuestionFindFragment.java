package com.game.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.util.ResourceUtil;

/**
 * 问题修改密码
 */
public class QuestionFindFragment extends BaseFragment  {

    private EditText mEtUserName;
    private EditText mEtNewPassword;
    private TextView mTxtQuestion;
    private EditText mEtAnswer;
    private ImageView mImgSelectQuestion;
    private Button mBtnFindPassword;
    private TextView mService;
    private String question;
    /**
     * 用户名
     */
    private String mUserName;

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById("et_questionfindpwd_username");
        mEtNewPassword = (EditText) findViewById("et_questionfindpwd_newpassword");
        mTxtQuestion = (TextView) findViewById("txt_questionfindpwd_question");
        mEtAnswer = (EditText) findViewById("et_questionfindpwd_answer");
        mBtnFindPassword = (Button) findViewById("btn_questionfindpwd_submit");
        mImgSelectQuestion = (ImageView) findViewById("img_questionfindpwd_questionoptions");
        mService = (TextView) findViewById("cs_service");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("hj_fm_questionfind");
    }

    /**
     * Runs after findViewById, so mEtUserName exists; mUserName is null when no "userName"
     * argument was given, leaving the field empty.
     */
    @Override
    protected void processLogic() {
        mEtUserName.setText(mUserName);
    }

    @Override
    protected void setListener() {
        mBtnFindPassword.setOnClickListener(this);
        mImgSelectQuestion.setOnClickListener(this);
        mService.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserName = bundle.getString("userName");
        }
    }

    @Override
    public void onClick(View v) {
        // The submit click is matched but has no action, so pressing it never sends anything.
        if (v.getId() == ResourceUtil.getId(getActivity(), "btn_questionfindpwd_submit")) {
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "img_questionfindpwd_questionoptions")) {
            selectQuestion();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "cs_service")) {

        }

    }


    /**
     * 选择问题
     */
    private void selectQuestion() {
    }
}
