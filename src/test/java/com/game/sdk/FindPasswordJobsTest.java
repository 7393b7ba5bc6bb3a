/*
 * Drives the SDK's password-recovery screens end to end under Robolectric, against a local
 * PlatformServer that is started for each test. Each test checks the password stored on the server
 * and the one saved in the device account file. Tests seed the server with an account plus a
 * phone, an e-mail reset or a security question, and usually the device file, through the helpers
 * at the bottom. They open a screen from a login dialog, or by building FindPasswordActivity with
 * a userName extra. They then type into views by id name and wait on server state or toasts.
 * Error-path tests expect a toast and the stored password to stay "oldpass1".
 */
package com.game.sdk;

import static com.game.sdk.SdkTestSupport.accountFile;
import static com.game.sdk.SdkTestSupport.click;
import static com.game.sdk.SdkTestSupport.id;
import static com.game.sdk.SdkTestSupport.idleMainUntil;
import static com.game.sdk.SdkTestSupport.latestDialog;
import static com.game.sdk.SdkTestSupport.root;
import static com.game.sdk.SdkTestSupport.startNext;
import static com.game.sdk.SdkTestSupport.text;
import static com.game.sdk.SdkTestSupport.type;
import static com.game.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.game.example.ExampleGameActivity;
import com.game.platform.PlatformServer;
import com.game.sdk.entity.Account;
import com.game.sdk.ui.AccountFindFragment;
import com.game.sdk.ui.FindPasswordActivity;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.widget.FloatMenuManager;
import com.game.sdk.widget.GameFindPasswordActivity;
import com.game.sdk.widget.Login;
import com.game.sdk.widget.newpage.NewFindPasswordDialog;
import com.game.sdk.widget.newpage.NewLoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Find the password by phone (dialog and activity), e-mail, security question; find the account. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordJobsTest {

    /**
     * Used both as the account's user name and as its bound number, since the phone tests call
     * setPhone(PHONE, PHONE).
     */
    private static final String PHONE = "13800001111";
    private PlatformServer server;
    private ExampleGameActivity game;

    /**
     * Each test gets a fresh server and a fresh example game wired to it, so accounts, codes and
     * toasts from one test cannot reach the next.
     */
    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        game = SdkTestSupport.startExample(server);
    }

    /**
     * FloatMenuManager is a singleton, so any floating button it holds is hidden before the server
     * goes away.
     */
    @After
    public void tearDown() {
        FloatMenuManager.getInstance().hideFloatMenu();
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void findPasswordByPhoneDialog() throws Exception {
        // The account exists on the server with "oldpass1", and is also saved on the device so the
        // login dialog that comes back later can show it.
        phoneAccountSavedOnDevice();
        Dialog login = latestDialog();
        assertTrue(login instanceof NewLoginDialog);
        click(login, "txt_login_forget_password");
        Dialog find = latestDialog();
        assertTrue(find instanceof NewFindPasswordDialog);
        View root = root(find);

        // requestSms fills the phone field, asks for a code and blocks until the server has
        // recorded one, so lastSmsCode below is not null.
        requestSms(root, "btn_mobilefindpwd_validatecode");
        type(root, "et_mobilefindpwd_validatacode", server.lastSmsCode(PHONE));
        type(root, "et_mobilefindpwd_newpwd", "newpass2");
        click(root, "btn_mobilefindpwd_submit");
        // A successful reset closes the find dialog and shows a NewLoginDialog again; waiting for
        // that ensures both saves have happened before the asserts.
        waitFor(() -> latestDialog() instanceof NewLoginDialog && latestDialog().isShowing());

        // The new password must land in both places: the server's record and the last-login entry
        // of the device account file.
        assertEquals("newpass2", server.account(PHONE).get("password"));
        assertEquals("newpass2", CommonUtil.getLastLoginAccount(accountFile()).getPassword());
        View back = root(latestDialog());
        assertEquals(PHONE, text(back, "et_login_username"));
        // Logging in with whatever the returned dialog holds succeeds only if it was filled with
        // the new password, not the old one.
        click(back, "btn_login_login");
        waitFor(() -> game.result.startsWith("login uid="));
    }

    @Test
    public void findPasswordByPhoneActivity() throws Exception {
        server.addAccount(PHONE, "oldpass1", null);
        server.setPhone(PHONE, PHONE);
        // the older Login, shown over the game as MobileLogin's "back" shows it (no new-page dialog leads there)
        latestDialog().dismiss();
        Login login = new Login(game);
        login.show();
        View loginRoot = root(login);
        type(loginRoot, "et_login_username", PHONE);
        // From the older Login the forget link starts an activity rather than a dialog, and
        // startNext picks up that started FindPasswordActivity.
        click(loginRoot, "txt_login_forget_password");

        FindPasswordActivity activity = startNext(FindPasswordActivity.class);
        // Page 0 of the pager is the phone page; its username field is typed here because this
        // activity was opened without a prefilled name.
        View page = page(activity, 0);
        type(page, "et_mobilefindpwd_username", PHONE);
        requestSms(page, "btn_mobilefindpwd_validatecode");
        type(page, "et_mobilefindpwd_validatacode", server.lastSmsCode(PHONE));
        type(page, "et_mobilefindpwd_newpwd", "newpass3");
        click(page, "btn_mobilefindpwd_submit");
        // The activity finishing is the success signal on this path, since no dialog replaces it.
        waitFor(activity::isFinishing);

        assertEquals("newpass3", server.account(PHONE).get("password"));
        // The Login that started the activity is still showing, and it receives the new password
        // in its password field.
        assertTrue(login.isShowing());
        assertEquals("newpass3", text(loginRoot, "et_login_password"));
    }

    @Test
    public void findPasswordByEmail() throws Exception {
        savedAccount("player01");
        // Sets up the server side of an e-mail reset for player01, so that the validate-code click
        // below produces an e-mail code.
        server.startEmailReset("player01");
        // The userName extra is expected to prefill the e-mail page's username field, as checked
        // below.
        FindPasswordActivity activity = openFindPassword("player01");
        // swiping to the e-mail page checks its radio button
        ((ViewPager) activity.findViewById(id("cs_vpager"))).setCurrentItem(2);
        // Idling lets the pager's page-change handling run before the radio group is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id("cs_findpwd_accountfindpwd"), ((RadioGroup) activity.findViewById(id("cs_findpwd_rgroup"))).getCheckedRadioButtonId());
        View page = page(activity, 2);
        assertEquals("player01", text(page, "et_emailfindpwd_username"));

        click(page, "btn_emailfindpwd_validatecode");
        // The code arrives asynchronously, so the test polls the server until one is recorded
        // rather than reading it at once.
        waitFor(() -> server.lastEmailCode() != null);
        type(page, "et_emailfindpwd_validatacode", server.lastEmailCode());
        type(page, "et_emailfindpwd_newpwd", "newpass4");
        click(page, "btn_emailfindpwd_submit");
        waitFor(activity::isFinishing);

        assertEquals("newpass4", server.account("player01").get("password"));
        assertEquals("newpass4", CommonUtil.getLastLoginAccount(accountFile()).getPassword());
    }

    @Test
    public void findPasswordByQuestion() throws Exception {
        savedAccount("player02");
        // Stores question and answer on the server; chooseQuestion must pick this exact text from
        // the popup for the answer to match.
        server.setQuestion("player02", "我最喜欢的食物？", "rice");
        FindPasswordActivity activity = openFindPassword("player02");
        View page = chooseQuestion(activity, "我最喜欢的食物？");
        assertEquals("player02", text(page, "et_questionfindpwd_username"));
        type(page, "et_questionfindpwd_answer", "rice");
        type(page, "et_questionfindpwd_newpassword", "newpass5");
        click(page, "btn_questionfindpwd_submit");
        waitFor(activity::isFinishing);

        assertEquals("newpass5", server.account("player02").get("password"));
        assertEquals("newpass5", CommonUtil.getLastLoginAccount(accountFile()).getPassword());
    }

    @Test
    public void findAccount() throws Exception {
        savedAccount("player01");
        savedAccount("player02");
        // The chooser activity gets player02 as its userName extra; the password path later checks
        // that the name is carried through.
        Intent intent = new Intent(game, GameFindPasswordActivity.class).putExtra("userName", "player02");
        GameFindPasswordActivity chooser = Robolectric.buildActivity(GameFindPasswordActivity.class, intent).setup().get();

        // The forget-name button starts AccountFindFragment, which startNext returns as the
        // started screen.
        click(root(chooser), "im_forget_name");
        AccountFindFragment accounts = startNext(AccountFindFragment.class);
        ListView list = (ListView) accounts.findViewById(id("lv_accountfind_account"));
        // Both saved accounts are listed, player01 first in the order they were saved, and
        // player02 appears in the rendered list text.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player01", ((Account) list.getAdapter().getItem(0)).getUserName());
        assertTrue(SdkTestSupport.describe(list).contains("player02"));

        // The forget-password button starts FindPasswordActivity, and its question page (position
        // 1) shows the chooser's userName.
        click(root(chooser), "im_forget_password");
        FindPasswordActivity find = startNext(FindPasswordActivity.class);
        assertEquals("player02", text(page(find, 1), "et_questionfindpwd_username"));
    }

    // ---- error paths ----

    @Test
    public void phoneDialogShowsItsMessages() throws Exception {
        phoneAccountSavedOnDevice();
        click(latestDialog(), "txt_login_forget_password");
        View root = root(latestDialog());
        // Each submit below is stopped by a local check: empty phone, then empty code, then a
        // too-short password. The toast is read at once, with no wait.
        click(root, "btn_mobilefindpwd_submit");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(root, "et_mobilefindpwd_username", PHONE);
        click(root, "btn_mobilefindpwd_submit");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(root, "et_mobilefindpwd_validatacode", "000000");
        type(root, "et_mobilefindpwd_newpwd", "bad");
        click(root, "btn_mobilefindpwd_submit");
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());

        requestSms(root, "btn_mobilefindpwd_validatecode");
        // Picks a code sure to differ from the real one: if the server sent "000000" the test
        // types "111111", otherwise "000000".
        String wrong = server.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(root, "et_mobilefindpwd_validatacode", wrong);
        type(root, "et_mobilefindpwd_newpwd", "newpass2");
        click(root, "btn_mobilefindpwd_submit");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected code leaves the server's password unchanged.
        assertEquals("oldpass1", server.account(PHONE).get("password"));
    }

    @Test
    public void emailPageRefusesBadNameAndWrongCode() throws Exception {
        savedAccount("player01");
        server.startEmailReset("player01");
        // A null userName leaves the e-mail page's name field empty, so the test types the names
        // itself.
        FindPasswordActivity activity = openFindPassword(null);
        ((RadioGroup) activity.findViewById(id("cs_findpwd_rgroup"))).check(id("cs_findpwd_accountfindpwd"));
        View page = page(activity, 2);
        // "p!" is refused as a user name, so the code request is not sent.
        type(page, "et_emailfindpwd_username", "p!");
        click(page, "btn_emailfindpwd_validatecode");
        // The condition never holds, so this idles the main looper up to 300 ms, giving any
        // request time to reach the server before asserting that no code was sent.
        idleMainUntil(() -> false, 300);
        assertNull(server.lastEmailCode());
        // Submitting with an empty code field is stopped locally with a toast.
        click(page, "btn_emailfindpwd_submit");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(page, "et_emailfindpwd_username", "player01");
        click(page, "btn_emailfindpwd_validatecode");
        waitFor(() -> server.lastEmailCode() != null);
        // Prefixing "x" guarantees the code is wrong whatever the server sent, so the server
        // rejects it and keeps "oldpass1".
        type(page, "et_emailfindpwd_validatacode", "x" + server.lastEmailCode());
        type(page, "et_emailfindpwd_newpwd", "newpass4");
        click(page, "btn_emailfindpwd_submit");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("oldpass1", server.account("player01").get("password"));
    }

    @Test
    public void questionPageRefusesBadPasswordAndWrongAnswer() throws Exception {
        savedAccount("player02");
        server.setQuestion("player02", "我最喜欢的食物？", "rice");
        FindPasswordActivity activity = openFindPassword("player02");
        // Picks a different question from the one stored, so the right answer "rice" is still
        // rejected as a wrong question or answer.
        View page = chooseQuestion(activity, "我最爱的电影？");
        type(page, "et_questionfindpwd_answer", "rice");
        // "no" is too short, so the password rule toast appears before anything is sent.
        type(page, "et_questionfindpwd_newpassword", "no");
        click(page, "btn_questionfindpwd_submit");
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());

        type(page, "et_questionfindpwd_newpassword", "newpass5");
        click(page, "btn_questionfindpwd_submit");
        waitFor(() -> "密保问题或答案错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("oldpass1", server.account("player02").get("password"));
        // A failed reset keeps the activity open for another try.
        assertFalse(activity.isFinishing());
    }

    // ---- helpers ----

    private void phoneAccountSavedOnDevice() {
        // Seeds the server account with a bound phone and saves it on the device as the last
        // login.
        server.addAccount(PHONE, "oldpass1", null);
        server.setPhone(PHONE, PHONE);
        CommonUtil.saveLoginAccount(game, PHONE, "oldpass1", accountFile());
    }

    /**
     * Like phoneAccountSavedOnDevice but without a phone, for the e-mail and question paths.
     */
    private void savedAccount(String name) {
        server.addAccount(name, "oldpass1", null);
        CommonUtil.saveLoginAccount(game, name, "oldpass1", accountFile());
    }

    /**
     * The button id is passed in, but the phone field id is fixed, so the helper works on any view
     * holding the mobile find-password layout, dialog or page.
     */
    private void requestSms(View root, String button) throws InterruptedException {
        type(root, "et_mobilefindpwd_username", PHONE);
        click(root, button);
        waitFor(() -> server.lastSmsCode(PHONE) != null);
    }

    /** The question page, reached through its radio button, with a question chosen from the popup. */
    private View chooseQuestion(FindPasswordActivity activity, String question) {
        ((RadioGroup) activity.findViewById(id("cs_findpwd_rgroup"))).check(id("cs_findpwd_questionfindpwd"));
        // Checking the question radio button must switch the pager to position 1.
        assertEquals(1, ((ViewPager) activity.findViewById(id("cs_vpager"))).getCurrentItem());
        View page = page(activity, 1);
        // The options image opens a PopupWindow whose list holds the selectable questions; the
        // shadow application records it as the latest popup.
        click(page, "img_questionfindpwd_questionoptions");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(id("cs_lv_selectquestion"));
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        // Finds the question by its full text; performItemClick with a real item view fires the
        // list's click listener, which closes the popup and shows the choice.
        int position = items.indexOf(question);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(popup.isShowing());
        assertEquals(question, text(page, "txt_questionfindpwd_question"));
        return page;
    }

    /**
     * Builds the activity directly with setup(), so it runs through create, start and resume, with
     * userName as the only extra.
     */
    private FindPasswordActivity openFindPassword(String userName) {
        Intent intent = new Intent(game, FindPasswordActivity.class).putExtra("userName", userName);
        return Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
    }

    /** A pager page by the tag FragmentPagerAdapter gives it. */
    private static View page(FragmentActivity activity, int position) {
        // Idling first lets pending fragment transactions run, so the pager's fragments exist
        // before lookup.
        shadowOf(Looper.getMainLooper()).idle();
        int pager = id("cs_vpager");
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager view id>:<position>",
        // so the tag is rebuilt from the cs_vpager id and the page index.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }
}
