/*
 * Exercises account login, auto-login, quick and account registration and phone login through the
 * SDK's dialogs against a fresh local PlatformServer per test. Some tests let the example game
 * open its login flow and read game.result; others build a dialog with open, which injects a
 * callback by reflection so that the outcome lands in the result field. Completion is polled with
 * waitFor on result strings, dialog text or server records, because replies arrive after the click
 * returns. Success checks cover the account stored on the server, the account the SDK saved last
 * and the float button; error tests check the exact toast text and that the dialog stays open.
 */
package com.game.sdk;

import static com.game.sdk.SdkTestSupport.accountFile;
import static com.game.sdk.SdkTestSupport.click;
import static com.game.sdk.SdkTestSupport.floatButton;
import static com.game.sdk.SdkTestSupport.id;
import static com.game.sdk.SdkTestSupport.logInWith;
import static com.game.sdk.SdkTestSupport.savedAccount;
import static com.game.sdk.SdkTestSupport.startExample;
import static com.game.sdk.SdkTestSupport.startServer;
import static com.game.sdk.SdkTestSupport.text;
import static com.game.sdk.SdkTestSupport.type;
import static com.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.game.example.ExampleGameActivity;
import com.game.platform.PlatformServer;
import com.game.sdk.entity.Account;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.widget.AgreementWebView;
import com.game.sdk.widget.AutoLoginDialog;
import com.game.sdk.widget.FloatMenuManager;
import com.game.sdk.widget.Login;
import com.game.sdk.widget.MobileLogin;
import com.game.sdk.widget.Register;
import com.game.sdk.widget.newpage.NewAccountRegisterDialog;
import com.game.sdk.widget.newpage.NewLoginDialog;
import com.game.sdk.widget.newpage.NewMobileLoginDialog;
import com.game.sdk.widget.newpage.NewRegisterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Account login, auto-login, registration and phone login, through the SDK's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Serves both as the number typed into the phone dialogs and as the account name the server
     * stores for it.
     */
    private static final String PHONE = "13800138000";

    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    /** What the callback handed to a dialog opened by the test reports. */
    private String result = "";

    @Before
    public void setUp() throws Exception {
        FloatMenuManager.getInstance().hideFloatMenu();
        server = startServer();
    }

    @After
    public void tearDown() {
        FloatMenuManager.getInstance().hideFloatMenu();
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void accountLogin() throws Exception {
        // The account exists before the game starts, so the first login dialog can use it at once.
        String uid = server.addAccount("player01", "secret01", null);
        ExampleGameActivity game = startExample(server);
        // shown returns null when no such dialog is showing, which would make logInWith fail.
        NewLoginDialog login = shown(NewLoginDialog.class);
        logInWith(login, "player01", "secret01");
        waitFor(() -> game.result.length() > 0);
        assertEquals("login uid=" + uid, game.result);
        assertFalse(login.isShowing());
        // lastAccount yields null unless this name was the last account saved, so this also proves
        // the save order.
        assertEquals("secret01", lastAccount("player01").getPassword());
        assertNotNull(floatButton());
    }

    @Test
    public void olderLoginFromMobileLoginBack() throws Exception {
        String uid = server.addAccount("player02", "secret02", null);
        // Back from MobileLogin opens the older Login; result is still written afterwards, so the
        // callback set here reaches the login done in Login.
        open(new MobileLogin(startExample(server)));
        click(shown(MobileLogin.class), "img_back");
        Login login = shown(Login.class);
        logInWith(login, "player02", "secret02");
        waitFor(() -> result.length() > 0);
        assertEquals("login uid=" + uid, result);
        assertEquals("secret02", lastAccount("player02").getPassword());
    }

    @Test
    public void multiAccountPickAndDelete() throws Exception {
        String uid = server.addAccount("player03", "secret03", null);
        ExampleGameActivity game = startExample(server);
        String file = accountFile();
        // player04 is saved last, so the dialog opens with it filled in, as the next assertion
        // shows.
        CommonUtil.saveLoginAccount(app, "player03", "secret03", file);
        CommonUtil.saveLoginAccount(app, "player04", "secret04", file);
        NewLoginDialog login = open(new NewLoginDialog(game));
        assertEquals("player04", text(login, "et_login_username"));

        // The account list opens in a separate popup window, so popupList looks for it through the
        // window manager, not inside the dialog.
        click(login, "img_login_more");
        ListView list = popupList();
        assertEquals(2, list.getAdapter().getCount());
        // getView builds a fresh row for position 1, player04, and clicks its delete button; the
        // checks below show the entry leaves both the adapter and the saved file.
        list.getAdapter().getView(1, null, list).findViewById(id("img_multiaccount_delete")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<Account> saved = CommonUtil.getAllAccount(file);
        assertEquals(1, saved.size());
        assertEquals("player03", saved.get(0).getUserName());

        // Clicking the remaining row, player03, fills the username field, and the login that
        // follows succeeds for that account.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("player03", text(login, "et_login_username"));
        click(login, "btn_login_login");
        waitFor(() -> result.length() > 0);
        assertEquals("login uid=" + uid, result);
    }

    @Test
    public void autoLogin() throws Exception {
        String uid = server.addAccount("player05", "secret05", null);
        // Saving an account before the game starts sends startExample down the auto-login path
        // instead of showing a login dialog.
        CommonUtil.saveLoginAccount(app, "player05", "secret05", accountFile());
        ExampleGameActivity game = startExample(server);
        waitFor(() -> game.result.length() > 0);
        assertEquals("login uid=" + uid, game.result);
        // Index 0 is the first dialog ever shown, so nothing was shown before the auto-login
        // dialog.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof AutoLoginDialog);
        assertNotNull(floatButton());
    }

    @Test
    public void quickRegister() throws Exception {
        ExampleGameActivity game = startExample(server);
        click(shown(NewLoginDialog.class), "txt_register");
        NewRegisterDialog register = shown(NewRegisterDialog.class);
        // The username is filled in for the player after the dialog opens, so the test waits for
        // it before reading both fields.
        waitFor(() -> text(register, "et_register_username").length() > 0);
        String name = text(register, "et_register_username"), pwd = text(register, "et_register_password");

        click(register, "tv_agreement");
        // The agreement opens as an activity, not a dialog, so it is read from the started
        // intents.
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(AgreementWebView.class.getName(), agreement.getComponent().getClassName());

        ((CheckBox) register.findViewById(id("cb_check"))).setChecked(true);
        click(register, "btn_register_register");
        waitFor(() -> game.result.length() > 0);
        assertEquals("login uid=" + server.account(name).get("uid"), game.result);
        // The generated password shown in the dialog is the one the server stored.
        assertEquals(pwd, server.account(name).get("password"));
        assertEquals(pwd, lastAccount(name).getPassword());
        // the next login starts with the registered account
        final String[] again = {""};
        GameSDK.defaultSDK().login(game, new SDKCallback<LoginResponse>() {
            public void onSuccess(int statusCode, LoginResponse data) {
                again[0] = data.getData().getUid();
            }

            public void onFailure() {
                again[0] = "failed";
            }
        });
        // Checked straight after login(), so the auto-login dialog is shown during that call,
        // before any reply.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        waitFor(() -> again[0].length() > 0);
        assertEquals(server.account(name).get("uid"), again[0]);
    }

    @Test
    public void olderQuickRegister() throws Exception {
        // This older flow registers without ticking any agreement box.
        open(new Login(startExample(server)));
        click(shown(Login.class), "txt_register");
        Register register = shown(Register.class);
        waitFor(() -> text(register, "et_register_username").length() > 0);
        String name = text(register, "et_register_username");
        click(register, "btn_register_register");
        waitFor(() -> result.length() > 0);
        assertEquals("login uid=" + server.account(name).get("uid"), result);
        assertEquals(text(register, "et_register_password"), lastAccount(name).getPassword());
    }

    @Test
    public void accountRegister() throws Exception {
        ExampleGameActivity game = startExample(server);
        click(shown(NewLoginDialog.class), "tv_login_account_register");
        NewAccountRegisterDialog register = shown(NewAccountRegisterDialog.class);
        type(register, "et_nar_account", "player06");
        type(register, "et_nar_psw", "secret06");
        type(register, "et_nar_psw_again", "secret06");
        ((CheckBox) register.findViewById(id("cb_nar_check"))).setChecked(true);
        click(register, "btn_nar_register");
        waitFor(() -> game.result.length() > 0);
        assertEquals("login uid=" + server.account("player06").get("uid"), game.result);
        assertEquals("secret06", lastAccount("player06").getPassword());
    }

    @Test
    public void phoneLogin() throws Exception {
        ExampleGameActivity game = startExample(server);
        click(shown(NewLoginDialog.class), "txt_login_phone");
        phoneLogIn(shown(NewMobileLoginDialog.class), "secret07");
        waitFor(() -> game.result.length() > 0);
        assertEquals("login uid=" + server.account(PHONE).get("uid"), game.result);
        // The "phone" preference defaults to false when unset, so true here means the phone login
        // wrote it.
        assertTrue((Boolean) SharedPreferenceUtil.getPreference(app, "phone", false));
        assertEquals("secret07", lastAccount(PHONE).getPassword());
    }

    @Test
    public void olderPhoneLogin() throws Exception {
        phoneLogIn(open(new MobileLogin(startExample(server))), "secret08");
        waitFor(() -> result.length() > 0);
        assertEquals("login uid=" + server.account(PHONE).get("uid"), result);
        assertTrue((Boolean) SharedPreferenceUtil.getPreference(app, "phone", false));
    }

    @Test
    public void phoneLoginWithPictureCode() throws Exception {
        // After this, the phone dialog loads a picture; the test waits for it to become a bitmap
        // and types the code the server last issued for it.
        server.setImageCode("1");
        startExample(server);
        click(shown(NewLoginDialog.class), "txt_login_phone");
        NewMobileLoginDialog phone = shown(NewMobileLoginDialog.class);
        ImageView picture = (ImageView) phone.findViewById(id("iv_image_code"));
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        type(phone, "et_login_phone", PHONE);
        type(phone, "et_photo_code", server.lastImageCode());
        click(phone, "txt_login_forget_code");
        // The code button's text is polled until it ends with this suffix, which the test takes as
        // the send being accepted.
        waitFor(() -> text(phone, "txt_login_forget_code").endsWith("S重新发送"));
        assertNotNull(server.lastSmsCode(PHONE));
    }

    // ---- error paths ----

    @Test
    public void loginRefusesWrongPassword() throws Exception {
        server.addAccount("player09", "secret09", null);
        ExampleGameActivity game = startExample(server);
        NewLoginDialog login = shown(NewLoginDialog.class);
        // A wrong password makes the callback report failure, not a uid.
        logInWith(login, "player09", "wrong999");
        waitFor(() -> game.result.length() > 0);
        assertEquals("login failed", game.result);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        // A failed login saves no account.
        assertNull(lastAccount("player09"));
    }

    @Test
    public void registerRefusesTakenNameAndUntickedAgreement() throws Exception {
        server.addAccount("player10", "secret10", null);
        startExample(server);
        click(shown(NewLoginDialog.class), "txt_register");
        NewRegisterDialog register = shown(NewRegisterDialog.class);
        waitFor(() -> text(register, "et_register_username").length() > 0);
        type(register, "et_register_username", "player10");
        // The unticked agreement is caught before any request, so the toast is checked without
        // waiting; the taken name is only reported by the server after ticking.
        click(register, "btn_register_register");
        assertEquals("请选择用户协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(id("cb_check"))).setChecked(true);
        click(register, "btn_register_register");
        waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.isShowing());
    }

    @Test
    public void accountRegisterRefusesBadPasswords() throws Exception {
        // The agreement is ticked first, so each click reaches the password checks.
        NewAccountRegisterDialog register = open(new NewAccountRegisterDialog(startExample(server)));
        ((CheckBox) register.findViewById(id("cb_nar_check"))).setChecked(true);
        type(register, "et_nar_account", "player11");
        type(register, "et_nar_psw", "secret11");
        type(register, "et_nar_psw_again", "secret12");
        click(register, "btn_nar_register");
        // Passwords of valid length that differ fail on mismatch; the matching three-letter pair
        // that follows fails on the length rule instead.
        assertEquals("新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(register, "et_nar_psw", "abc");
        type(register, "et_nar_psw_again", "abc");
        click(register, "btn_nar_register");
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneLoginChecksPhoneAndCode() throws Exception {
        NewMobileLoginDialog phone = open(new NewMobileLoginDialog(startExample(server)));
        click(phone, "txt_login_forget_code");
        // The code button and the login button give different empty-phone messages, told apart by
        // the trailing dots.
        assertEquals("手机号不能为空..", ShadowToast.getTextOfLatestToast());
        click(phone, "btn_login_phone");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(phone, "et_login_phone", PHONE);
        click(phone, "btn_login_phone");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        click(phone, "txt_login_forget_code");
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        // Chooses whichever six-digit code differs from the one sent, so the code is always wrong.
        type(phone, "et_login_code", "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        type(phone, "et_login_phone_password", "secret13");
        click(phone, "btn_login_phone");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.isShowing());
        // The rejected login creates no account for the number.
        assertNull(server.account(PHONE));
    }

    // ---- helpers ----

    /** Shows a dialog the SDK itself opens elsewhere, with a callback that writes {@link #result}. */
    private <T extends Dialog> T open(T dialog) throws Exception {
        SDKCallback<LoginResponse> callback = new SDKCallback<LoginResponse>() {
            @Override
            public void onSuccess(int statusCode, LoginResponse data) {
                result = "login uid=" + data.getData().getUid();
            }

            @Override
            public void onFailure() {
                result = "login failed";
            }
        };
        // getMethod finds only a public setCallback taking exactly SDKCallback; a dialog without
        // one makes open throw NoSuchMethodException.
        dialog.getClass().getMethod("setCallback", SDKCallback.class).invoke(dialog, callback);
        // The callback is set before show, so it is in place before any click can finish a login.
        dialog.show();
        return dialog;
    }

    /** Asks for a code for PHONE, then logs in with it and pwd. */
    private void phoneLogIn(Dialog phone, String pwd) throws InterruptedException {
        type(phone, "et_login_phone", PHONE);
        click(phone, "txt_login_forget_code");
        // Waits until the send has gone through, so lastSmsCode already holds this number's code
        // when it is read.
        waitFor(() -> text(phone, "txt_login_forget_code").endsWith("S重新发送"));
        type(phone, "et_login_code", server.lastSmsCode(PHONE));
        type(phone, "et_login_phone_password", pwd);
        click(phone, "btn_login_phone");
    }

    /** The latest showing dialog of that class, or null. */
    private static <T extends Dialog> T shown(Class<T> cls) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The list holds every dialog shown so far, oldest first, so scanning backwards returns
        // the newest match.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // isShowing skips dialogs that were dismissed but remain in the list.
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return cls.cast(dialogs.get(i));
            }
        }
        return null;
    }

    private ListView popupList() {
        ListView found = null;
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Every root view in the window manager is searched, the popup included; if several hold
        // the list, the last one wins.
        for (View v : wm.getViews()) {
            View list = v.findViewById(id("cs_lv_miltiaccount"));
            if (list != null) {
                found = (ListView) list;
            }
        }
        assertNotNull(found);
        return found;
    }

    private Account lastAccount(String name) {
        // savedAccount gives only the most recently saved account, so an earlier save under this
        // name counts as missing.
        Account last = savedAccount();
        return last != null && last.getUserName().equals(name) ? last : null;
    }
}
