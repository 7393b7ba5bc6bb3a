/*
 * Lets a player reset a password by phone. getValidateCode posts the user-name field as "phone"
 * with type "find" to Constant.PHONE_LOGINCODE, and when the server answers state "1" it starts a
 * 60-second countdown that locks the code button. modifyPassword then posts the typed code and new
 * password to Constant.FIND_PASSWORD for the number held in mUserName, which getValidateCode last
 * read from the field, or the "userName" argument before that. Both requests carry the game id, a
 * ten-digit seconds timestamp and an MD5 sign over the app key and the signed pairs. On success
 * the saved login is updated, the new credentials are broadcast within this app's package and the
 * host activity finishes.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MobileFindFragment extends BaseFragment {

    private EditText mEtUserName;
    private EditText mEtValidateCode;
    private Button mBtnValidateCode;
    private Button mBtnSubmit;
    private EditText mEtNewPassword;
    private TextView mService;
    private GameParams mGameParams;
    /**
     * Runs for 60 seconds with one tick per second, and is started only after a code request
     * answers with state "1".
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
    /**
     * 用户名
     */
    private String mUserName;

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById("et_mobilefindpwd_username");
        mEtValidateCode = (EditText) findViewById("et_mobilefindpwd_validatacode");
        mBtnValidateCode = (Button) findViewById("btn_mobilefindpwd_validatecode");
        mBtnSubmit = (Button) findViewById("btn_mobilefindpwd_submit");
        mEtNewPassword = (EditText) findViewById("et_mobilefindpwd_newpwd");
        mService = (TextView) findViewById("cs_service");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("hj_fm_mobilefind");
    }

    @Override
    protected void processLogic() {
        GameApplication application = (GameApplication) getActivity().getApplicationContext();
        // Every sign uses the key and game id from this object, and the cast requires the
        // application context to be a GameApplication.
        mGameParams = application.getGameParams();
    }

    @Override
    protected void setListener() {
        mBtnSubmit.setOnClickListener(this);
        mBtnValidateCode.setOnClickListener(this);
        mService.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or key leaves mUserName null until the user requests a code.
            mUserName = bundle.getString("userName");
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved from resource names through ResourceUtil at click time, so each branch
        // compares against the id found for its name.
        if (v.getId() == ResourceUtil.getId(getActivity(), "btn_mobilefindpwd_validatecode")) {
            getValidateCode();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "btn_mobilefindpwd_submit")) {
            modifyPassword();
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "cs_service")) {
        }
    }

    /**
     * 获取短信验证码
     */
    private void getValidateCode() {
        // The value is kept in mUserName rather than a local so that the later reset is sent for
        // the same number the code was sent to.
        mUserName = mEtUserName.getText().toString().trim();
        // The phone number is checked with the user-name rule; when it fails, no request is made
        // and the format message is shown.
        if (CommonUtil.isUserNameCorrect(mUserName)) {
            RequestParams params = new RequestParams();
            params.put("phone", mUserName);
            params.put("type", "find");

            String time = System.currentTimeMillis() + "";

            // Keeps the first ten digits of the millisecond clock to get epoch seconds; for
            // example, 1234567890123 becomes 1234567890. This holds only while the millisecond
            // value has 13 digits.
            String seconds = time.substring(0, 10);

            String key = mGameParams.getKey();

            String gameid = mGameParams.getGameId();

            params.put("game_id", gameid);
            params.put("time", seconds);

            // 签名 = MD5(key + 排序后的参数)
            List<NameValuePair> signList = new ArrayList<NameValuePair>();
            // Each field put into params above is repeated here with the same value, so the sent
            // fields and the signed ones match.
            signList.add(new BasicNameValuePair("phone", mUserName));
            signList.add(new BasicNameValuePair("type", "find"));
            signList.add(new BasicNameValuePair("game_id", gameid));
            signList.add(new BasicNameValuePair("time", seconds));


            // The sign is the MD5 of the app key followed by the string HashMapUtil.sort builds
            // from the pairs. It is added last, so it is not part of its own input.
            params.put("sign", MD5.getMD5(key + HashMapUtil.sort(signList)));

            JHttpClient.post(getActivity(), Constant.PHONE_LOGINCODE, params, BindPhoneNumberResponse.class,
                    new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getActivity(), "正在获取绑定的手机号码..")) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse data) {
                            // State "1" starts the countdown, which locks the button. Any other
                            // state only shows the server message and leaves the button usable.
                            if (data.getState().equals("1")) {
                                myCountDownTimer.start();
                            } else {
                                CommonUtil.showMessage(getActivity(), data.getMsg());
                            }
                        }
                    });

        } else {
            CommonUtil.showMessage(getActivity(), "用户名4-20位字母 数字 下划线");
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        final String newPassword = mEtNewPassword.getText().toString().trim();
        final String code = mEtValidateCode.getText().toString().trim();//VERITY
        // Only the password is checked locally; the code goes to the server as typed.
        if (CommonUtil.isPasswordCorrect(newPassword)) {
            RequestParams params = new RequestParams();
            // phone comes from mUserName, not the field: it is whatever getValidateCode last
            // stored, or the argument value if no code was requested.
            params.put("phone", mUserName);
            params.put("verity", code);
            params.put("password", newPassword);

            String time = System.currentTimeMillis() + "";
            String seconds = time.substring(0, 10);
            String key = mGameParams.getKey();
            String gameId = mGameParams.getGameId();
            params.put("game_id", gameId);
            params.put("time", seconds);

            // The same sign scheme as the code request, over five pairs that mirror every posted
            // field except sign.
            List<NameValuePair> signList = new ArrayList<NameValuePair>();
            signList.add(new BasicNameValuePair("phone", mUserName));
            signList.add(new BasicNameValuePair("verity", code));
            signList.add(new BasicNameValuePair("password", newPassword));
            signList.add(new BasicNameValuePair("game_id", gameId));
            signList.add(new BasicNameValuePair("time", seconds));

            params.put("sign", MD5.getMD5(key + HashMapUtil.sort(signList)));

            JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params, BindPhoneNumberResponse.class,
                    new ProgressDataCallback<BindPhoneNumberResponse>(
                            new DefaultHttpProgress(getActivity(), "正在验证...")) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              BindPhoneNumberResponse data) {
                            L.e("state", data.getState());
                            if (data.getState().equals("1")) {
                                // Rewrites the stored account in the login file named in
                                // preferences so that later logins use the new password.
                                String loginFile = SpUtil.getData(getActivity(), "loginfile");
                                CommonUtil.updateLoginAccount(mUserName, newPassword, loginFile);
                                Intent intent = new Intent("com.game.sdk.modifypasswordreceiver");
                                // setPackage limits the broadcast to receivers in this app; the
                                // extras carry the user name and the new password.
                                intent.setPackage(getActivity().getPackageName());
                                intent.putExtra("userName", mUserName);
                                intent.putExtra("password", newPassword);
                                getActivity().sendBroadcast(intent);
                                // Finishing the host activity ends the find flow once the password
                                // has changed.
                                getActivity().finish();
                            } else {
                                // A state other than "1" keeps the screen open with the server
                                // message.
                                CommonUtil.showMessage(getActivity(), data.getMsg());
                            }
                        }
                    });
        } else {
            // No request is sent when the new password fails the format rule.
            CommonUtil.showMessage(getActivity(), "密码6-20位字母 数字 下划线");
        }

    }

    /**
     * 提交验证码
     */
    private void submit() {
        String vaildateCode = mEtValidateCode.getText().toString().trim();
        if (TextUtils.isEmpty(vaildateCode)) {
            CommonUtil.showMessage(getActivity(), "请输入验证码");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("do", "cellphone");
        params.put("step", "4");
        params.put("captcha", vaildateCode);
        params.put("return_json", "1");
        JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params, BindPhoneNumberResponse.class,
                new ProgressDataCallback<BindPhoneNumberResponse>(
                        new DefaultHttpProgress(getActivity(), "正在校验验证码...")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          BindPhoneNumberResponse data) {
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        myCountDownTimer.cancel();
    }

    /**
     * 定义一个倒计时的内部类
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is locked again on each tick and becomes clickable again only in
            // onFinish.
            mBtnValidateCode.setClickable(false);
            // Seconds are truncated: 59500 ms gives 59, so the text is "59S重新发送", start is 2 and
            // the five-character suffix covers indices 2 to 7.
            String text = millisUntilFinished / 1000 + "S重新发送";
            int start = text.indexOf("S重新发送");
            int suffixLength = "S重新发送".length();
            // The red span is built over the suffix.
            SpannableStringBuilder styledText = new SpannableStringBuilder(text);
            // SPAN_EXCLUSIVE_INCLUSIVE also colours text inserted at the end of the span, which
            // here is the end of the string.
            styledText.setSpan(new ForegroundColorSpan(Color.RED), start, start + suffixLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mBtnValidateCode.setText(styledText);
        }

        @Override
        public void onFinish() {
            // Restores the retry label and makes the button clickable once the 60 seconds are
            // over.
            mBtnValidateCode.setText("重新获取验证码");
            mBtnValidateCode.setClickable(true);
        }
    }
}
