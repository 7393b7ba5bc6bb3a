/*
 * Is the single entry point a game calls. init fills missing GameParams fields, stores them on
 * GameApplication, sets the server in Constant and posts to Constant.INIT for the support QQ and
 * image-code settings. login, enterdata and pay read the stored params back, so init must run
 * first. login picks between automatic and manual login dialogs and shows the float menu before
 * the game's callback. enterdata and pay post forms that signedParams extends with game_id, time
 * and an MD5 sign.
 */
package com.game.sdk.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.Entrydata;
import com.game.sdk.entity.GameParams;
import com.game.sdk.entity.PayInfo;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.DataCallback;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.MD5;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.AutoLoginDialog;
import com.game.sdk.widget.EntryActivity;
import com.game.sdk.widget.FloatMenuManager;
import com.game.sdk.widget.newpage.NewLoginDialog;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK入口: 游戏调用的初始化、登录、角色上报、支付
 */
public class GameSDK {

    private static final String TAG = "GameSDK";
    /**
     * Created on the first defaultSDK call; the synchronized method keeps concurrent first calls
     * from making two instances.
     */
    private static GameSDK sdk;

    /** 注销监听, 由游戏设置 */
    public static LogoutListener listener;
    /** 平台设置: 客服QQ, 是否需要图片验证码("1") */
    public String kfQq = "";
    /**
     * Null until an init response with state "1" and a data object arrives; it then holds the
     * server's text, or "" for a missing key. kfQq likewise starts as "".
     */
    public String imageCode;

    public interface LogoutListener {
        void onLogout();
    }

    private GameSDK() {
    }

    public static synchronized GameSDK defaultSDK() {
        if (sdk == null) {
            sdk = new GameSDK();
        }
        return sdk;
    }

    /**
     * Writes the static listener, so the last listener set replaces any earlier one.
     */
    public void setOnLogoutListener(LogoutListener logoutListener) {
        listener = logoutListener;
    }

    /**
     * 初始化: 保存游戏参数, 指向平台服务器, 获取客服QQ和图片验证码设置
     */
    public void init(Context context, GameParams params) {
        // Each of these four checks fills a field only when the game left it empty, so values the
        // game set are kept.
        if (TextUtils.isEmpty(params.getReferer())) {
            params.setReferer(StatisticsManager.getReferer(context));
        }
        if (TextUtils.isEmpty(params.getAd_param())) {
            params.setAd_param(StatisticsManager.getAdParam(context));
        }
        if (TextUtils.isEmpty(params.getPackage_name())) {
            params.setPackage_name(context.getPackageName());
        }
        if (TextUtils.isEmpty(params.getPackage_version())) {
            // If the version lookup fails, the error is logged, the version stays empty and init
            // carries on.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                params.setPackage_version(info.versionName);
            } catch (Exception e) {
                L.e(TAG, "package version: " + e.getMessage());
            }
        }
        ((GameApplication) context.getApplicationContext()).setGameParams(params);
        // 登录框把账号存在包名前缀的文件里, 注册、找回等按 "loginfile" 读写: 指向同一个文件
        SpUtil.saveData(context, "loginfile", params.getPackage_name().split("_")[0]);
        // A null or empty JQServer, as when the example gets no server extra, selects
        // Constants.URL.
        Constant.setServer(TextUtils.isEmpty(params.getJQServer()) ? Constants.URL : params.getJQServer());

