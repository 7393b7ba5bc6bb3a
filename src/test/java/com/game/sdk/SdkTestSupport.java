package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.game.example.ExampleGameActivity;
import com.game.platform.PlatformServer;
import com.game.sdk.entity.Account;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.newpage.NewFloatMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

/** Shared by the tests and the example run: the stand-in, the example game, the paused Looper, the player's taps. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Runs the main Looper until done, bounded by a count (SystemClock is Robolectric's). */
    public static boolean idleMainUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Real sleeps let the server and worker threads answer while the main Looper is drained.
        // For example, 5000 ms gives 500 rounds, and there is always at least one.
        for (long i = 0, n = Math.max(1, timeoutMs / 10); i < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        // One last idle catches work posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** A started platform stand-in that knows the example game. */
    public static PlatformServer startServer() throws Exception {
        // The server knows the example's game id and key, so its signed requests pass signOk.
        PlatformServer server = new PlatformServer(ExampleGameActivity.GAME_ID, ExampleGameActivity.GAME_KEY);
        server.start();
        return server;
    }

    /** Starts the example game against the server and waits for init's answer. */
    public static ExampleGameActivity startExample(PlatformServer server) throws Exception {
        // The object from defaultSDK outlives a test, so its kfQq is cleared first. The wait below
        // then sees this run's init answer.
        GameSDK.defaultSDK().kfQq = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_SERVER, server.getUrl());
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        // The result is ignored, so a missing init answer shows up only in later asserts.
        idleMainUntil(() -> GameSDK.defaultSDK().kfQq != null, 5000);
        return activity;
    }

    /** idleMainUntil for 5 s, which must see done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(idleMainUntil(done, 5000));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Builds the activity the last startActivity asked for, which must be cls. */
    public static <T extends Activity> T startNext(Class<T> cls) {
        // Taking the intent removes it, so each call sees the next start. With none started this
        // fails with a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The floating button a login shows, or null. */
    public static NewFloatMenu floatButton() {
        // The float button is added through the WindowManager rather than to an activity, so it is
        // looked up there.
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof NewFloatMenu) return (NewFloatMenu) v;
        }
        return null;
    }

    /** The file the login dialogs save to: the package name up to the first "_". */
    public static String accountFile() {
        // For example, "com.game.sdk_demo" gives "com.game.sdk". A name without "_" is used whole.
        return RuntimeEnvironment.getApplication().getPackageName().split("_")[0];
    }

    /** The last account in the file GameSDK names under "loginfile". */
    public static Account savedAccount() {
        // This follows "loginfile" rather than accountFile(), so it reads whatever file the SDK
        // last saved to.
        return CommonUtil.getLastLoginAccount(SpUtil.getData(RuntimeEnvironment.getApplication(), "loginfile"));
    }

    public static int id(String name) {
        return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    public static View find(View root, String name) {
        return root.findViewById(id(name));
    }

    /** The text of the named TextView, or null where root has none. */
    public static String text(View root, String name) {
        View v = find(root, name);
        // A missing view and a view that is not a TextView both give null.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    public static String text(Dialog d, String name) {
        return text(root(d), name);
    }

    public static void type(View root, String name, String text) {
        ((EditText) find(root, name)).setText(text);
    }

    public static void type(Dialog d, String name, String text) {
        type(root(d), name, text);
    }

    /** Taps the named view, which must answer the tap. */
    public static void click(View root, String name) {
        // performClick is false when the view has no listener. The name becomes the failure
        // message.
        assertTrue(name, find(root, name).performClick());
    }

    public static void click(Dialog d, String name) {
        click(root(d), name);
    }

    /** Types name and password into a login dialog and taps 登录. */
    public static void logInWith(Dialog login, String user, String pwd) {
        type(login, "et_login_username", user);
        type(login, "et_login_password", pwd);
        click(login, "btn_login_login");
    }

    /** Every view under root with text: "id: text [hint]". */
    public static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, sb);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        // Views that are not VISIBLE are skipped together with everything under them.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Views without an id print "-", because getResourceEntryName needs a real id.
            String id = v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
            sb.append(v.getClass().getSimpleName()).append(' ').append(id).append(": ").append(t.getText());
            if (t.getHint() != null) sb.append(" [").append(t.getHint()).append(']');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb);
        }
    }
}
