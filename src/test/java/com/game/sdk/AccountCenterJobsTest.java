/*
 * Runs Robolectric tests of the account center dialog, the float-menu options screen and the
 * download service against a local PlatformServer. Each test starts fresh: setUp clears any float
 * menu, registers one account with this device's id, launches the example game and logs in through
 * the SDK dialog; tearDown hides the menu and stops the server. Helpers open the account center
 * with a chosen token, or tap a float menu item to open the options screen with DownloadService
 * ready to bind. Assertions read server state back to check that each UI action reached the
 * platform.
 */
package com.game.sdk;

import static com.game.sdk.SdkTestSupport.click;
import static com.game.sdk.SdkTestSupport.find;
import static com.game.sdk.SdkTestSupport.floatButton;
import static com.game.sdk.SdkTestSupport.id;
import static com.game.sdk.SdkTestSupport.idleMainUntil;
import static com.game.sdk.SdkTestSupport.latestDialog;
import static com.game.sdk.SdkTestSupport.logInWith;
import static com.game.sdk.SdkTestSupport.root;
import static com.game.sdk.SdkTestSupport.savedAccount;
import static com.game.sdk.SdkTestSupport.startNext;
import static com.game.sdk.SdkTestSupport.text;
import static com.game.sdk.SdkTestSupport.type;
import static com.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.game.example.ExampleGameActivity;
import com.game.platform.PlatformServer;
import com.game.sdk.download.service.DownloadService;
import com.game.sdk.entity.Account;
import com.game.sdk.ui.FloatButtonOptionsActivity;
import com.game.sdk.util.ACache;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.AccountDialog;
import com.game.sdk.widget.ButtonProgress;
import com.game.sdk.widget.FloatMenuItem;
import com.game.sdk.widget.FloatMenuManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** The account center, the options screen and the download service. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterJobsTest {
    /**
     * Both values pass the SDK's local format rules (8 letters and digits each), so the login
     * dialog sends them.
     */
    private static final String USER = "player07", PWD = "secret07";
    private Application app;
    private PlatformServer server;
    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The float menu is a singleton, so one left from an earlier test is cleared before
        // logging in.
        FloatMenuManager.getInstance().hideFloatMenu();
        server = SdkTestSupport.startServer();
        // Registers the account with the same id the SDK reads through CommonUtil.getMobileIMIE.
        server.addAccount(USER, PWD, CommonUtil.getMobileIMIE(app));
        // the game logs in through the SDK's login dialog, which saves the account
        game = SdkTestSupport.startExample(server);
        logInWith(latestDialog(), USER, PWD);
        // Login completes asynchronously; waitFor blocks until the game's result string shows a
        // uid.
        waitFor(() -> game.result.startsWith("login uid="));
    }

    @After
    public void tearDown() {
        FloatMenuManager.getInstance().hideFloatMenu();
        server.stop();
    }

    // ---- account center ----

    @Test
    public void accountCenterBindsPhone() throws Exception {
        // Passing null gives the account center the server's current token for USER, so it opens
        // as the logged-in session.
        View center = root(accountCenter(null));
        assertEquals(USER, text(center, "tv_username"));
        click(center, "bind_phone");
        Dialog bind = latestDialog();
        type(bind, "et_bindphone_phonenumber", "13800000007");
        click(bind, "btn_bindphone_validatecode");
        // The server records the code it would send, so the test reads the code back from there.
        waitFor(() -> server.lastSmsCode("13800000007") != null);
        type(bind, "et_bindphone_validate", server.lastSmsCode("13800000007"));
        click(bind, "btn_bindphone_bind");
        // On success a result dialog appears whose cs_bind_text shows the message, and the server
        // stores the phone.
        waitFor(() -> "恭喜绑定手机成功".equals(text(latestDialog(), "cs_bind_text")));
        assertEquals("13800000007", server.account(USER).get("phone"));
        Dialog result = latestDialog();
        // Once the phone is bound, another tap only shows a toast; assertSame proves no new dialog
        // opened.
        click(center, "bind_phone");
        assertEquals("已绑定手机", ShadowToast.getTextOfLatestToast());
        assertSame(result, latestDialog());
    }

    @Test
    public void accountCenterVerifiesId() throws Exception {
        View center = root(accountCenter(null));
        click(center, "cs_account_security");
        Dialog bind = latestDialog();
        type(bind, "et_bind_name", "张三");
        type(bind, "et_bind_id_no", "11010519491231002X");
        click(bind, "btn_bindemail_bind");
        waitFor(() -> "恭喜身份认证成功".equals(text(latestDialog(), "cs_bind_text")));
        // The server accepts this name and number and sets auth to "true"; a second tap then only
        // shows a toast.
        assertEquals("true", server.account(USER).get("auth"));
        click(center, "cs_account_security");
        assertEquals("已实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountCenterChangesPassword() throws Exception {
        View center = root(accountCenter(null));
        click(center, "bind_pwd");
        Dialog change = latestDialog();
        type(change, "txt_bind_old_pwd", PWD);
        type(change, "et_bind_new_pwd", "changed07");
        click(change, "btn_bindquestion_bind");
        waitFor(() -> "恭喜修改成功".equals(text(latestDialog(), "cs_bind_text")));
        assertEquals("changed07", server.account(USER).get("password"));
        // savedAccount reads the locally stored account, which must now hold the new password as
        // well.
        Account saved = savedAccount();
        assertEquals(USER, saved.getUserName());
        assertEquals("changed07", saved.getPassword());
    }

    @Test
    public void accountCenterLogsOut() throws Exception {
        assertNotNull(floatButton());
        Activity center = accountCenter(null);
        // Exit reaches the game as result logout, finishes the center, removes the float button
        // and clears the server token.
        click(root(center), "cs_exit");
        waitFor(() -> "logout".equals(game.result));
        assertTrue(center.isFinishing());
        assertNull(floatButton());
        assertNull(server.account(USER).get("token"));
    }

    @Test
    public void accountCenterRejectsMistakes() throws Exception {
        Activity center = accountCenter(null);
        click(root(center), "bind_phone");
        Dialog phone = latestDialog();
        // Ten digits starting with 2 fail the phone check locally, so only a toast appears and no
        // code is requested.
        type(phone, "et_bindphone_phonenumber", "2380000000");
        click(phone, "btn_bindphone_validatecode");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // Binding with an empty code is refused before any request.
        click(phone, "btn_bindphone_bind");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(phone, "et_bindphone_phonenumber", "13800000007");
        type(phone, "et_bindphone_validate", "000000");
        // A wrong code goes to the server, whose error arrives as a toast, and the phone stays
        // unbound.
        click(phone, "btn_bindphone_bind");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.account(USER).get("phone"));

        click(root(center), "cs_account_security");
        Dialog id = latestDialog();
        type(id, "et_bind_name", "张三");
        // The server rejects 1234, so auth stays "false".
        type(id, "et_bind_id_no", "1234");
        click(id, "btn_bindemail_bind");
        waitFor(() -> "姓名或身份证号码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", server.account(USER).get("auth"));

        click(root(center), "bind_pwd");
        Dialog pwd = latestDialog();
        // No old password is typed yet, so the change is refused locally.
        type(pwd, "et_bind_new_pwd", "changed07");
        click(pwd, "btn_bindquestion_bind");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(pwd, "txt_bind_old_pwd", "wrong007");
        click(pwd, "btn_bindquestion_bind");
        // The server refuses a wrong old password, and the locally saved password is unchanged.
        waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PWD, savedAccount().getPassword());

        // A center opened with a token the server does not know: exit gets a session-expired
        // toast, the screen stays open and the game stays logged in.
        Activity stale = accountCenter("not-the-token");
        click(root(stale), "cs_exit");
        waitFor(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
        assertTrue(game.result.startsWith("login uid="));
    }

    // ---- options screen ----

    @Test
    public void optionsScreenOpensAtTabAndFollowsTabs() throws Exception {
        // Opening from the GAME_SERVICE item starts the pager on page 1 with the matching tab
        // checked and title shown.
        FloatButtonOptionsActivity options = options(FloatMenuItem.GAME_SERVICE);
        ViewPager pager = (ViewPager) find(root(options), "cs_floatbtn_vpager");
        RadioGroup tabs = (RadioGroup) find(root(options), "cs_floatmenu_rgroup");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(id("cs_floatmenu_game_service"), tabs.getCheckedRadioButtonId());
        assertEquals("游戏客服", text(root(options), "txt_floatmenu_title"));
        find(root(options), "cs_floatmenu_more_game").performClick(); // a tab: the group hears it, no click listener
        assertEquals(2, pager.getCurrentItem());
        // Paging back in code checks the first tab, so tabs and pager follow each other in both
        // directions.
        pager.setCurrentItem(0);
        assertEquals(id("cs_floatmenu_account_manager"), tabs.getCheckedRadioButtonId());
        // the options screen starts the download service and binds it
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(options.getService() != null);
    }

    @Test
    public void accountManagerModifiesPassword() throws Exception {
        // The modify dialog is prefilled with the logged-in user name; only the new password is
        // typed, twice.
        click(root(options(FloatMenuItem.ACCOUNT_MANAGER)), "rlayout_accountmanager_modifypassword");
        Dialog modify = latestDialog();
        assertEquals(USER, text(modify, "txt_modifypwd_username"));
        type(modify, "et_modifypwd_newpassword", "modified07");
        type(modify, "et_modifypwd_repeatpassword", "modified07");
        click(modify, "btn_modifypwd_modify");
        waitFor(() -> "修改密码成功".equals(text(latestDialog(), "cs_bind_text")));
        assertEquals("modified07", server.account(USER).get("password"));
        // Both the server password and the local saved copy change.
        assertEquals("modified07", savedAccount().getPassword());
    }

    @Test
    public void accountManagerLogsOut() throws Exception {
        FloatButtonOptionsActivity options = options(FloatMenuItem.ACCOUNT_MANAGER);
        click(root(options), "btn_accountmanager_loginout");
        // Checked without waitFor, so this logout completes before the click returns.
        assertEquals("logout", game.result);
        assertNull(floatButton());
        assertTrue(options.isFinishing());
    }

    @Test
    public void gameServiceOpensOnlinePageWhenOnline() throws Exception {
        // With service state "1", the online item opens a VIEW intent on the chat host; the helper
        // polls up to 5 s for it.
        server.setServiceState("1");
        click(root(options(FloatMenuItem.GAME_SERVICE)), "rlayout_gameservice_online");
        Intent page = nextStartedActivity(5000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("www15.53kf.com", page.getData().getHost());
    }

    @Test
    public void gameGroupStartsQqGroupWithKey() throws Exception {
        // With a group key registered for the example game, the more-games item starts a QQ
        // open-sdk intent whose data ends with the URL-encoded &k=GroupKey07.
        server.setGroupKey("example", "GroupKey07");
        click(root(options(FloatMenuItem.MORE_GAME)), "lv_moregame");
        Intent qq = nextStartedActivity(5000);
        assertEquals("mqqopensdkapi", qq.getData().getScheme());
        assertTrue(qq.getDataString().endsWith("%26k%3DGroupKey07"));
    }

    @Test
    public void hideItemRemovesFloatButtonAndKeepsChoice() throws Exception {
        FloatMenuItem menu = floatMenuItem();
        // HIDE_ICON opens a confirm dialog containing the close_float box.
        itemOf(menu, FloatMenuItem.HIDE_ICON).performClick();
        Dialog ask = latestDialog();
        CheckBox again = (CheckBox) find(root(ask), "close_float");
        again.performClick();
        again.performClick();
        // After two taps the box reads checked, and ACache holds "2" under float_close.
        assertTrue(again.isChecked());
        assertEquals("2", ACache.get(app).getAsString("float_close"));
        // Confirming removes the float button. With the choice stored, the next HIDE_ICON tap
        // shows no new dialog and starts no activity.
        click(ask, "btn_closefloatmenu_positive");
        assertNull(floatButton());
        itemOf(menu, FloatMenuItem.HIDE_ICON).performClick();
        assertSame(ask, latestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void optionsScreenRejectsMistakes() throws Exception {
        FloatButtonOptionsActivity options = options(FloatMenuItem.ACCOUNT_MANAGER);
        click(root(options), "rlayout_accountmanager_modifypassword");
        Dialog modify = latestDialog();
        // Mismatched repeats fail locally with CommonUtil's message, and the server password stays
        // the same.
        type(modify, "et_modifypwd_newpassword", "modified07");
        type(modify, "et_modifypwd_repeatpassword", "modified08");
        click(modify, "btn_modifypwd_modify");
        assertEquals("新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(PWD, server.account(USER).get("password"));
        CommonUtil.deleteLoginAccount(USER, SpUtil.getData(app, "loginfile")); // no saved account: no old password
        assertNull(savedAccount());
        click(root(options), "rlayout_accountmanager_modifypassword");
        modify = latestDialog();
        type(modify, "et_modifypwd_newpassword", "modified07");
        type(modify, "et_modifypwd_repeatpassword", "modified07");
        click(modify, "btn_modifypwd_modify");
        // The server rejects the change, its message is shown as a toast, and the server password
        // is unchanged.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PWD, server.account(USER).get("password"));

        for (String state : new String[] {"0", ""}) { // another code, or no code at all
            // Reset so that the wait below sees this round's toast, not one from the previous
            // round.
            ShadowToast.reset();
            server.setServiceState(state);
            click(root(options(FloatMenuItem.GAME_SERVICE)), "rlayout_gameservice_online");
            waitFor(() -> "敬请期待".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        click(root(options(FloatMenuItem.MORE_GAME)), "lv_moregame"); // no group key for this game
        // Without a group key nothing is started, checked over a 1 s window.
        assertNull(nextStartedActivity(1000));

        FloatMenuItem menu = floatMenuItem();
        itemOf(menu, FloatMenuItem.HIDE_ICON).performClick();
        Dialog ask = latestDialog();
        click(ask, "close_float"); // one tap keeps asking ("1")
        click(ask, "btn_closefloatmenu_cancel");
        assertNotNull(floatButton());
        itemOf(menu, FloatMenuItem.HIDE_ICON).performClick();
        // Cancelling after one tap keeps the float button, and the next tap opens a fresh dialog
        // instead of reusing the old one.
        assertTrue(latestDialog() != ask && latestDialog().isShowing());
    }

    // ---- download service ----

    @Test
    public void downloadSavesFileWithProgress() throws Exception {
        // Random bytes from a seeded Random, so the content is the same on every run.
        byte[] content = randomBytes(300000);
        String url = server.putFile("game07.apk", content);
        AtomicInteger size = new AtomicInteger(), max = new AtomicInteger(), starts = new AtomicInteger();
        options(FloatMenuItem.ACCOUNT_MANAGER).getService()
                .download(url, (cur, total) -> { size.set(cur); max.set(total); }, starts::incrementAndGet);
        waitFor(() -> size.get() == content.length);
        assertEquals(content.length, max.get());
        assertEquals(1, starts.get());
        // The service saves under HJSDK1.0 on external storage, using the URL's file name.
        File saved = new File(Environment.getExternalStorageDirectory(), "HJSDK1.0/game07.apk");
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void stopDownloadStopsAndLaterDownloadStartsAgain() throws Exception {
        byte[] content = randomBytes(2000000);
        String url = server.putFile("big07.apk", content);
        DownloadService service = options(FloatMenuItem.ACCOUNT_MANAGER).getService();
        AtomicInteger calls = new AtomicInteger(), size = new AtomicInteger(), starts = new AtomicInteger();
        service.download(url, (cur, total) -> {
            calls.incrementAndGet();
            // Stops from inside the first progress callback; the 300 ms sleep then shows that no
            // further progress arrived.
            service.stopDownload(url);
        }, null);
        waitFor(() -> calls.get() > 0);
        Thread.sleep(300);
        assertEquals(1, calls.get());
        // A new download of the same URL after the stop runs to completion. idleMainUntil runs the
        // main looper while waiting, allowing up to 10 s for 2 MB.
        service.download(url, (cur, total) -> size.set(cur), starts::incrementAndGet);
        assertTrue(idleMainUntil(() -> size.get() == content.length, 10000));
        assertEquals(1, starts.get());
    }

    @Test
    public void downloadOfMissingFileSavesNothing() throws Exception {
        AtomicInteger calls = new AtomicInteger(), starts = new AtomicInteger();
        options(FloatMenuItem.ACCOUNT_MANAGER).getService()
                .download(server.getUrl() + "/files/none07.apk", (cur, total) -> calls.incrementAndGet(), starts::incrementAndGet);
        waitFor(() -> starts.get() == 1);
        Thread.sleep(300);
        assertEquals(0, calls.get());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "HJSDK1.0/none07.apk").exists());
    }

    /**
     * LEGACY graphics mode lets ShadowCanvas record the drawn text and rects checked below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void buttonProgressDrawsPercentage() {
        ButtonProgress bar = new ButtonProgress(game);
        bar.showPercentage();
        bar.setMax(120);
        bar.setProgress(37);
        bar.layout(0, 0, 200, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // 37 * 100 / 120 is 30.83, shown as 30%, so the percentage is truncated. The fill rect,
        // drawn second, ends at 200 * 37 / 120 ≈ 61.67 px.
        assertEquals("30%", drawn.getDrawnTextEvent(0).text);
        assertEquals(200 * 37 / 120f, drawn.getDrawnRect(1).right, 0.01f);
    }

    // ---- helpers ----

    private AccountDialog accountCenter(String token) {
        // Reads uid and token from the server's record so the dialog opens as the logged-in user;
        // setup runs create, start and resume.
        Map<String, String> account = server.account(USER);
        Intent intent = new Intent(app, AccountDialog.class)
                .putExtra("token", token == null ? account.get("token") : token).putExtra("uid", account.get("uid"));
        return Robolectric.buildActivity(AccountDialog.class, intent).setup().get();
    }

    /** The older float menu's popup, built as the float button builds its popup, shown on the left. */
    private FloatMenuItem floatMenuItem() {
        FloatMenuItem menu = new FloatMenuItem(game, FloatMenuItem.LEFT, WindowManager.LayoutParams.WRAP_CONTENT);
        menu.showAtLocation(root(game), Gravity.LEFT, 0, 0);
        return menu;
    }

    private static View itemOf(FloatMenuItem menu, int item) {
        // Children are taken by the menu's item constants, so each constant is also that item's
        // child position.
        return ((ViewGroup) menu.getContentView()).getChildAt(item);
    }

    /** Taps the menu item and starts the activity it asks for, with the download service bindable. */
    private FloatButtonOptionsActivity options(int item) throws Exception {
        // A real service's binder is registered with the shadow application, so the options
        // screen's bindService connects to it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        itemOf(floatMenuItem(), item).performClick();
        // startNext picks up the intent the menu item started and builds that activity.
        FloatButtonOptionsActivity options = startNext(FloatButtonOptionsActivity.class);
        // Runs the main looper for up to 1 s until the service connection arrives.
        idleMainUntil(() -> options.getService() != null, 1000);
        return options;
    }

    private Intent nextStartedActivity(long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent found, since getNextStartedActivity
        // removes it from the queue.
        idleMainUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Seeded by n, so each size always yields the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }
}
