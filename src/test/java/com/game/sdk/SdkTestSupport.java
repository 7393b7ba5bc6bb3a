package com.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.example.ExampleGameActivity;
import com.game.platform.PlatformServer;
import com.game.sdk.sdk.GameSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared by the tests and the example run: the stand-in, the example game, the paused Looper. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Runs the main Looper until done, bounded by a count (SystemClock is Robolectric's). */
    public static boolean idleMainUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        for (long i = 0, n = Math.max(1, timeoutMs / 10); i < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** A started platform stand-in that knows the example game. */
    public static PlatformServer startServer() throws Exception {
        PlatformServer server = new PlatformServer(ExampleGameActivity.GAME_ID, ExampleGameActivity.GAME_KEY);
        server.start();
        return server;
    }

    /** Starts the example game against the server and waits for init's answer. */
    public static ExampleGameActivity startExample(PlatformServer server) throws Exception {
        GameSDK.defaultSDK().kfQq = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_SERVER, server.getUrl());
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        idleMainUntil(() -> GameSDK.defaultSDK().kfQq != null, 5000);
        return activity;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every view under root with text: "id: text [hint]". */
    public static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, sb);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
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
