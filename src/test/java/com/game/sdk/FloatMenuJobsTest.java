/*
 * Exercises the floating button shown after a login and each entry of its popup menu, under
 * Robolectric with a local PlatformServer holding one account. Each test logs in through the
 * example game's login dialog, then opens a menu item through chooseItem or menu. It fills the
 * dialog that opens and checks toasts, SharedPreference flags and the server's account record.
 * Time is driven by idling the main looper for set durations, and touches are MotionEvents sent
 * straight to the button, so docking and hiding happen only as the test moves the clock.
 * FloatMenuManager is a singleton, so the button is hidden before and after each test.
 */
package com.game.sdk;

import static com.game.sdk.SdkTestSupport.click;
import static com.game.sdk.SdkTestSupport.find;
import static com.game.sdk.SdkTestSupport.floatButton;
import static com.game.sdk.SdkTestSupport.latestDialog;
import static com.game.sdk.SdkTestSupport.logInWith;
import static com.game.sdk.SdkTestSupport.savedAccount;
import static com.game.sdk.SdkTestSupport.text;
import static com.game.sdk.SdkTestSupport.type;
import static com.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.game.example.ExampleGameActivity;
import com.game.platform.PlatformServer;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.SharedPreferenceUtil;
import com.game.sdk.widget.FloatMenuManager;
import com.game.sdk.widget.SafetyResult;
import com.game.sdk.widget.newpage.NewBindIdDialog;
import com.game.sdk.widget.newpage.NewBindPhoneDialog;
import com.game.sdk.widget.newpage.NewContactUsDialog;
import com.game.sdk.widget.newpage.NewEditPswDialog;
import com.game.sdk.widget.newpage.NewFloatMenu;
import com.game.sdk.widget.newpage.NewFloatMenuItemPop;
import com.game.sdk.widget.newpage.NewSwitchAccountDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The floating button a login shows, and every entry of its menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuJobsTest {

    /**
     * PHONE is the number bound in the bind-phone tests; USER and PWD are the account created in
     * setUp and used by logIn.
     */
    private static final String USER = "player01", PWD = "secret01", PHONE = "13800138000";
    private PlatformServer server;
    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        // Hides any button left in the singleton manager by an earlier test, before this test logs
        // in.
        FloatMenuManager.getInstance().hideFloatMenu();
        server = SdkTestSupport.startServer();
        // The game is not started here; logIn starts it, so a test can change server settings
        // first.
        server.addAccount(USER, PWD, null);
    }

    @After
    public void tearDown() {
        FloatMenuManager.getInstance().hideFloatMenu();
        server.stop();
    }

    // ---- one test per job ----

    @Test
    public void floatingButton() throws Exception {
        logIn();
        NewFloatMenu button = floatButton();
        // Screen width and button width are read so the right-edge dock position can be computed
        // below.
        int screen = game.getResources().getDisplayMetrics().widthPixels, w = button.getWidth();
        assertEquals(0, button.getParams().x);
        // The button first appears at the left edge, one third of the way down the screen height.
        assertEquals(CommonUtil.getHeightMetrics(game) / 3, button.getParams().y);
        idle(3100);
        // After just over three seconds idle the button has started its half-hide, and the
        // animation's end translation is negative, so it is pushed left.
        assertTrue(halfHide(button) < 0);                   // docked half-hidden on the left

        // A drag from (10,10) to (250,40) moves the button by (240,30), so x becomes 0+240 and y
        // becomes height/3+30.
        drag(button, 10, 10, 250, 40);
        assertEquals(240, button.getParams().x);
        assertEquals(CommonUtil.getHeightMetrics(game) / 3 + 30, button.getParams().y);
        // Docking waits for idle time: at 2900 ms the button is still at 240, and another 200 ms
        // moves it.
        idle(2900);
        assertEquals(240, button.getParams().x);
        idle(200);
        // x=240 lies nearer the right edge, so it docks at screen width minus half its width plus
        // 20.
        assertEquals(screen - w / 2 + 20, button.getParams().x); // the nearer edge: right
        assertTrue(halfHide(button) > 0);

        tap(button);
        NewFloatMenuItemPop pop = latestPop();
        assertTrue(pop.isShowing());
        // The button becomes fully transparent while its menu is open and returns to opaque when
        // the close item shuts the menu.
        assertEquals(0f, button.getAlpha(), 0f);
        // The menu's item order depends on the docked side.
        ViewGroup items = (ViewGroup) pop.getContentView();   // right side: close item last
        assertEquals(find(items, "iv_nfli_close"), items.getChildAt(items.getChildCount() - 1));
        click(items, "iv_nfli_close");
        assertFalse(pop.isShowing());
        assertEquals(1f, button.getAlpha(), 0f);

        // Dragging 240 px leftward from the right dock ends nearer the left edge, so after the
        // idle the button docks back at x=0.
        drag(button, 300, 40, 60, 40);
        idle(3000);
        assertEquals(0, button.getParams().x);
        tap(button);
        items = (ViewGroup) latestPop().getContentView();     // left side: close item first
        assertEquals(find(items, "iv_nfli_close"), items.getChildAt(0));

        // Hiding through the manager removes the button, so floatButton() finds none.
        FloatMenuManager.getInstance().hideFloatMenu();
        assertNull(floatButton());
    }

    @Test
    public void changePassword() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_edit_psw", NewEditPswDialog.class);
        fillPasswords(d, PWD, "newpass1", "newpass1");
        // The success toast comes after the server call, so the test waits for it instead of
        // reading the toast at once.
        waitFor(() -> "恭喜修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        assertEquals("newpass1", server.account(USER).get("password"));
        // The changed password must also be written to the saved device account.
        assertEquals("newpass1", savedAccount().getPassword());
    }

    @Test
    public void bindPhone() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_bind_phone", NewBindPhoneDialog.class);
        String code = requestCode(d);
        type(d, "et_bindphone_validate", code);
        click(d, "btn_bindphone_bind");
        waitFor(() -> latestDialog() instanceof SafetyResult);
        assertEquals("恭喜绑定手机成功", text(latestDialog(), "cs_bind_text"));
        // A bound phone is recorded both in the "phone" preference and in the server's account
        // record.
        assertEquals(true, SharedPreferenceUtil.getPreference(game, "phone", false));
        assertEquals(PHONE, server.account(USER).get("phone"));

        // Choosing the entry again only shows an already-bound toast; latestDialog staying the
        // same SafetyResult proves no new dialog opened.
        Dialog result = latestDialog();
        chooseItem("tv_nfli_bind_phone");
        assertEquals("已绑定手机", ShadowToast.getTextOfLatestToast());
        assertSame(result, latestDialog());
    }

    @Test
    public void realName() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_real_name", NewBindIdDialog.class);
        type(d, "et_bind_name", "张三");
        type(d, "et_bind_id_no", "11010119900307123X");
        click(d, "btn_bindemail_bind");
        waitFor(() -> "恭喜身份认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        // Success sets the "auth" preference and the server's "auth" field to the string "true".
        assertEquals(true, SharedPreferenceUtil.getPreference(game, "auth", false));
        assertEquals("true", server.account(USER).get("auth"));

        chooseItem("tv_nfli_real_name");
        // With auth already set, the entry shows a toast, and only the first NewBindIdDialog was
        // ever shown.
        waitFor(() -> "已实名认证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shown(NewBindIdDialog.class));
    }

    @Test
    public void switchAccount() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_change", NewSwitchAccountDialog.class);
        // Confirming the switch logs out: the game gets "logout", the button is removed and the
        // server clears the account's token.
        click(d, "tv_nsa_true");
        waitFor(() -> "logout".equals(game.result));
        assertFalse(d.isShowing());
        assertNull(floatButton());
        assertNull(server.account(USER).get("token"));
    }

    @Test
    public void contactUs() throws Exception {
        // Configures the contact number on the server before logging in, so the contact dialog has
        // one to show and link to.
        server.setKfQq("800012345");
        logIn();
        Dialog d = menu("tv_nfli_service", NewContactUsDialog.class);
        assertEquals("客服QQ\t\t800012345", text(d, "tv_ncu_qq"));
        // The contact button starts an ACTION_VIEW intent whose uri carries the configured number
        // in its uin query parameter.
        click(d, "btn_ncu_contact");
        Intent qq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa", qq.getData().getScheme());
        assertEquals("800012345", qq.getData().getQueryParameter("uin"));
    }

    // ---- error paths ----

    @Test
    public void changePasswordStopsBadInputAndShowsWrongOldPassword() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_edit_psw", NewEditPswDialog.class);
        // Each of these three submits is refused locally with a toast read at once: empty old
        // password, too-short new password, mismatched repeat.
        fillPasswords(d, "", "newpass1", "newpass1");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        fillPasswords(d, PWD, "abc", "abc");
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        fillPasswords(d, PWD, "newpass1", "newpass2");
        assertEquals("新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // The 500 ms idle gives any stray request time to arrive, yet the server password is
        // unchanged.
        idle(500);
        assertEquals(PWD, server.account(USER).get("password"));

        // A well-formed but wrong old password reaches the server; the dialog stays open, and
        // neither the server nor the device copy changes.
        fillPasswords(d, "wrongpw1", "newpass1", "newpass1");
        waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(PWD, server.account(USER).get("password"));
        assertEquals(PWD, savedAccount().getPassword());
    }

    @Test
    public void bindPhoneWithoutOrWithWrongCodeShowsMessage() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_bind_phone", NewBindPhoneDialog.class);
        String code = requestCode(d);
        // Submitting with the code field empty is refused before any request.
        click(d, "btn_bindphone_bind");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Types a code sure to differ from the real one, as in the phone tests of the
        // find-password suite.
        type(d, "et_bindphone_validate", code.equals("000000") ? "111111" : "000000");
        click(d, "btn_bindphone_bind");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(false, SharedPreferenceUtil.getPreference(game, "phone", false));
        assertNull(server.account(USER).get("phone"));
    }

    @Test
    public void realNameWithBadIdShowsMessage() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_real_name", NewBindIdDialog.class);
        type(d, "et_bind_name", "张三");
        // A malformed id number is refused with a toast, and the dialog stays open with "auth"
        // still false.
        type(d, "et_bind_id_no", "12345");
        click(d, "btn_bindemail_bind");
        waitFor(() -> "姓名或身份证号码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(false, SharedPreferenceUtil.getPreference(game, "auth", false));
    }

    @Test
    public void switchAccountCancelDoesNothing() throws Exception {
        logIn();
        // The token is kept so the test can show that canceling leaves the session untouched.
        String token = server.account(USER).get("token");
        Dialog d = menu("tv_nfli_change", NewSwitchAccountDialog.class);
        click(d, "tv_nsa_cancel");
        // The idle gives any logout work time to run before asserting that none happened.
        idle(500);
        assertFalse(d.isShowing());
        assertTrue(game.result.startsWith("login"));
        assertTrue(floatButton() != null);
        assertEquals(token, server.account(USER).get("token"));
    }

    @Test
    public void contactUsWithoutQqSaysSo() throws Exception {
        logIn();
        Dialog d = menu("tv_nfli_service", NewContactUsDialog.class);
        click(d, "btn_ncu_contact");
        // With no contact number configured, the button shows a toast and starts no activity.
        assertEquals("获取QQ号失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- the player's steps ----

    /** Logs in from the example game's login dialog. */
    private void logIn() throws Exception {
        // Starts the example game here, after any server setup done in the test, then waits for
        // the game's result to begin with "login".
        game = SdkTestSupport.startExample(server);
        logInWith(latestDialog(), USER, PWD);
        waitFor(() -> game.result.startsWith("login"));
    }

    /** Taps the floating button, then the menu item; waits for the dialog it opens. */
    private Dialog menu(String item, Class<? extends Dialog> opens) throws Exception {
        // Waits because the item's dialog may open only after a server round trip.
        chooseItem(item);
        waitFor(() -> opens.isInstance(latestDialog()) && latestDialog().isShowing());
        return latestDialog();
    }

    private void chooseItem(String item) {
        tap(floatButton());
        NewFloatMenuItemPop pop = latestPop();
        click(pop.getContentView(), item);
        // Picking an item closes the popup; the 10 ms idle lets work posted by the click run
        // before the caller checks.
        assertFalse(pop.isShowing());
        idle(10);
    }

    /**
     * Fills old, new and repeated password, then submits; callers choose the values to reach each
     * check.
     */
    private void fillPasswords(Dialog d, String old, String pwd, String again) {
        type(d, "et_nep_old_psw", old);
        type(d, "et_nep_psw", pwd);
        type(d, "et_nep_psw_again", again);
        click(d, "btn_nep_register");
    }

    /** Sends PHONE for a code and returns the code the stand-in "texted". */
    private String requestCode(Dialog d) throws Exception {
        // Waits for the sent toast, which shows the code request has completed, so
        // lastSmsCode(PHONE) returns the new code.
        type(d, "et_bindphone_phonenumber", PHONE);
        click(d, "btn_bindphone_validatecode");
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.lastSmsCode(PHONE);
    }

    /**
     * Counts every dialog of the given type shown during the test, not just the showing ones, so a
     * second open would raise the count.
     */
    private static int shown(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) n++;
        }
        return n;
    }

    /**
     * The float menu opens as a PopupWindow, so the latest popup recorded by the shadow
     * application is cast to the menu type.
     */
    private static NewFloatMenuItemPop latestPop() {
        return (NewFloatMenuItemPop) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Where the running half-hide animation leaves the button's content (x, px). */
    private static float halfHide(NewFloatMenu button) {
        // Initializes the content view's running animation with real sizes, then evaluates it at
        // start time plus duration hint, its end state.
        View content = button.getChildAt(0);
        Animation a = content.getAnimation();
        a.initialize(content.getWidth(), content.getHeight(), button.getWidth(), button.getHeight());
        Transformation t = new Transformation();
        a.getTransformation(a.getStartTime() + a.computeDurationHint(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // The matrix's x translation is where the animation leaves the content: below zero means
        // shifted left, above zero shifted right.
        return m[Matrix.MTRANS_X];
    }

    private static void tap(View v) {
        // Down and up at the same point with the same down time, so the button sees a click, not a
        // drag.
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, t, MotionEvent.ACTION_UP, 5, 5);
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and an up, so the button sees a
     * multi-step drag.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, t, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, t, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // Every event shares the gesture's down time but carries the current uptime, and is
        // recycled after dispatch because obtain() takes it from a pool.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Idles about one frame after each event so handlers posted by the touch run in order.
        idle(16);
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock and runs whatever comes due, which is how the
        // timed docking and hiding are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
