/*
 * Sign-up dialog: when shown, it asks the server for a suggested username and password and fills
 * them into the form. The register button posts the entered credentials with device, package and
 * game details plus an MD5 signature. Both requests read the game settings that processLogic loads
 * from the application object into mGameParams. When the response state is "1", the dialog
 * screenshots itself to external storage, reports the response to the SDK callback, dismisses
 * itself and stores the account; any other state shows the server's message. The two links swap
 * this dialog for the Login or MobileLogin dialog, handing over the same callback.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.GameParams;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.DataCallback;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.DeviceManager;
import com.game.sdk.util.DevicesUtil;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.util.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;


public class Register extends BaseDialog {
    private CheckBox check_box;
    /**
     * Tracks the password field's mode for the check_box toggle; it starts false, so the first tap
     * applies the masking transformation and the second tap shows the text plainly.
     */
    private boolean isChecked = false;

    private TextView mTxtBackLogin, mTxtMobileLogin;
    private EditText mEtUserName, mEtPassword;
    private Button mBtnRegister;
    private CheckBox mCbxJQProtocol;
    private GameParams mGameParams;
    /**
     * Handed on to whichever login dialog replaces this one, and told of a successful registration
     * with code 200; it may be null, which every use checks.
     */
    private SDKCallback<LoginResponse> mCallback;
    private Account mLastRegisterAccount;
    /**
     * Set on success to the package name's text before the first underscore, so "abc_123" gives
     * "abc" and a name without an underscore is kept whole.
     */
    private String filename;

    public Register(Context context) {
        super(context, 0.9f);
    }

    public void setCallback(SDKCallback<LoginResponse> callback) {
        mCallback = callback;
    }

    @Override
    protected void setListener() {
        mBtnRegister.setOnClickListener(this);
        mTxtBackLogin.setOnClickListener(this);
        check_box.setOnClickListener(this);
        mTxtMobileLogin.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView("hj_register");
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the view id with ids resolved from resource names at
        // each click, so these names must match the ones used in findViewById.
        if (v.getId() == ResourceUtil.getId(getContext(), "btn_register_register")) {
            register();

        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_login_phone")) {
            backLogin(false, null);

        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_register_jq_protocol")) {
            showNoticeDialog();

        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_register_back_login")) {
            mobileLogin();

        } else if (v.getId() == ResourceUtil.getId(getContext(), "check_box")) {
            if (!isChecked) {
                // Both transformations keep the field's text and only change how it is displayed.
                mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isChecked = true;
            } else if (isChecked) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isChecked = false;
            }
        }
    }

    /**
     * Dismisses first, then builds a fresh MobileLogin on the same context and passes the callback
     * along, so the caller still hears the final login result.
     */
    private void mobileLogin() {
        Register.this.dismiss();
        MobileLogin mobileLogin = new MobileLogin(Register.this.getContext());
        mobileLogin.setCallback(mCallback);
        mobileLogin.show();
    }

    /**
     * Renders the view into an ARGB_8888 bitmap at the view's current size, then writes it as a
     * PNG under HJGAME/ScreenImage on external storage, named by getFileName. Two shots in the
     * same second share a name, and the later one overwrites the earlier.
     */
    private void screenShotView(View view) {

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        String sdCardPath = getSDCardPath();
        // no external storage mounted: nothing to save to
        if (sdCardPath == null) {
            return;
        }
        String path = sdCardPath + "/HJGAME/ScreenImage";
        try {
            File dirPath = new File(path);
            String filePath = path + "/" + getFileName() + ".png";
            File file = new File(filePath);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            if (null != fos) {
                try {
                    // The quality value 90 has no effect for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The toast and the media-scan broadcast run only after the stream is closed, so
                // the scanner indexes the finished file and it can appear in the gallery.
                Toast.makeText(getContext(), "截屏文件已保存至系统相册", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                getContext().sendBroadcast(intent);

            }
        } catch (Exception e) {
            // Failures in creating the folder or writing the file are only logged; the
            // registration flow that called this carries on regardless.
            e.printStackTrace();
        }


    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED; a read-only or
     * removed card gives null, which screenShotView treats as nothing to save.
     */
    private String getSDCardPath() {
        String state = Environment.getExternalStorageState();
        File file = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
        }
        if (file != null) {
            return file.toString();
        } else {
            return null;
        }
    }

    /**
     * Opens AgreementWebView as an activity started from the dialog's context.
     */
    private void showNoticeDialog() {
        Intent intent = new Intent();
        intent.setClass(getContext(), AgreementWebView.class);
        getContext().startActivity(intent);
    }

    public static String getFileName() {
        return getTimestamp();
    }

    /**
     * Uses local time in the pattern yyyyMMddHHmmss, so the result is always 14 digits, ending for
     * example in 090507 for 09:05:07.
     */
    public static String getTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long date = System.currentTimeMillis();
        String datetime = format.format(new Date(date));
        return datetime;
    }


    private void backMobileLogin(boolean isSuccess, final Account account) {
        Register.this.dismiss();
        MobileLogin mobileLogin = new MobileLogin(Register.this.getContext());
        mobileLogin.setCallback(mCallback);
        mobileLogin.show();
    }

    /**
     * The arguments are not read; the method only swaps this dialog for a Login dialog that
     * carries the same callback.
     */
    private void backLogin(boolean isSuccess, final Account account) {
        Register.this.dismiss();
        Login login = new Login(Register.this.getContext());
        login.setCallback(mCallback);
        login.show();
    }

    /**
     * Validation is left to CommonUtil.checkFormat, and nothing is sent when it returns false. The
     * trimmed username and password go into both the posted params and paramList.
     */
    private void register() {
        String username = mEtUserName.getText().toString().trim();
        final String password = mEtPassword.getText().toString().trim();
        boolean flag = CommonUtil.checkFormat(getContext(), username, password);

        if (flag == false) {
            return;
        }

        try {
            String packageName = mGameParams.getPackage_name();
            RequestParams params = new RequestParams();

            params.put("username", username);
            params.put("password", password);

            // Keeps the first 10 digits of the 13-digit millisecond clock, which is the Unix time
            // in whole seconds.
            String time = (System.currentTimeMillis() + "").substring(0, 10);

            String imei = DeviceManager.getInstance().getImei(getContext());
            String phoneModel = DevicesUtil.getPhoneModel();
            String sysVersion = DevicesUtil.getSysVersion();
            String puid = DevicesUtil.getPUID();
            String package_version = mGameParams.getPackage_version();
            String referer = mGameParams.getReferer();

            String key = mGameParams.getKey();
            String game_id = mGameParams.getGameId();

            // reg_type 1, device_type 2 and sdk_version are fixed; the double 1.2 concatenated
            // with "" prints as "1.2".
            params.put("reg_type", 1 + "");
            params.put("device_type", 2 + "");
            params.put("device_id", imei);
            params.put("device_name", phoneModel);
            params.put("device_version", sysVersion);
            params.put("uuid", puid);
            params.put("channel_id", referer);
            params.put("package_name", packageName);
            params.put("package_version", package_version);
            params.put("sdk_version", 1.2 + "");
            params.put("game_id", game_id);
            params.put("time", time);
            // paramList only feeds the signature and holds the same fourteen fields as params,
            // sign excluded. A field added to one list has to be added to the other so the
            // signature covers what is posted.
            List<BasicNameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("reg_type", 1 + ""));
            paramList.add(new BasicNameValuePair("device_type", 2 + ""));
            paramList.add(new BasicNameValuePair("username", username));
            paramList.add(new BasicNameValuePair("password", password));
            paramList.add(new BasicNameValuePair("device_id", imei));
            paramList.add(new BasicNameValuePair("device_name", phoneModel));
            paramList.add(new BasicNameValuePair("device_version", sysVersion));
            paramList.add(new BasicNameValuePair("uuid", puid));
            paramList.add(new BasicNameValuePair("channel_id", referer));
            paramList.add(new BasicNameValuePair("package_name", packageName));
            paramList.add(new BasicNameValuePair("package_version", package_version));
            paramList.add(new BasicNameValuePair("sdk_version", 1.2 + ""));
            paramList.add(new BasicNameValuePair("game_id", game_id));
            paramList.add(new BasicNameValuePair("time", time));
            // signature: MD5 of the game key followed by the sorted parameters
            String sign = MD5.getMD5(key + HashMapUtil.sort(paramList));

            params.put("sign", sign);
            L.e("register", "-----");
            // The request shows a DefaultHttpProgress with a "registering" text while it runs.
            JHttpClient.post(getContext(), Constant.REGISTER, params, LoginResponse.class, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(getContext(), "正在注册...")) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
                    if (response.getState().equals("1")) {
                        SharedPreferenceUtil.savePreference(Register.this.getContext(), "phone", false);
                        SharedPreferenceUtil.savePreference(Register.this.getContext(), "auth", false);

                        // The screenshot is taken while the dialog is still showing, before the
                        // dismiss below removes its window, so the filled-in credentials are
                        // captured.
                        screenShotView(Register.this.getWindow().getDecorView());
                        if (mCallback != null) {
                            mCallback.onSuccess(200, response);
                        }
                        Register.this.dismiss();

                        // String.split never returns null, and split[0] exists even when the name
                        // has no underscore.
                        String[] split = packageName.split("_");
                        if (split != null) {
                            filename = split[0];
                        }
                        mLastRegisterAccount = new Account(username, password);
                        // The account is stored in the file path kept in SpUtil under "loginfile",
                        // both as a saved account and as the current login.
                        String loginFile = SpUtil.getData(Register.this.getContext(), "loginfile");
                        CommonUtil.saveAccount(mLastRegisterAccount, loginFile);
                        CommonUtil.saveLoginAccount(Register.this.getContext(), username, password, loginFile);

                    } else {
                        CommonUtil.showMessage(Register.this.getContext(), response.getMsg());
                    }
                }

            });
        } catch (Exception e) {
            // Reached when building or posting the request throws, for example if mGameParams has
            // not yet been loaded by processLogic; the user then sees a generic data-parse failure
            // message.
            e.printStackTrace();
            Log.e("error", e + "");
            CommonUtil.showMessage(getContext(), "数据解析失败");
        }
    }

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById("et_register_username");
        mEtPassword = (EditText) findViewById("et_register_password");
        mBtnRegister = (Button) findViewById("btn_register_register");
        mTxtBackLogin = (TextView) findViewById("txt_login_phone");
        mTxtMobileLogin = (TextView) findViewById("txt_register_back_login");
        check_box = (CheckBox) findViewById("check_box");
    }


    /**
     * Matches zero or more ASCII digits over the whole string, so "" returns true and "12a"
     * returns false; a null argument throws from Pattern.matcher.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void processLogic() {
        // register() reads this field too; the cast fails if the app's Application object is not a
        // GameApplication.
        mGameParams = ((GameApplication) getContext().getApplicationContext()).getGameParams();
        RequestParams params = new RequestParams();

        // Signed the same way as in register(), but over only game_id and time.
        String time = (System.currentTimeMillis() + "").substring(0, 10);
        String key = mGameParams.getKey();
        String game_id = mGameParams.getGameId();

        params.put("game_id", game_id);
        params.put("time", time);
        List<BasicNameValuePair> paramList = new ArrayList<>();
        paramList.add(new BasicNameValuePair("game_id", game_id));
        paramList.add(new BasicNameValuePair("time", time));
        String sign = MD5.getMD5(key + HashMapUtil.sort(paramList));
        params.put("sign", sign);

        // The response is handled as raw text. On state "1", its data field is itself a JSON
        // string holding a suggested username and password, which prefill the form. optString
        // leaves a missing field empty, and any JSON error, including a missing state, is
        // swallowed after logging.
        JHttpClient.post(getContext(), Constant.REGISTER_PASSWORD, params, String.class, new DataCallback<String>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String state = jsonObject.getString("state");
                        if (state.equals("1")) {
                            String data = jsonObject.getString("data");
                            JSONObject js = new JSONObject(data);
                            String username = js.optString("username");
                            String password = js.optString("password");

                            mEtUserName.setText(username);
                            mEtPassword.setText(password);
                        }
                    } catch (Exception e) {
                        L.e("error", "------");
                    }
                }
            }

            // Failure, start and finish do nothing, so a failed fetch just leaves the fields as
            // they were.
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
        L.e("TAG", "--------");
    }

}
