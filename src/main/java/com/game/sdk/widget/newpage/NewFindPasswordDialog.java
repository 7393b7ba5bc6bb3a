/*
 * Resets a forgotten password by phone: the user enters the phone number, requests an SMS code,
 * then submits the code with a new password. Each request carries a time field in epoch seconds
 * and a sign. The sign is the MD5 of the game key followed by the string HashMapUtil.sort builds
 * from the same name-value pairs sent as parameters. When GameSDK's imageCode flag is "1", an
 * image captcha fetched from the server must also be filled in before a code can be requested.
 * After a successful code request, a 60-second countdown locks the code button. Both a successful
 * reset and the back button return to a new login dialog carrying the same callback.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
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
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.DataCallback;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.DeviceManager;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.BaseDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机找回密码
 *
 */
public class NewFindPasswordDialog extends BaseDialog {
    private EditText mEtUserName;
    private EditText mEtValidateCode;
    private EditText mEtNewPassword;
    private Button mBtnSubmit;
    private TextView mBtnValidateCode;
    /**
     * Holds the phone number typed in mEtUserName; it is refreshed on every code request and
     * submit, and read again in the submit callback.
     */
    private String mUserName;

    /**
     * Loaded from GameApplication in processLogic; every request reads the game id, key or package
     * name from it, so requests depend on processLogic having run first.
     */
    private GameParams mGameParams;
    /**
     * Passed on unchanged to the login dialog that backLogin opens; null if setCallback was never
     * called.
     */
    private SDKCallback<LoginResponse> mCallback;
    private TextView backTv;
    /**
     * 60 000 ms in total with 1 000 ms ticks, so the button counts down from about 60S, one step
     * per second, before it is enabled again.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60 * 1000,1000);
    private ImageView showPswIv,imageCodeIv;
    /**
     * False at start, so the first tap on the eye icon reveals the new password.
     */
    private boolean isPswShown;
    private EditText photoCodeEt;

    public NewFindPasswordDialog(Context context) {
        super(context, 0.9f);
    }

    @Override
    protected void setListener() {

        mBtnSubmit.setOnClickListener(this);
        mBtnValidateCode.setOnClickListener(this);
        backTv.setOnClickListener(this);
        showPswIv.setOnClickListener(this);
        imageCodeIv.setOnClickListener(this);
        // The contact link has no field, so it is looked up by name and wired here.
        findViewById("tv_contact_us").setOnClickListener(this);

    }

