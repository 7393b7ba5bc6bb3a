/*
 * Drives the example game against a local PlatformServer, started fresh in setUp and stopped in
 * tearDown, and checks what reaches the server or the screen after SDK calls other than login.
 * Each test calls GameSDK or shows an SDK dialog directly, then polls with waitFor until the
 * server records a role or order, or until a dialog or toast appears, and compares exact field
 * values. PostRecordingWebView is registered through @Config for the whole class, so
 * customerServicePage can see the address and body the page was posted with. The float menu is
 * hidden before and after each test, so each test starts and ends with it closed.
 */
package com.game.sdk;

import static com.game.sdk.SdkTestSupport.click;
import static com.game.sdk.SdkTestSupport.id;
import static com.game.sdk.SdkTestSupport.idleMainUntil;
import static com.game.sdk.SdkTestSupport.latestDialog;
import static com.game.sdk.SdkTestSupport.logInWith;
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

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.game.example.ExampleGameActivity;
import com.game.platform.PlatformServer;
import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Entrydata;
import com.game.sdk.entity.PayInfo;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.work.SSLCustomSocketFactory;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.sdk.StatisticsManager;
import com.game.sdk.util.Constant;
import com.game.sdk.widget.CopyCard;
import com.game.sdk.widget.EntryActivity;
import com.game.sdk.widget.FloatMenuManager;
import com.game.sdk.widget.GameService;
import com.game.sdk.widget.GameWebviewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** What a game calls besides login — role report, pay, H5 container, customer service, channel, SSL, no network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameCallsJobsTest.PostRecordingWebView.class)
public class GameCallsJobsTest {

    /** Robolectric's WebView keeps loadUrl but not postUrl: this one also keeps the last post. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Set only by postUrl, so it stays null if the WebView was never posted to.
         */
        String postedUrl;
        /**
         * Kept as the array handed to postUrl; customerServicePage decodes it as UTF-8 to compare
         * it with the form string.
         */
        byte[] postedData;

