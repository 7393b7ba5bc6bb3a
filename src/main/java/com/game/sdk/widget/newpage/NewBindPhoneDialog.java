/*
 * Binds a phone number to the account given by the token and uid passed in. The user requests a
 * verification code, solving an image code first when the SDK requires one, then submits the code
 * to finish the binding. A 60-second countdown on the send control starts only after a successful
 * code request, and onStop cancels it. processLogic loads the game parameters that initImageCode
 * needs for its signed request and shows the last login account name. A successful bind sets the
 * phone preference and replaces this dialog with a SafetyResult message.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.GameParams;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.work.DataCallback;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.DeviceManager;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.BaseDialog;
import com.game.sdk.widget.SafetyResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBindPhoneDialog extends BaseDialog {

    private GameParams mGameParams;

    /**
     * Counts 60000 ms in 1000 ms steps; there is one instance per dialog, started by
     * getValidateCode and cancelled in onStop.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    private TextView mTxtUserName;
    private EditText mEtphoneNumber;
    private EditText mEtValidate;
    private Button mBtnBind;
    /**
     * Relabelled and disabled by MyCountDownTimer while a countdown runs.
     */
    private TextView mBtnValidateCode;
    private String Token;
    private String Uid;
    private EditText photoCodeEt;
    private ImageView imageCodeIv;


    public NewBindPhoneDialog(Context context, String token, String uid) {
        super(context, 0.9f);
        Token = token;
        Uid = uid;
    }

    @Override
    public void onClick(View v) {
        // Each branch matches the clicked view by the id resolved from its resource name, the same
        // names registered in setListener.
        if (v.getId() == ResourceUtil.getId(getContext(), "btn_bindphone_bind")) {
            bindPhone();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "btn_bindphone_validatecode")) {
            getValidateCode();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "img_back")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "iv_image_code")) {
            initImageCode();
        }
    }

    /**
     * Needs a non-empty phone number, and also the image code when the SDK's imageCode setting is
     * "1". Checks run in that order, and each failure shows a prompt and sends nothing.
     */
    private void getValidateCode() {
        final String phone = mEtphoneNumber.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            CommonUtil.showMessage(getContext(), "手机号不能为空");
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", Uid);
        requestParams.put("token", Token);
        requestParams.put("phone", phone);
        if ("1".equals(GameSDK.defaultSDK().imageCode)) {
            String photoCode = photoCodeEt.getText().toString();
            if (TextUtils.isEmpty(photoCode)) {
                CommonUtil.showMessage(getContext(), "图片验证码不能为空..");
                return;
            }
            // The device id is read through the application context, the same way initImageCode
            // reads it.
            requestParams.put("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext()));
            requestParams.put("image_code", photoCode);
        }

        JHttpClient.post(getContext(), Constant.BIND_PHONE_CODE, requestParams, BindPhoneNumberResponse.class,
                new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(), "正在下发验证码...")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        // The countdown starts only on state "1", so a refused request leaves the
                        // control usable; the server's message is shown in both cases.
                        if (response.getState().equals("1")) {
                            myCountDownTimer.start();
                        }
                        CommonUtil.showMessage(getContext(), response.getMsg());
                    }
                });
    }

    /**
     * The code is checked before the phone number, so with both empty only the code prompt
     * appears; neither value's format is checked.
     */
    private void bindPhone() {
        final String code = mEtValidate.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            CommonUtil.showMessage(getContext(), "请输入验证码");
            return;
        }

        final String phone = mEtphoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommonUtil.showMessage(getContext(), "手机号不能为空");
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", Uid);
        requestParams.put("token", Token);
        requestParams.put("phone", phone);
        requestParams.put("code", code);
        L.e("bind", "----------");
        JHttpClient.post(getContext(), Constant.BIND_PHONE, requestParams, BindPhoneNumberResponse.class,
                new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(), "正在绑定...")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        L.e("msg", response.getMsg());
                        L.e("state", response.getState());
                        // On state "1" the dialog closes, a SafetyResult confirmation opens and
                        // phone is set to true. The server's message is then shown for every
                        // state, success included.
                        if (response.getState().equals("1")) {
                            dismiss();
                            new SafetyResult(getContext(), "恭喜绑定手机成功")
                                    .show();
                            SharedPreferenceUtil.savePreference(getContext(), "phone", true);
                        }
                        CommonUtil.showMessage(getContext(), response.getMsg());
                    }
                });
    }

    @Override
    protected void findViewById() {
        mTxtUserName = (TextView) findViewById("txt_bindphone_username");
        mEtphoneNumber = (EditText) findViewById("et_bindphone_phonenumber");
        mEtValidate = (EditText) findViewById("et_bindphone_validate");
        mBtnBind = (Button) findViewById("btn_bindphone_bind");
        mBtnValidateCode = (TextView) findViewById("btn_bindphone_validatecode");
        photoCodeEt = (EditText) findViewById("et_photo_code");
        imageCodeIv = (ImageView) findViewById("iv_image_code");
    }

    @Override
    protected void processLogic() {
        // mGameParams must be set before initImageCode runs, because its signature uses the key,
        // game id and package name.
        mGameParams = ((GameApplication) getContext().getApplicationContext()).getGameParams();
        // The username line is filled only when a last login account exists in the file named by
        // loginfile; otherwise it keeps the layout's text.
        Account lastLoginAccount = CommonUtil.getLastLoginAccount(SpUtil.getData(getContext(), "loginfile"));
        if (lastLoginAccount != null) {
            mTxtUserName.setText("账号：".concat(lastLoginAccount.getUserName()));
        }
    }

    @Override
    protected void setListener() {
        mBtnBind.setOnClickListener(this);
        mBtnValidateCode.setOnClickListener(this);
        imageCodeIv.setOnClickListener(this);
        findViewById("img_back").setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView("hj_new_bind_phone");
    }

    /**
     * In this dialog it is called only when the image view is tapped, so no image code is fetched
     * before the first tap.
     */
    private void initImageCode() {
        // Epoch seconds from the first ten digits of the millisecond clock, e.g. 1234567890123
        // becomes 1234567890.
        String time = (System.currentTimeMillis() + "").substring(0, 10);
        RequestParams params = new RequestParams();
        String device_id = DeviceManager.getInstance().getImei(getContext().getApplicationContext());
        params.put("device_id", device_id);
        params.put("type", "bind");
        String game_id = mGameParams.getGameId();
        params.put("game_id", game_id);
        String package_name = mGameParams.getPackage_name();
        params.put("package_name", package_name);
        params.put("time", time);
        // The five signed pairs repeat the five request fields. The key is prepended to their
        // sorted text and hashed, and only the hash is sent, as sign.
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("device_id", device_id));
        nameValuePairList.add(new BasicNameValuePair("type", "bind"));
        nameValuePairList.add(new BasicNameValuePair("game_id", game_id));
        nameValuePairList.add(new BasicNameValuePair("package_name", package_name));
        nameValuePairList.add(new BasicNameValuePair("time", time));
        String sortParams = HashMapUtil.sort(nameValuePairList);
        String sign = MD5.getMD5(mGameParams.getKey() + sortParams);
        params.put("sign", sign);
        L.e("GET_IMAGE", "________");
        JHttpClient.post(getContext(), Constant.GET_IMAGE, params, String.class, new DataCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The image arrives as Base64 text in data.code; it is decoded to bytes, then
                    // to a Bitmap shown in imageCodeIv.
                    if (jsonObject.optInt("state") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String code = data.optString("code");
                        // Base64 decoding errors are caught here and only logged, so a bad image
                        // payload does not reach the outer JSON handler.
                        try {
                            byte[] imageBytes = Base64.decode(code, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            imageCodeIv.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception e) {

            }

            @Override
            public void onFinish() {
            }

        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismissed dialog keeps no countdown running.
        myCountDownTimer.cancel();
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 用于显示计时过程每一秒要做的事情
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the control unusable for the whole countdown.
            mBtnValidateCode.setEnabled(false);
            // Whole seconds left, by integer division: 59400 ms gives "59S重新发送". The suffix then
            // starts at index 2 and ends at 7, five characters, and only that part is coloured
            // red.
            String str = millisUntilFinished / 1000 + "S重新发送";
            int start = str.indexOf("S重新发送");
            int end = "S重新发送".length() + start;
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mBtnValidateCode.setText(builder);
        }

        // 计时结束后进行的事情
        @Override
        public void onFinish() {
            // Restores the label and re-enables the control so a new code can be requested.
            mBtnValidateCode.setText("重新获取验证码");
            mBtnValidateCode.setEnabled(true);
        }
    }
}
