/*
 * Shows the account registration dialog and sends the sign-up request. When the dialog opens,
 * processLogic posts a signed request whose reply, if its state is "1", pre-fills a suggested
 * username and password. Pressing register requires the agreement box to be ticked and
 * CommonUtil.checkFormat to pass, then posts the fields with device and game data signed with the
 * game key. On success it clears two preference flags, saves a screenshot of the dialog, reports
 * to the callback, closes, and stores the account. The other links replace this dialog with a
 * login dialog or open the agreement page, passing the same callback on.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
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
import com.game.sdk.widget.AgreementWebView;
import com.game.sdk.widget.BaseDialog;
import com.game.sdk.widget.MobileLogin;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewRegisterDialog extends BaseDialog {

    /**
     * Set from the first underscore-separated part of the package name after a successful
     * registration.
     */
    private String filename;
    private EditText mEtUserName;
    private EditText mEtPassword;
    /**
     * Holds the credentials of the last successful registration, as they were sent to the server.
     */
    private Account mLastRegisterAccount;
    private GameParams mGameParams;
    private SDKCallback<LoginResponse> mCallback;
    private Button mBtnRegister;
    private TextView mTxtBackLogin;
    private CheckBox checkView;
    private TextView agreementTv;
    /**
     * Tracks the password masking state for the check_box branch; it starts false, so the first
     * click there masks the password.
     */
    private boolean isChecked = false;

    public NewRegisterDialog(Context context) {
        super(context, 0.9f);
    }

    public void setCallback(SDKCallback<LoginResponse> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name at each click, so each branch compares against
        // an id resolved from a layout name.
        if (v.getId() == ResourceUtil.getId(getContext(), "btn_register_register")) {
            // Registration is blocked until the agreement box is ticked; otherwise a toast asks
            // the user to select the user agreement.
            if (checkView.isChecked()) {
                register();
            } else {
                Toast.makeText(getContext(), "请选择用户协议", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_login_phone")) {
            backLogin(false, null);
        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_register_jq_protocol")) {
            showNoticeDialog();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "txt_register_back_login")) {
            mobileLogin();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "check_box")) {
            // Each click flips between masked and plain text and flips isChecked to match.
            if (!isChecked) {
                mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isChecked = true;
            } else if (isChecked) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isChecked = false;
            }
        } else if (v.getId() == ResourceUtil.getId(getContext(), "tv_agreement")) {
            Intent intent = new Intent();
            intent.setClass(getContext(), AgreementWebView.class);
            getContext().startActivity(intent);

        }
    }

    /**
     * Closes this dialog before showing the mobile login dialog, which receives the same callback,
     * so the caller still gets the final result.
     */
    private void mobileLogin() {
        dismiss();
        MobileLogin mobileLoginDialog = new MobileLogin(getContext());
        mobileLoginDialog.setCallback(this.mCallback);
        mobileLoginDialog.show();
    }

    /**
     * 截屏
     */
    private void screenShotView(View v) {
        // The bitmap matches the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        v.draw(canvas);
        String sdcardPath = getSDCardPath();
        // Without mounted external storage nothing is saved and no toast is shown.
        if (sdcardPath == null) {
            return;
        }
        String dirPath = sdcardPath + "/ExampleStudio/ScreenImage";// 屏幕图片保存目录路径
        try {
            File fileDir = new File(dirPath);
            // Names the file from the current time to the second, for example 20240102030405.png,
            // so two shots within one second go to the same file.
            File imagefile = new File(dirPath + "/" + getFileName() + ".png");
            if (!fileDir.exists()) {//判断文件目录是否存在，如果不存在，创建目录
                fileDir.mkdirs();
            }
            if (!imagefile.exists()) {//判断文件是否存在，如果不存在，实例化文件
                imagefile.createNewFile();
            }
            // Any exception from creating the folder, the file or the stream is caught below and
            // only printed, so a failed save is silent.
            FileOutputStream fos = new FileOutputStream(imagefile);
            if (null != fos) {
                try {
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Toast.makeText(getContext(), "截屏文件已保存至系统相册", Toast.LENGTH_LONG).show();
                //通知系统保存截屏图片至系统相册
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scan broadcast makes the media store index the new file so it shows up in
                // the gallery.
                Uri uri = Uri.fromFile(imagefile);
                intent.setData(uri);
                getContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getSDCardPath() {
        File sdcardDir = null;
        //判断是否有SDcard,状态需为mounted
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            //获取根目录
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        // Returns null when storage is not mounted; screenShotView treats null as "do not save".
        return sdcardDir == null ? null : sdcardDir.toString();
    }

    /**
     * 打开用户协议页面
     */
    private void showNoticeDialog() {
        Intent intent = new Intent();
        intent.setClass(getContext(), AgreementWebView.class);
        getContext().startActivity(intent);
    }

    /**
     * Returns the 14-digit yyyyMMddHHmmss timestamp from getTimestamp, used as the screenshot
     * name.
     */
    public static String getFileName() {
 /*加个当前时间 yyyyMMddHHmmss为格式*/
        return getTimestamp();
    }

    public static String getTimestamp() {
        SimpleDateFormat simDF = new SimpleDateFormat("yyyyMMddHHmmss");
        return simDF.format(new Date(System.currentTimeMillis()));
    }

    private void backMobileLogin(boolean back, Account account) {
        dismiss();
        MobileLogin mobileLogin = new MobileLogin(getContext());
        mobileLogin.setCallback(this.mCallback);
        mobileLogin.show();
    }


    /**
     * Both arguments are ignored; the method always swaps this dialog for a fresh NewLoginDialog
     * with the same callback.
     */
    private void backLogin(boolean back, Account account) {
        dismiss();
        NewLoginDialog loginDialog = new NewLoginDialog(getContext());
        loginDialog.setCallback(mCallback);
        loginDialog.show();
    }

    private void register() {
        // Both fields are trimmed, so surrounding spaces are never sent or stored as part of the
        // credentials.
        final String username = mEtUserName.getText().toString().trim();
        final String password = mEtPassword.getText().toString().trim();
        boolean checkFormat = CommonUtil.checkFormat(getContext(), username, password);
        if (checkFormat) {
            try {
                // Needs mGameParams, which is only assigned in processLogic; if it is still null
                // the exception is caught below and a data parse failure message is shown.
                String package_name = mGameParams.getPackage_name();

                RequestParams params = new RequestParams();
                params.put("username", username);
                params.put("password", password);

                String time = System.currentTimeMillis() + "";
                // Cuts the 13-digit millisecond clock to whole seconds, for example 1234567890123
                // becomes "1234567890".
                time = time.substring(0, 10);
                String device_id = DeviceManager.getInstance().getImei(getContext());
                String device_name = DevicesUtil.getPhoneModel();
                String device_version = DevicesUtil.getSysVersion();
                String uuid = DevicesUtil.getPUID();
                String package_version = mGameParams.getPackage_version();
                String key = mGameParams.getKey();
                String game_id = mGameParams.getGameId();
                String rec_type = "1";

                params.put("reg_type", rec_type);
                params.put("device_type", "2");
                params.put("device_id", device_id);
                params.put("device_name", device_name);
                params.put("device_version", device_version);
                params.put("uuid", uuid);
                params.put("channel_id", mGameParams.getReferer());
                params.put("package_name", package_name);
                params.put("package_version", package_version);
                params.put("sdk_version", "1.2");
                params.put("game_id", game_id);
                params.put("time", time);
                // The signature is computed from this list, not from params, so each field must be
                // added to both or the sent value is not covered by the sign.
                ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
                parms.add(new BasicNameValuePair("reg_type", rec_type));
                parms.add(new BasicNameValuePair("device_type", "2"));
                parms.add(new BasicNameValuePair("username", username));
                parms.add(new BasicNameValuePair("password", password));
                parms.add(new BasicNameValuePair("device_id", device_id));
                parms.add(new BasicNameValuePair("device_name", device_name));
                parms.add(new BasicNameValuePair("device_version", device_version));
                parms.add(new BasicNameValuePair("uuid", uuid));
                parms.add(new BasicNameValuePair("channel_id", mGameParams.getReferer()));
                parms.add(new BasicNameValuePair("package_name", package_name));
                parms.add(new BasicNameValuePair("package_version", package_version));
                parms.add(new BasicNameValuePair("sdk_version", "1.2"));
                parms.add(new BasicNameValuePair("game_id", game_id));
                parms.add(new BasicNameValuePair("time", time));

                // The pairs are ordered by HashMapUtil.sort, the game key is put in front, and the
                // MD5 of that string becomes "sign", which is itself left out of the signed list.
                String signsort = HashMapUtil.sort(parms);
                String signkey = key + signsort;
                String sign = MD5.getMD5(signkey);
                params.put("sign", sign);
                L.e("register", "-----");
                JHttpClient.post(getContext(), Constant.REGISTER, params, LoginResponse.class, new ProgressDataCallback<LoginResponse>(new DefaultHttpProgress(getContext(), "正在注册...")) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, LoginResponse result) {

                        // Only state "1" counts as success; any other state shows the server
                        // message and leaves the dialog open.
                        if (result.getState().equals("1")) {
                            SharedPreferenceUtil.savePreference(getContext(), "phone", false);
                            SharedPreferenceUtil.savePreference(getContext(), "auth", false);
                            // The screenshot is taken before dismiss() so the decor view is still
                            // attached and drawn with the filled-in credentials.
                            screenShotView(getWindow().getDecorView());
                            if (mCallback != null) {
                                mCallback.onSuccess(200, result);
                            }
                            dismiss();

                            // For a package name such as "abc_xyz" this yields "abc"; a name
                            // without an underscore is kept whole.
                            String[] split = package_name.split("_");
                            if (split != null) {
                                filename = split[0];
                            }
                            mLastRegisterAccount = new Account(username, password);
                            // Account storage uses the path saved under "loginfile", written both
                            // by saveAccount and by saveLoginAccount.
                            String file_path = SpUtil.getData(getContext(), "loginfile");
                            CommonUtil.saveAccount(mLastRegisterAccount, file_path);
                            CommonUtil.saveLoginAccount(getContext(), username, password, file_path);
                        } else {
                            CommonUtil.showMessage(getContext(), result.getMsg());
                        }
                    }

                });
            } catch (Exception e) {
                // Catches exceptions thrown while building and sending the request, not those
                // inside the response callback.
                e.printStackTrace();
                Log.e("error", "" + e);
                CommonUtil.showMessage(getContext(), "数据解析失败");
            }
        }

    }

    @Override
    protected void findViewById() {
        // Views are looked up by resource name; checkView is bound to "cb_check", the agreement
        // box tested before registering.
        mEtUserName = (EditText) findViewById("et_register_username");
        mEtPassword = (EditText) findViewById("et_register_password");
        mBtnRegister = (Button) findViewById("btn_register_register");
        mTxtBackLogin = (TextView) findViewById("txt_login_phone");
        agreementTv = (TextView) findViewById("tv_agreement");
        checkView = (CheckBox) findViewById("cb_check");
    }

    /**
     * 正则表达式判断是否为数字
     */
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so an empty string counts as numeric, while "12a" does
        // not.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    protected void processLogic() {
        agreementTv.setText(Html.fromHtml("同意<font color=\"#FF8800\">《用户注册和隐私协议》</font>"));
        // Assigns the game parameters that register later needs for the package name, key, game id
        // and channel.
        mGameParams = ((GameApplication) getContext().getApplicationContext())
                .getGameParams();
        RequestParams params = new RequestParams();
        String time = System.currentTimeMillis() + "";
        // Same seconds timestamp and signing scheme as register, over just game_id and time.
        time = time.substring(0, 10);
        String key = mGameParams.getKey();
        String game_id = mGameParams.getGameId();
        params.put("game_id", game_id);
        params.put("time", time);

        ArrayList<NameValuePair> parms = new ArrayList<NameValuePair>();
        parms.add(new BasicNameValuePair("game_id", game_id));
        parms.add(new BasicNameValuePair("time", time));

        String signsort = HashMapUtil.sort(parms);
        String signkey = key + signsort;
        String sign = MD5.getMD5(signkey);
        params.put("sign", sign);

        JHttpClient.post(getContext(), Constant.REGISTER_PASSWORD, params, String.class, new DataCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                // Fields are filled only when the reply has state "1" and a data object; parse
                // errors are logged and failures ignored, leaving the fields as they were.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.getString("state");
                        if (state.equals("1")) {
                            String data = jsonObject.getString("data");
                            JSONObject dataObject = new JSONObject(data);
                            String registerName = dataObject.optString("username");
                            String registerPassword = dataObject.optString("password");
                            mEtUserName.setText(registerName);
                            mEtPassword.setText(registerPassword);
                        }
                    } catch (Exception e) {
                        L.e("error", "------");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String result, Exception error) {

            }

            @Override
            public void onFinish() {

            }
        });
        L.e("TAG", "--------");
    }

    @Override
    protected void setListener() {
        // Only these three views get click listeners here; the register button's agreement check
        // happens in onClick.
        mBtnRegister.setOnClickListener(this);
        mTxtBackLogin.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView("hj_new_register");
    }

}
