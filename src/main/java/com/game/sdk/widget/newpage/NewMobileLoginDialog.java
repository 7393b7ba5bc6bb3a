/*
 * Runs the phone-number login dialog: the user enters a phone number, an SMS code, a password and,
 * in image-code mode, a picture captcha, then requests an SMS code and posts the login. Every
 * request builds its fields twice, once in RequestParams to send and once as a NameValuePair list
 * that HashMapUtil sorts; the game key is prefixed to that sorted string and hashed with MD5 to
 * form "sign". All requests read mGameParams, which is only assigned in processLogic. A successful
 * code request starts a shared 60-second countdown, and onStop cancels it. A successful login
 * notifies mCallback, saves the account and dismisses the dialog.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.GameParams;
import com.loopj.android.http.PersistentCookieStore;
import com.game.sdk.http.httplibrary.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.DataCallback;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.ACache;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.DeviceManager;
import com.game.sdk.util.DevicesUtil;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.Security;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.Util;
import com.game.sdk.widget.AgreementWebView;
import com.game.sdk.widget.BaseDialog;
import com.game.sdk.widget.FloatMenuManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登陆
 *
 */
public class NewMobileLoginDialog extends BaseDialog {

    private EditText mEtValidate;
    private EditText mEtpassword;
    private EditText mEtphoneNumber;
    private GameParams mGameParams;
    private Button mBtnLogin;
    private TextView mLogin;
    private TextView mBtnValidateCode;
    private CheckBox mCbxJQProtocol;
    // 验证码
    private String etcode;
    /**
     * Set only after a successful login, to the part of the package name before the first
     * underscore; it is used as the file name for the saved account.
     */
    private String filename;// 文件名字
    private TextView mAgreement;
    private Account mLastLoginAccount;
    /**
     * Holds the password of the account that initAccount last filled in.
     */
    private String passwords;
    /**
     * Holds the encrypted value that AutoLogin builds and saves.
     */
    private String password;
    private boolean mIsAutoLogin;
    private ACache aCache;
    private EditText photoCodeEt; // 图片验证码

    private ImageView imageCodeIv;

    public NewMobileLoginDialog(Context context) {
        super(context, 0.9f);
        this.aCache = ACache.get(getContext());
    }

    /**
     * Receives the login result; may stay null, so every use checks it first, and acLogin passes
     * it on to NewLoginDialog.
     */
    private SDKCallback<LoginResponse> mCallback;

    public void setCallback(SDKCallback<LoginResponse> callback) {
        this.mCallback = callback;
    }

    public void setIsAutoLogin(boolean flag) {
        this.mIsAutoLogin = flag;
    }

    /**
     * Views are matched by resource name through ResourceUtil at click time rather than by
     * compile-time ids, so each branch resolves its id again on every click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(getContext(), "btn_login_phone")) {
            //登陆
            mobileLogin();
        } else if (id == ResourceUtil.getId(getContext(), "txt_login_forget_code")) {
            //获取验证码
            getValidateCode();
        } else if (id == ResourceUtil.getId(getContext(), "img_back")) {
           // The back control leaves phone login for the account login dialog.
           acLogin();
        } else if (id == ResourceUtil.getId(getContext(), "txt_login_register")) {
            Intent intent = new Intent();
            intent.setClass(getContext(), AgreementWebView.class);
            getContext().startActivity(intent);
        } else if (id == ResourceUtil.getId(getContext(), "cbx_register")) {
            // The flag, not the checkbox's own state, is what mobileLogin checks, so each click
            // flips the flag and then forces the checkbox to match it.
            if (mProtocolChecked) {
                mProtocolChecked = false;
                mCbxJQProtocol.setChecked(false);
                L.e("cb",mProtocolChecked + "");
            } else if (!mProtocolChecked) {
                mProtocolChecked = true;
                mCbxJQProtocol.setChecked(true);
                L.e("cb",mProtocolChecked + "");
            }
        } else if (id == ResourceUtil.getId(getContext(), "iv_nlp_show_psw")) {
            //显示隐藏密码
            if (!isPswShown) {
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                isPswShown = true;
                mEtpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isPswShown = false;
                mEtpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // The eye icon is chosen from the new state, so it always matches what the field now
            // shows.
            showPswIv.setImageResource(isPswShown ? ResourceUtil.getDrawableId(getContext(), "ic_login_cansee") : ResourceUtil.getDrawableId(getContext(), "ic_login_nosee"));
            // Puts the cursor back at the end of the text after the transformation change.
            mEtpassword.setSelection(mEtpassword.getText().length());
        } else if (id == ResourceUtil.getId(getContext(), "iv_image_code")) { //更新图片验证码
            // Tapping the captcha image fetches a fresh one.
            initImageCode();
        }
    }

    /**
     * Dismisses this dialog before showing NewLoginDialog, and hands over the same callback so the
     * caller still gets the login result.
     */
    private void acLogin() {
        dismiss();
        NewLoginDialog newLoginDialog = new NewLoginDialog(getContext());
        newLoginDialog.setCallback(mCallback);
        newLoginDialog.show();
    }


