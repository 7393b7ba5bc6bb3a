/*
 * Resets a password through a security question. The user picks a question from a drop-down popup,
 * then types the answer and a new password, and findPassword posts them with the game id, a
 * seconds timestamp and an MD5 sign to Constant.FIND_PASSWORD. The question comes only from the
 * popup callback, while the user name starts from the "userName" argument and is read from the
 * field again on submit. On state "1" the saved login is updated, the new credentials are
 * broadcast within this app's package and the host activity finishes; any other state shows the
 * server message.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.GameParams;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.SelectQuestionPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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
    /**
     * Set only by the popup callback. It stays null until a question is picked, and its value is
     * what gets signed and sent.
     */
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

    @Override
    protected void processLogic() {
        // Fills the user-name field with the argument read in getExtraParams; a null value leaves
        // the field empty.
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
        if (v.getId() == ResourceUtil.getId(getActivity(), "btn_questionfindpwd_submit")) {
            findPassword();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "img_questionfindpwd_questionoptions")) {
            selectQuestion();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "cs_service")) {

        }

    }


    /**
     * 选择问题
     */
    private void selectQuestion() {
        // The popup is as wide as the question view and drops down below it. A picked item updates
        // both the question field and the view.
        SelectQuestionPopupWindow popupWindow = new SelectQuestionPopupWindow(getActivity(), mTxtQuestion.getWidth());
        popupWindow.setOnItemClickListener(new SelectQuestionPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                question = item;
                mTxtQuestion.setText(item);
            }
        });
        popupWindow.showAsDropDown(mTxtQuestion);
    }

    /**
     * 密保找回: 用户名, 问题, 答案, 新密码
     */
    private void findPassword() {
        // The field is read on every submit, so an edited name replaces the argument value.
        mUserName = mEtUserName.getText().toString().trim();
        final String newPassword = mEtNewPassword.getText().toString().trim();
        // Only the password is checked locally; the user name, question and answer go to the
        // server as entered.
        if (!CommonUtil.isPasswordCorrect(newPassword)) {
            CommonUtil.showMessage(getActivity(), "密码6-20位字母 数字 下划线");
            return;
        }
        // Game parameters are read from the application on each submit instead of being kept in a
        // field.
        GameParams gameParams = ((GameApplication) getActivity().getApplicationContext()).getGameParams();
        // The first ten digits of the millisecond clock give epoch seconds; for example,
        // 1234567890123 becomes 1234567890.
        String time = (System.currentTimeMillis() + "").substring(0, 10);
        // One list feeds both the posted fields and the signature, so the two always hold the same
        // six pairs.
        List<NameValuePair> signList = new ArrayList<NameValuePair>();
        signList.add(new BasicNameValuePair("username", mUserName));
        signList.add(new BasicNameValuePair("question", question));
        signList.add(new BasicNameValuePair("answer", mEtAnswer.getText().toString().trim()));
        signList.add(new BasicNameValuePair("password", newPassword));
        signList.add(new BasicNameValuePair("game_id", gameParams.getGameId()));
        signList.add(new BasicNameValuePair("time", time));
        RequestParams params = new RequestParams();
        for (NameValuePair pair : signList) {
            params.put(pair.getName(), pair.getValue());
        }
        // The sign is added after the loop, so it is sent but is not part of its own input, which
        // is the app key followed by HashMapUtil.sort of the six pairs.
        params.put("sign", MD5.getMD5(gameParams.getKey() + HashMapUtil.sort(signList)));

        JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params, BindPhoneNumberResponse.class,
                new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getActivity(), "正在验证...")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                        // Only the exact string "1" counts as success.
                        if (data.getState().equals("1")) {
                            // 与手机找回相同: 更新本地账号, 通知登录框, 关闭找回页
                            CommonUtil.updateLoginAccount(mUserName, newPassword, SpUtil.getData(getActivity(), "loginfile"));
                            // setPackage limits delivery to receivers in this app; the extras
                            // carry the user name and the new password.
                            Intent intent = new Intent("com.game.sdk.modifypasswordreceiver");
                            intent.setPackage(getActivity().getPackageName());
                            intent.putExtra("userName", mUserName);
                            intent.putExtra("password", newPassword);
                            getActivity().sendBroadcast(intent);
                            getActivity().finish();
                        } else {
                            // On failure the screen stays open, showing the server's message.
                            CommonUtil.showMessage(getActivity(), data.getMsg());
                        }
                    }
                });
    }
}