        // Starts empty, so the init form carries only game_id, time and sign.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        RequestParams requestParams = signedParams(params, pairs);
        JHttpClient.post(context, Constant.INIT, requestParams, String.class, new DataCallback<String>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.optJSONObject("data");
                    // Settings change only on state "1" with a data object; any other reply leaves
                    // kfQq and imageCode as they were.
                    if ("1".equals(json.optString("state")) && data != null) {
                        kfQq = data.optString("kf_qq");
                        imageCode = data.optString("image_code");
                    }
                } catch (Exception e) {
                    // A body that is not JSON is logged and ignored; init reports nothing back to
                    // the game.
                    L.e(TAG, "init: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Exception error) {
                L.e(TAG, "init failed: " + statusCode);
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
     * 登录: 有保存的账号和密码时自动登录, 否则显示登录框; 登录成功先显示悬浮按钮再回调游戏
     */
    public void login(final Context context, final SDKCallback<LoginResponse> callback) {
        // Wraps the game's callback so the float menu is shown before the game hears of a success;
        // a null game callback is allowed.
        SDKCallback<LoginResponse> loginCallback = new SDKCallback<LoginResponse>() {
            @Override
            public void onSuccess(int statusCode, LoginResponse data) {
                // Places the menu at x 0 and at a third of CommonUtil.getHeightMetrics: a value of
                // 1920 gives y 640.
                FloatMenuManager.getInstance().showFloatMenu(context, 0,
                        CommonUtil.getHeightMetrics(context) / 3,
                        data.getData().getToken(), data.getData().getUid());
                if (callback != null) {
                    callback.onSuccess(statusCode, data);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        // Reads the params stored by init; the cast also requires the app's Application to be a
        // GameApplication.
        GameParams params = ((GameApplication) context.getApplicationContext()).getGameParams();
        // Uses the same package-name prefix that init saved as "loginfile": "com.demo.game_test"
        // gives "com.demo.game".
        Account lastLoginAccount = CommonUtil.getLastLoginAccount(params.getPackage_name().split("_")[0]);
        // Auto login needs both a saved account and a non-empty password; an account saved without
        // a password goes to the full login dialog.
        if (lastLoginAccount != null && !TextUtils.isEmpty(lastLoginAccount.getPassword())) {
            AutoLoginDialog autoLoginDialog = new AutoLoginDialog(context);
            autoLoginDialog.setLastLoginAccount(lastLoginAccount);
            autoLoginDialog.setCallback(loginCallback);
            autoLoginDialog.show();
        } else {
            NewLoginDialog loginDialog = new NewLoginDialog(context);
            loginDialog.setCallback(loginCallback);
            loginDialog.show();
        }
    }

    /**
     * 角色上报
     */
    public void enterdata(Context context, Entrydata entrydata) {
        GameParams params = ((GameApplication) context.getApplicationContext()).getGameParams();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("uid", entrydata.getUid()));
        pairs.add(new BasicNameValuePair("server_id", entrydata.getServer_id()));
        pairs.add(new BasicNameValuePair("server_name", entrydata.getServer_name()));
        pairs.add(new BasicNameValuePair("role_id", entrydata.getRole_id()));
        pairs.add(new BasicNameValuePair("role_name", entrydata.getRole_name()));
        pairs.add(new BasicNameValuePair("role_level", entrydata.getRole_level()));
        pairs.add(new BasicNameValuePair("update_time", entrydata.getUpdate_time()));
        // Passes null as the progress, and success only logs the body; the game gets no result
        // back from this method.
        JHttpClient.post(context, Constant.ENTER_DATA, signedParams(params, pairs), String.class,
                new ProgressDataCallback<String>(null) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body) {
                        L.d(TAG, "enterdata: " + body);
                    }
                });
    }

    /**
     * 支付: 下单成功显示支付码, 否则显示平台的消息
     */
    public void pay(final Context context, PayInfo payInfo) {
        GameParams params = ((GameApplication) context.getApplicationContext()).getGameParams();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("uid", payInfo.getUid()));
        pairs.add(new BasicNameValuePair("server_id", payInfo.getServer_id()));
        pairs.add(new BasicNameValuePair("role_id", payInfo.getRole_id()));
        pairs.add(new BasicNameValuePair("role_name", payInfo.getRole_name()));
        pairs.add(new BasicNameValuePair("role_level", payInfo.getRole_level()));
        pairs.add(new BasicNameValuePair("cp_order_num", payInfo.getCp_order_num()));
        pairs.add(new BasicNameValuePair("total_fee", payInfo.getTotal_fee()));
        pairs.add(new BasicNameValuePair("ext", payInfo.getExt()));
        pairs.add(new BasicNameValuePair("appstore_id", payInfo.getAppstore_id()));
        JHttpClient.post(context, Constant.PAY, signedParams(params, pairs), String.class,
                new ProgressDataCallback<String>(new DefaultHttpProgress(context, "正在支付...")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // On state "1" the pay code goes to an EntryActivity, with a missing
                            // data object giving an empty code. Any other state shows the server's
                            // msg to the player.
                            if ("1".equals(json.optString("state"))) {
                                JSONObject data = json.optJSONObject("data");
                                new EntryActivity(context, data == null ? "" : data.optString("pay_code")).show();
                            } else {
                                CommonUtil.showMessage(context, json.optString("msg"));
                            }
                        } catch (Exception e) {
                            // A body that is not JSON shows a fixed parse-failure message instead.
                            CommonUtil.showMessage(context, "数据解析失败");
                        }
                    }
                });
    }

    /**
     * pairs + game_id/time, 签名 sign = MD5(key + 排序后的参数)
     */
    private RequestParams signedParams(GameParams params, List<NameValuePair> pairs) {
        // Keeps the first 10 digits of the millisecond clock, which are the whole seconds:
        // 1234567890123 becomes "1234567890".
        String time = (System.currentTimeMillis() + "").substring(0, 10);
        // game_id and time go into the caller's list before signing, so the sign covers both; the
        // list passed in is changed.
        pairs.add(new BasicNameValuePair("game_id", params.getGameId()));
        pairs.add(new BasicNameValuePair("time", time));
        RequestParams requestParams = new RequestParams();
        for (NameValuePair pair : pairs) {
            requestParams.put(pair.getName(), pair.getValue());
        }
        // sign is added only to the form, not to pairs, so it is left out of its own hash; the key
        // is prefixed to the hash input but never sent.
        requestParams.put("sign", MD5.getMD5(params.getKey() + HashMapUtil.sort(pairs)));
        return requestParams;
    }
}