    /**
     * Starts true, so the agreement counts as accepted until the user unchecks it.
     */
    private boolean mProtocolChecked = true;
    private boolean isPswShown;
    private ImageView showPswIv;

    /**
     * 60000 ms in total with a tick every 1000 ms gives a one-minute countdown shown in whole
     * seconds. The single instance is started by getValidateCode and cancelled in onStop.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    /**
     * 获取验证码
     */
    private void getValidateCode() {

        // An empty phone number after trimming shows a message and sends no request.
        String phone = mEtphoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            CommonUtil.showMessage(getContext(), "手机号不能为空..");
            return;
        }
        // The current milliseconds as a decimal string, cut to its first 10 digits, give whole
        // Unix seconds: 1700000000123 becomes "1700000000". This holds while the millisecond count
        // has 13 digits.
        String time = (System.currentTimeMillis() + "").substring(0, 10);

        String game_key = mGameParams.getKey();
        String game_id = mGameParams.getGameId();
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("type", "reg");
        params.put("game_id", game_id);
        params.put("time", time);
        // The sign covers only what is in this list, so every field put into params must also be
        // added here with the same value.
        ArrayList<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("phone", phone));
        paramList.add(new BasicNameValuePair("type", "reg"));
        paramList.add(new BasicNameValuePair("game_id", game_id));
        paramList.add(new BasicNameValuePair("time", time));
        // In image-code mode the captcha is required. An empty one stops the request before
        // anything is sent; otherwise device_id and image_code join both the sent fields and the
        // signed list.
        if ("1".equals(GameSDK.defaultSDK().imageCode)) {
            String photoCode = photoCodeEt.getText().toString();
            if (TextUtils.isEmpty(photoCode)) {
                CommonUtil.showMessage(getContext(), "图片验证码不能为空..");
                return;
            }
            params.put("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext()));
            params.put("image_code", photoCode);
            paramList.add(new BasicNameValuePair("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext())));
            paramList.add(new BasicNameValuePair("image_code", photoCode));
        }
        // The sign is added after the list is hashed, so it never covers itself.
        params.put("sign", MD5.getMD5(game_key + HashMapUtil.sort(paramList)));
        // ProgressDataCallback shows a progress dialog with the given text while the request runs.
        JHttpClient.post(getContext(), Constant.PHONE_LOGINCODE, params, BindPhoneNumberResponse.class, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(), "正在下发验证码...")) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse bindPhoneNumberResponse) {
                // State "1" starts the resend countdown. Any other state shows the server's
                // message and leaves the button usable.
                if (bindPhoneNumberResponse.getState().equals("1")) {
                    myCountDownTimer.start();
                } else {
                    CommonUtil.showMessage(getContext(), bindPhoneNumberResponse.getMsg());
                }
            }
        });
        L.e("code", "--------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismissed dialog keeps no countdown running.
        myCountDownTimer.cancel();
    }

    /**
     * An inner class, so its ticks can update mBtnValidateCode directly.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The button is disabled on every tick, which keeps it unusable for the whole
            // countdown.
            mBtnValidateCode.setEnabled(false);
            // For 45300 ms left the text is "45S重新发送". The red span runs from the index of "S" (2)
            // to 2 + 5 = 7, so only the suffix turns red and the number keeps its default color.
            String back = (millisUntilFinished / 1000) + "S重新发送";
            int start = back.indexOf("S重新发送");
            int end = start + "S重新发送".length();
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(back);
            strBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mBtnValidateCode.setText(strBuilder);
        }

        @Override
        public void onFinish() {

            // When the countdown ends, the label is restored and the button can send again.
            mBtnValidateCode.setText("发送验证码");
            mBtnValidateCode.setEnabled(true);

        }
    }

    /**
     * 手机登陆
     */
    private void mobileLogin() {

        // Checks run in this order: phone, SMS code, password, then the agreement flag. The first
        // one that fails shows its message and returns before any request is built. An exception
        // thrown while building or posting the request is caught below and shown as a
        // parse-failure message.
        try {
            String packageName = mGameParams.getPackage_name();
            // Read straight from the field here, not from the etcode field that the text watcher
            // keeps.
            String etcode = mEtValidate.getText().toString().trim();
            String etphoneNumber = mEtphoneNumber.getText().toString().trim();
            String etpassword = mEtpassword.getText().toString().trim();
            if (TextUtils.isEmpty(etphoneNumber)) {
                CommonUtil.showMessage(getContext(), "手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(etcode)) {
                CommonUtil.showMessage(getContext(), "请输入验证码");
                return;
            }
            if (TextUtils.isEmpty(etpassword)) {
                CommonUtil.showMessage(getContext(), "密码不能为空");
                return;
            }
            if (!mProtocolChecked) {
                CommonUtil.showMessage(getContext(), "请选择用户协议");
                return;
            }
            // Same 10-digit seconds timestamp as in getValidateCode.
            String time = (System.currentTimeMillis() + "").substring(0, 10);
            String device_id = DeviceManager.getInstance().getImei(getContext());
            String device_name = DevicesUtil.getPhoneModel();
            String device_version = DevicesUtil.getSysVersion();
            String uuid = DevicesUtil.getPUID();
            String package_version = mGameParams.getPackage_version();
            String game_key = mGameParams.getKey();
            String game_id = mGameParams.getGameId();


            RequestParams params = new RequestParams();
            params.put("username", etphoneNumber);
            params.put("password", etpassword);
            params.put("verity", etcode);
            params.put("reg_type", "2");
            params.put("device_type", "2");
            params.put("device_id", device_id);
            params.put("device_name", device_name);
            params.put("device_version", device_version);
            params.put("uuid", uuid);
            params.put("channel_id", mGameParams.getReferer());
            params.put("package_name", packageName);
            params.put("package_version", package_version);
            params.put("sdk_version", "1.2");
            params.put("game_id", game_id);
            params.put("time", time);

            // Mirrors params field by field, in the same values, so that the sign covers exactly
            // what is sent.
            ArrayList<NameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("username", etphoneNumber));
            paramList.add(new BasicNameValuePair("password", etpassword));
            paramList.add(new BasicNameValuePair("verity", etcode));
            paramList.add(new BasicNameValuePair("reg_type", "2"));
            paramList.add(new BasicNameValuePair("device_type", "2"));
            paramList.add(new BasicNameValuePair("device_id", device_id));
            paramList.add(new BasicNameValuePair("device_name", device_name));
            paramList.add(new BasicNameValuePair("device_version", device_version));
            paramList.add(new BasicNameValuePair("uuid", uuid));
            paramList.add(new BasicNameValuePair("channel_id", mGameParams.getReferer()));
            paramList.add(new BasicNameValuePair("package_name", packageName));
            paramList.add(new BasicNameValuePair("package_version", package_version));
            paramList.add(new BasicNameValuePair("sdk_version", "1.2"));
            paramList.add(new BasicNameValuePair("game_id", game_id));
            paramList.add(new BasicNameValuePair("time", time));

            // The sign is the MD5 of the game key followed by the sorted string of the list.
            String sign = MD5.getMD5(game_key + HashMapUtil.sort(paramList));
            params.put("sign", sign);

            JHttpClient.post(getContext(), Constant.PHONE_LOGIN, params, LoginResponse.class, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(getContext(), "正在登录...")) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, LoginResponse loginResponse) {
                    // On state "1" the "phone" preference is set to true and the callback gets 200
                    // before the account is saved. The file name is the package name up to its
                    // first underscore, so "abc_def" gives "abc", and a name without an underscore
                    // is used whole.
                    if (loginResponse.getState().equals("1")) {
                        SharedPreferenceUtil.savePreference(getContext(), "phone", true);
                        if (mCallback != null)
                            mCallback.onSuccess(200, loginResponse);
                        String[] loginfile = packageName.split("_");
                        if (loginfile != null) {
                            filename = loginfile[0];
                        }
                        // Stores the phone number and the typed password under that file name; the
                        // dialog closes only after this save.
                        CommonUtil.saveLoginAccount(getContext(), etphoneNumber, etpassword, filename);
                        dismiss();
                    } else {
                        // Any other state shows the server's message and keeps the dialog open for
                        // another try.
                        CommonUtil.showMessage(getContext(), loginResponse.getMsg());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // The printed trace and the generic message are the only handling for any failure in
            // this block.
            CommonUtil.showMessage(getContext(), "数据解析失败");
        }
        L.e("mobileLogin", "------");
    }

    private void floatMenuManager() {
        FloatMenuManager menuManager = FloatMenuManager.getInstance();
    }

    /**
     * Binds each view by its resource name. setListener, processLogic and the request methods all
     * use these references.
     */
    @Override
    protected void findViewById() {
        mEtValidate = (EditText) findViewById("et_login_code");
        mEtpassword = (EditText) findViewById("et_login_phone_password");
        mEtphoneNumber = (EditText) findViewById("et_login_phone");
        mBtnLogin = (Button) findViewById("btn_login_phone");
        mBtnValidateCode = (TextView) findViewById("txt_login_forget_code");
        mLogin = (TextView) findViewById("img_back");
        mAgreement = (TextView) findViewById("txt_login_register");
        mCbxJQProtocol = (CheckBox) findViewById("cbx_register");
        showPswIv = (ImageView) findViewById("iv_nlp_show_psw");
        photoCodeEt = (EditText) findViewById("et_photo_code");
        imageCodeIv = (ImageView) findViewById("iv_image_code");
    }

    @Override
    protected void processLogic() {
        // Html.fromHtml renders the agreement title in orange after a plain "同意" prefix.
        mAgreement.setText(Html.fromHtml("同意<font color=\"#FF8800\">" + "《用户注册和隐私协议》"
                + "</font>"));
        // Every signed request reads its key, game id and package fields from this object.
        mGameParams = ((GameApplication) getContext().getApplicationContext()).getGameParams();

        // The same imageCode flag decides both whether the captcha row and its divider "v_line3"
        // are shown and whether getValidateCode demands a captcha. In that mode the first image is
        // fetched at once.
        if ("1".equals(GameSDK.defaultSDK().imageCode)) { //显示图片验证码
            photoCodeEt.setVisibility(View.VISIBLE);
            imageCodeIv.setVisibility(View.VISIBLE);
            findViewById("v_line3").setVisibility(View.VISIBLE);
            initImageCode();
        } else {
            photoCodeEt.setVisibility(View.GONE);
            imageCodeIv.setVisibility(View.GONE);
            findViewById("v_line3").setVisibility(View.GONE);
        }

    }

    /**
     * Posts a signed request with the device id, type "reg", game id, package name and time, under
     * the same sign rule as the other requests. The reply is parsed by hand, not mapped to a
     * response class.
     */
    private void initImageCode() {
        String time = (System.currentTimeMillis() + "").substring(0, 10);
        RequestParams params = new RequestParams();
        params.put("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext()));
        params.put("type", "reg");
        params.put("game_id", mGameParams.getGameId());
        params.put("package_name", mGameParams.getPackage_name());
        params.put("time", time);
        ArrayList<NameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("device_id", DeviceManager.getInstance().getImei(getContext().getApplicationContext())));
        paramList.add(new BasicNameValuePair("type", "reg"));
        paramList.add(new BasicNameValuePair("game_id", mGameParams.getGameId()));
        paramList.add(new BasicNameValuePair("package_name", mGameParams.getPackage_name()));
        paramList.add(new BasicNameValuePair("time", time));
        String sortedParams = HashMapUtil.sort(paramList);
        String sign = MD5.getMD5(mGameParams.getKey() + sortedParams);
        params.put("sign", sign);
        L.e("GET_IMAGE", "________");
        JHttpClient.post(getContext(), Constant.GET_IMAGE, params, String.class, new DataCallback<String>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // optInt gives 0 when "state" is missing, so only an explicit 1 updates the
                    // image. Any other reply leaves the current image in place.
                    if (jsonObject.optInt("state") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String code = data.optString("code");
                        try {
                            // Base64 text in data.code is decoded to bytes and then to a Bitmap.
                            // decodeByteArray returns null for bytes that are not an image, and
                            // that null clears the view.
                            byte[] imageBytes = Base64.decode(code, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            imageCodeIv.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            // Bad Base64 is only logged, and the previous image stays.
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
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * A non-null account fills the phone field and keeps its password in passwords. For null, the
     * last account is looked up from the file named by the "loginfile" preference and passed back
     * in, so the recursion goes one level at most. If that lookup finds nothing, the fields stay
     * unchanged.
     */
    private void initAccount(Account account) {
        if (account != null) {
            String userName = account.getUserName();
            passwords = account.getPassword();
            mEtphoneNumber.setText(userName);
        } else {
            String filename = SpUtil.getData(getContext(), "loginfile");
            Account lastAccount = CommonUtil.getLastLoginAccount(filename);
            if (lastAccount != null) {
                initAccount(lastAccount);
            }
        }

    }

    /**
     * The dialog itself handles every click and routes it through onClick by view id.
     */
    @Override
    protected void setListener() {
        mBtnLogin.setOnClickListener(this);
        mBtnValidateCode.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mEtValidate.setOnClickListener(this);
        mCbxJQProtocol.setOnClickListener(this);
        mEtpassword.setOnClickListener(this);
        showPswIv.setOnClickListener(this);
        imageCodeIv.setOnClickListener(this);

        mEtValidate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps etcode equal to the current text of the SMS code field after each edit.
                etcode = s.toString();
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                if (mIsAutoLogin) {
                }
            }
        });

    }

    /**
     * Issues a GET and, on success, stores an encrypted value built from the device IMEI and the
     * response body as the saved password.
     */
    private void AutoLogin() {
        String etphoneNumber = mEtphoneNumber.getText().toString().trim();
        JHttpClient.get("", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                String getMobileIMIE = CommonUtil.getMobileIMIE(getContext());
                // The IMEI and the response body are joined with "|", so IMEI "X" and body "Y"
                // give "X|Y" before encryption.
                String encrypt = getMobileIMIE + "|" + s;
                String KEY = "KEY_PLACEHOLDER_";
                password = Security.encrypt(encrypt, KEY);
                // The account is saved under the stored "loginfile" name, whereas mobileLogin
                // derives its file name from the package name.
                String loginfile = SpUtil.getData(getContext(), "loginfile");
                CommonUtil.saveLoginAccount(getContext(), etphoneNumber, password, loginfile);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    public void setLastLoginAccount(Account lastAccount) {
        mLastLoginAccount = lastAccount;
    }

    /**
     * Reads the persisted cookies, hands the whole list to Util.setCookies and logs each name. It
     * then joins the pairs as "name=value;" and skips any cookie with an empty name or value:
     * cookies a=1 and b="" give "a=1;". The trailing semicolon is kept, and an empty store gives
     * "".
     */
    private String getCookieText() {

        PersistentCookieStore cookieStore = new PersistentCookieStore(getContext());
        List<Cookie> cookies = cookieStore.getCookies();
        L.d("", "cookies.size() = " + cookies.size());
        Util.setCookies(cookies);
        for (Cookie each : cookies) {
            Log.d("", each.getName());
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                sb.append(cookieName + "=");
                sb.append(cookieValue + ";");
            }

        }
        Log.e("cookie", "length = " + sb.length());
        return sb.toString();
    }

    @Override
    protected void loadLayout() {
        // Resolves the layout by its resource name, like every view lookup in this class.
        setContentView("hj_new_login_phone");
    }
}