        /**
         * Replaces postUrl entirely, so nothing loads; only the address and body are kept, and a
         * later call overwrites an earlier one.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private PlatformServer server;
    private ExampleGameActivity game;
    /**
     * Cast to GameApplication in channel(), so the tests run with that application class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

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
    public void roleReport() throws Exception {
        // No login happens first: the uid goes to the server inside the Entrydata itself.
        game = startExample(server);
        String uid = server.addAccount("player1", "secret1", null);
        GameSDK.defaultSDK().enterdata(game, role(uid, "双线1区", "风之子"));

        waitFor(() -> server.lastRole() != null);
        // Map.equals compares entries whatever the map type, so the server must record exactly
        // these seven keys with these values and nothing more.
        Map<String, String> want = new TreeMap<String, String>();
        want.put("uid", uid);
        want.put("server_id", "7");
        want.put("server_name", "双线1区");
        want.put("role_id", "r42");
        want.put("role_name", "风之子");
        want.put("role_level", "12");
        want.put("update_time", "1700000000");
        assertEquals(want, server.lastRole());
    }

    @Test
    public void pay() throws Exception {
        game = startExample(server);
        String uid = server.addAccount("player1", "secret1", null);
        // markPaid runs before pay, so cp-1 already counts as paid when the SDK asks;
        // unpaidOrderShowsOnlyTheMessage skips this step and gets only a toast.
        String code = server.markPaid("cp-1");
        GameSDK.defaultSDK().pay(game, order(uid, "cp-1"));

        // The success page appears only after the server answers, so it is polled for rather than
        // read at once.
        waitFor(() -> latestDialog() instanceof EntryActivity);
        Dialog entry = latestDialog();
        assertEquals(code, text(entry, "tv_pay_success"));
        // Compares the printed map, so it depends on server.order listing keys alphabetically;
        // every argument given to order() arrives except the final null, which produces no key.
        assertEquals("{cp_order_num=cp-1, ext=ext-1, role_id=r42, role_level=12, role_name=风之子, server_id=7, total_fee=600, uid="
                + uid + "}", server.order("cp-1").toString());
        click(entry, "tv_return");
        assertFalse(entry.isShowing());
    }

    @Test
    public void h5GameContainer() throws Exception {
        game = startExample(server);
        // The page is served by the local server, so the dialog loads it on show without any
        // outside network.
        String page = server.getUrl() + "/h5/game.html";
        GameWebviewDialog dialog = new GameWebviewDialog(game, page);
        dialog.show();
        WebView web = (WebView) dialog.findViewById(id("game_webview"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Links are fed to the client directly, one shouldOverrideUrlLoading call per link,
        // instead of through a rendered page; true means the SDK handled the link and the WebView
        // does not navigate.
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the page's login link logs in through the SDK; its role, pay and logout links use that login
        String uid = server.addAccount("player1", "secret1", null);
        assertTrue(client.shouldOverrideUrlLoading(web, "xzsdkapi://login"));
        Dialog login = latestDialog();
        logInWith(login, "player1", "secret1");
        waitFor(() -> !login.isShowing());

        // The query values are percent-encoded UTF-8; the assertion below shows they decode to the
        // same server and role names as in roleReport, and that the uid, which the link lacks,
        // comes from the login just done.
        assertTrue(client.shouldOverrideUrlLoading(web, "xzsdkapi://role?server_id=7&server_name=%E5%8F%8C%E7%BA%BF1%E5%8C%BA"
                + "&role_id=r42&role_name=%E9%A3%8E%E4%B9%8B%E5%AD%90&role_level=12&update_time=1700000000"));
        waitFor(() -> server.lastRole() != null);
        // Copied into a TreeMap so the printed form lists keys in sorted order and the string
        // comparison is stable.
        assertEquals("{role_id=r42, role_level=12, role_name=风之子, server_id=7, server_name=双线1区, uid=" + uid
                + ", update_time=1700000000}", new TreeMap<String, String>(server.lastRole()).toString());
        // Like the role link, the pay link carries no uid; the order gets it from the current
        // login.
        assertTrue(client.shouldOverrideUrlLoading(web, "xzsdkapi://pay?server_id=7&role_id=r42&role_name=%E9%A3%8E%E4%B9%8B%E5%AD%90"
                + "&role_level=12&cp_order_num=cp-9&total_fee=600&ext=x"));
        waitFor(() -> server.order("cp-9") != null);
        assertEquals(uid, server.order("cp-9").get("uid"));
        assertEquals("风之子", server.order("cp-9").get("role_name"));
        // Handling pay links leaves the loaded page unchanged.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // logout answers the page through its loginRespond(state, msg)
        assertTrue(client.shouldOverrideUrlLoading(web, "xzsdkapi://logout"));
        // Only the start of the script call is pinned; the message after state '1' may be any
        // text.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:loginRespond('1',"));
        assertNull(server.account("player1").get("token"));

        // CopyCard both fills the system clipboard and shows a toast, checked in that order below.
        new CopyCard(game).copy("GIFT-8888");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-8888", clipboard.getText().toString());
        assertEquals("已经复制在剪切板中了哦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServicePage() throws Exception {
        game = startExample(server);
        RequestParams params = new RequestParams();
        params.put("game_id", ExampleGameActivity.GAME_ID);
        params.put("username", "player1");
        GameService dialog = new GameService(game, params);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle(); // attaches the window, so back keys are tracked
        WebView web = (WebView) dialog.findViewById(id("jq_yibaopay_webview"));
        PostRecordingWebView shadow = (PostRecordingWebView) shadowOf(web);
        // The customer-service address is posted to, with the parameters as the body, instead of
        // being loaded with loadUrl.
        assertEquals(Constant.CUSTOMER_SERVICE, shadow.postedUrl);
        assertEquals(params.getParamString(), new String(shadow.postedData, StandardCharsets.UTF_8));

        // a link in the page opens in place; back returns to the page before closing the dialog
        String faq = server.getUrl() + "/sdk/customer_service?topic=pay";
        // The return value is not checked; what matters is that the link loads in this same
        // WebView.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, faq);
        assertEquals(faq, shadow.getLastLoadedUrl());
        // The two-page history is built by hand, so the dialog's back handling finds a page to go
        // back to.
        shadow.pushEntryToHistory(Constant.CUSTOMER_SERVICE);
        shadow.pushEntryToHistory(faq);
        pressBack(dialog);
        // The first back goes back inside the WebView and leaves the dialog open; the second back
        // below closes it.
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(dialog.isShowing());
        pressBack(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void channel() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("channel", "meta_ch");
        meta.putString("ad_param", "meta_ad");
        // Writes meta-data straight into the installed package info, so reads of application
        // meta-data return this bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("meta_ch", StatisticsManager.getReferer(app));
        // The forced values are set before the game starts; the assertions below show they win
        // over the meta-data values.
        StatisticsManager.getInstance().setReferer(app, "forced_ch");
        StatisticsManager.getInstance().setAdParam(app, "forced_ad");

        game = startExample(server);
        assertEquals("forced_ad", ((GameApplication) app).getGameParams().getAd_param());
        Dialog login = latestDialog();
        click(login, "tv_login_account_register");
        Dialog register = latestDialog();
        type(register, "et_nar_account", "newbie01");
        type(register, "et_nar_psw", "secret01");
        type(register, "et_nar_psw_again", "secret01");
        ((CheckBox) register.findViewById(id("cb_nar_check"))).setChecked(true);
        click(register, "btn_nar_register");

        waitFor(() -> server.account("newbie01") != null);
        // The registered account carries the forced channel, not meta_ch.
        assertEquals("forced_ch", server.account("newbie01").get("channel_id"));
    }

    @Test
    public void sslSocketFactory() {
        // Only checks that a factory comes back for this context; no connection is opened.
        assertNotNull(SSLCustomSocketFactory.getSocketFactory(app));
    }

    @Test
    public void noNetwork() throws Exception {
        game = startExample(server);
        String uid = server.addAccount("player1", "secret1", null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a Wi-Fi network that is available but not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, false));
        GameSDK.defaultSDK().enterdata(game, role(uid, "s", "r"));

        // Checked with no wait, so the toast is shown during the enterdata call itself.
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // Runs the main looper until a role arrives or the limit of 500 passes; here the limit is
        // expected to run out, giving a late request a bounded chance to show up.
        idleMainUntil(() -> server.lastRole() != null, 500);
        assertNull(server.lastRole());
    }

    // ---- error paths ----

    @Test
    public void unpaidOrderShowsOnlyTheMessage() throws Exception {
        game = startExample(server);
        String uid = server.addAccount("player1", "secret1", null);
        GameSDK.defaultSDK().pay(game, order(uid, "cp-2"));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        // The server still records the order even though it was never paid.
        assertNotNull(server.order("cp-2"));
        // Whatever dialog was last shown is not the success page, and it is no longer showing.
        assertFalse(latestDialog() instanceof EntryActivity);
        assertFalse(latestDialog().isShowing());
    }

    // ---- helpers ----

    private static Entrydata role(String uid, String serverName, String roleName) {
        // Every field is fixed except uid, server name and role name, which the tests vary.
        Entrydata e = new Entrydata();
        e.setUid(uid);
        e.setServer_id("7");
        e.setServer_name(serverName);
        e.setRole_id("r42");
        e.setRole_name(roleName);
        e.setRole_level("12");
        e.setUpdate_time("1700000000");
        return e;
    }

    private static PayInfo order(String uid, String orderId) {
        // Arguments are positional: the pay() assertion shows uid, server_id, role_id, role_name,
        // role_level, cp_order_num, total_fee and ext in this order, with the final argument null.
        return new PayInfo(uid, "7", "r42", "风之子", "12", orderId, "600", "ext-1", null);
    }

    private static void pressBack(Dialog d) {
        // Both down and up are sent because a dialog acts on back only when the key is released
        // after a tracked press; tracking needs the attached window, hence the idle in
        // customerServicePage.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