    @Override
    protected void loadLayout() {
        setContentView("hj_new_fm_mobilefind");

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "btn_mobilefindpwd_validatecode")) {// 验证码
            getValidateCode();

        } else if (v.getId() == ResourceUtil.getId(getContext(), "btn_mobilefindpwd_submit")) {//提交
            modifyPassword();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "img_back")) {//返回
            backLogin();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "iv_nlp_show_psw")) {
            if (!isPswShown) {
                isPswShown = true;
                //设置EditText文本为可见的
                mEtNewPassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());

            } else {
                isPswShown = false;
                //设置EditText文本为隐藏的
                mEtNewPassword
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
            }
            showPswIv.setImageResource(isPswShown?ResourceUtil.getDrawableId(getContext(), "ic_login_cansee"):ResourceUtil.getDrawableId(getContext(), "ic_login_nosee"));
            //光标通过字符串长度来设置位置
            mEtNewPassword.setSelection(mEtNewPassword.getText().length());
        }else if (v.getId() == ResourceUtil.getId(getContext(), "iv_image_code")) {
            // Tapping the captcha image fetches a fresh one to replace the old one.
            initImageCode();
        }else if (v.getId() == ResourceUtil.getId(getContext(), "tv_contact_us")) {
            try {
                // Same mqqwpa deep link as the contact dialog, built from
                // GameSDK.defaultSDK().kfQq at click time; a device with no handler throws
                // ActivityNotFoundException into the catch.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin="+ GameSDK.defaultSDK().kfQq+"&version=1&src_type=web&web_src=oicqzone.com";// 调用QQ
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.showMessage(getContext(),"该设备不支持跳转到QQ，请手动打开");
            }
        }
    }
    private void initImageCode(){
        // A 13-digit millisecond count keeps its first 10 digits, which are the whole seconds; for
        // example 1234567890123 becomes 1234567890.
        final String time = (System.currentTimeMillis() + "").substring(0, 10);
        RequestParams requestParams = new RequestParams();
        requestParams.put("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext()));
        requestParams.put("type", "find");
        requestParams.put("game_id", mGameParams.getGameId());
        requestParams.put("package_name", mGameParams.getPackage_name());
        requestParams.put("time", time);
        // The pairs repeat every parameter except sign, so the signature covers exactly what is
        // sent; any added parameter must go into both lists.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext())));
        nameValuePairs.add(new BasicNameValuePair("type", "find"));
        nameValuePairs.add(new BasicNameValuePair("game_id", mGameParams.getGameId()));
        nameValuePairs.add(new BasicNameValuePair("package_name", mGameParams.getPackage_name()));
        nameValuePairs.add(new BasicNameValuePair("time", time));
        String linkNameValuePairs = HashMapUtil.sort(nameValuePairs);
        // The key itself is never put into the request; only the digest of the key plus the sorted
        // string goes out, as sign.
        String sign = MD5.getMD5(mGameParams.getKey() + linkNameValuePairs);
        requestParams.put("sign", sign);
        L.e("GET_IMAGE", "________");
        JHttpClient.post(getContext(), Constant.GET_IMAGE, requestParams, String.class, new DataCallback<String>(){

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // optInt yields 0 when state is missing, which takes the same silent path as
                    // any state other than 1: the image stays as it was.
                    int state = jsonObject.optInt("state");
                    if(state == 1){
                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                        String code = dataJsonObject.optString("code");
                        try {
                            // data.code holds Base64 image bytes; a decode exception is only
                            // printed, while decodeByteArray returns null for bytes it cannot
                            // decode, which clears the image instead of throwing.
                            byte[] bitmapArray = Base64.decode(code, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
                            imageCodeIv.setImageBitmap(bitmap);//bitmap 是一个解码后的bitmap
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored here; the user can tap the image to try again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Exception t) {

            }
        });
    }
    private void getValidateCode() {
        mUserName = mEtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(mUserName)) {
            CommonUtil.showMessage(getContext(), "手机号不能为空");
            return;
        }
        // Computed once and used in both the parameters and the signed pairs so that the two
        // match.
        final String time = (System.currentTimeMillis() + "").substring(0, 10);
        final String key = mGameParams.getKey();
        final String gameId = mGameParams.getGameId();

        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", mUserName);
        requestParams.put("type", "find");
        requestParams.put("game_id", gameId);
        requestParams.put("time", time);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", mUserName));
        nameValuePairs.add(new BasicNameValuePair("type", "find"));
        nameValuePairs.add(new BasicNameValuePair("game_id", gameId));
        nameValuePairs.add(new BasicNameValuePair("time", time));


        // In captcha mode, an empty captcha stops the request before anything is sent. Otherwise
        // device_id and image_code join both the parameters and the signed pairs, so the sign
        // covers them too.
        if("1".equals(GameSDK.defaultSDK().imageCode)){
            // Not trimmed, unlike the phone number.
            String photoCode = photoCodeEt.getText().toString();
            if(TextUtils.isEmpty(photoCode)){
                CommonUtil.showMessage(getContext(), "图片验证码不能为空..");
                return;
            }else{
                requestParams.put("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext()));
                requestParams.put("image_code", photoCode);

                nameValuePairs.add(new BasicNameValuePair("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext())));
                nameValuePairs.add(new BasicNameValuePair("image_code", photoCode));
            }

        }


        String linkNameValuePairs = HashMapUtil.sort(nameValuePairs);

        final String sign = MD5.getMD5(key + linkNameValuePairs);
        requestParams.put("sign", sign);
        JHttpClient.post(getContext(), Constant.PHONE_LOGINCODE, requestParams, BindPhoneNumberResponse.class,
                new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(), "正在获取绑定的手机号码..")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          BindPhoneNumberResponse bindPhoneNumberResponse) {
                        // Only state "1" starts the countdown; other states show the server
                        // message and leave the button enabled for another try.
                        if (bindPhoneNumberResponse.getState().equals("1")) {
                            myCountDownTimer.start();

                        }  else {
                            CommonUtil.showMessage(getContext(),bindPhoneNumberResponse.getMsg());
                        }
                    }

                });
    }

    /**
     * Checks run in this order: phone, then code, then CommonUtil.isPasswordCorrect, stopping at
     * the first failure. Trimmed values are used throughout, so the password that is saved and
     * broadcast is the trimmed one.
     */
    private void modifyPassword() {
        final String newPassword = mEtNewPassword.getText().toString().trim();
        final String validateCode = mEtValidateCode.getText().toString().trim();
        mUserName = mEtUserName.getText().toString().trim();

        if (TextUtils.isEmpty(mUserName)) {
            CommonUtil.showMessage(getContext(), "手机号不能为空");
            return;
        }else if (TextUtils.isEmpty(validateCode)) {
            CommonUtil.showMessage(getContext(), "验证码不能为空");
            return;
        } else if (!CommonUtil.isPasswordCorrect(newPassword)) {
            CommonUtil.showMessage(getContext(), "密码6-20位字母 数字 下划线");
            return;
        }

        final String time = (System.currentTimeMillis() + "").substring(0, 10);
        final String key = mGameParams.getKey();
        final String gameId = mGameParams.getGameId();

        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", mUserName);
        requestParams.put("verity", validateCode);
        requestParams.put("password", newPassword);
        requestParams.put("game_id", gameId);
        requestParams.put("time", time);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("phone", mUserName));
        nameValuePairs.add(new BasicNameValuePair("verity", validateCode));
        nameValuePairs.add(new BasicNameValuePair("password", newPassword));
        nameValuePairs.add(new BasicNameValuePair("game_id", gameId));
        nameValuePairs.add(new BasicNameValuePair("time", time));


        String linkNameValuePairs = HashMapUtil.sort(nameValuePairs);

        final String sign = MD5.getMD5(key + linkNameValuePairs);
        requestParams.put("sign", sign);
        JHttpClient.post(getContext(), Constant.FIND_PASSWORD, requestParams, BindPhoneNumberResponse.class,
                new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(), "正在验证...")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          BindPhoneNumberResponse bindPhoneNumberResponse) {
                        L.e("state", bindPhoneNumberResponse.getState());
                        if (bindPhoneNumberResponse.getState().equals("1")) {
                            //重写保存密码
                            final String fileName = SpUtil.getData(getContext(),"loginfile");
                            // The stored account for this phone number is updated in the file
                            // named under SpUtil key loginfile, so the saved login data holds the
                            // new password.
                            CommonUtil.updateLoginAccount(mUserName, newPassword, fileName);

                            // setPackage limits delivery to receivers in this app's own package;
                            // the broadcast carries the phone number as userName and the new
                            // password.
                            Intent intent = new Intent("com.game.sdk.modifypasswordreceiver");
                            intent.setPackage(getContext().getPackageName());
                            intent.putExtra("userName",mUserName);
                            intent.putExtra("password", newPassword);
                            getContext().sendBroadcast(intent);
                            // Success closes this dialog and reopens login; failure keeps it open
                            // and shows the server message.
                            backLogin();
                        }  else {
                            CommonUtil.showMessage(getContext(),bindPhoneNumberResponse.getMsg());
                        }
                    }

                });
    }

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById("et_mobilefindpwd_username");
        mEtValidateCode = (EditText) findViewById("et_mobilefindpwd_validatacode");
        mBtnValidateCode = (TextView) findViewById("btn_mobilefindpwd_validatecode");
        mBtnSubmit = (Button) findViewById("btn_mobilefindpwd_submit");
        mEtNewPassword = (EditText) findViewById("et_mobilefindpwd_newpwd");
        backTv = (TextView) findViewById("img_back");
        showPswIv=(ImageView)findViewById("iv_nlp_show_psw");
        photoCodeEt=(EditText)findViewById("et_photo_code");
        imageCodeIv=(ImageView)findViewById("iv_image_code");
    }

    @Override
    protected void processLogic() {
        // The cast requires the application object to be a GameApplication; any other Application
        // class throws ClassCastException here.
        mGameParams = ((GameApplication) getContext().getApplicationContext()).getGameParams();
        // The captcha field, the image and the v_line3 divider are shown or hidden together; only
        // captcha mode fetches an image when the dialog opens.
        if("1".equals(GameSDK.defaultSDK().imageCode)){
            photoCodeEt.setVisibility(View.VISIBLE);
            imageCodeIv.setVisibility(View.VISIBLE);
            findViewById("v_line3").setVisibility(View.VISIBLE);
            initImageCode();
        }else{
            photoCodeEt.setVisibility(View.GONE);
            imageCodeIv.setVisibility(View.GONE);
            findViewById("v_line3").setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismissed dialog keeps no countdown running.
        myCountDownTimer.cancel();
    }

    /**
     * Drives the code button: while ticking it is disabled with a red remaining-seconds label, and
     * at the end it is enabled again with a resend label; cancel in onStop skips onFinish.
     */
    private class MyCountDownTimer extends CountDownTimer {


        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnValidateCode.setEnabled(false);
            // Example: with 42 000 ms left the text is "42S重新发送"; start is 2 and end is 2 + 5 = 7,
            // so the red span covers the S and the resend text but not the digits.
            String text = millisUntilFinished / 1000 + "S重新发送";
            int start = text.indexOf("S重新发送");
            int end = "S重新发送".length()+start;
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
            mBtnValidateCode.setText(style);

        }

        @Override
        public void onFinish() {
            // Once the 60 seconds pass, the label changes to the resend text and taps work again.
            mBtnValidateCode.setText("重新获取验证码");
            mBtnValidateCode.setEnabled(true);
        }

    }
    /**
     * backLogin reads this field only when it runs, so a callback set any time before then is the
     * one passed on.
     */
    public void setCallback(SDKCallback<LoginResponse> callback) {
        this.mCallback = callback;
    }

    /**
     * Dismisses first, then shows a new NewLoginDialog with the stored callback; it serves both
     * the back button and a successful reset.
     */
    private void backLogin() {
        dismiss();
        NewLoginDialog dialog=new NewLoginDialog(getContext());
        dialog.setCallback(mCallback);
        dialog.show();
    }
}
