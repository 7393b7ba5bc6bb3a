/*
 * Runs the example end to end under Robolectric with native graphics. It starts a local
 * PlatformServer, launches the example game against it through SdkTestSupport, and prints the
 * SDK's kfQq and imageCode, the dialog on screen and its view tree. It saves that dialog as a PNG
 * and prints the game's result. The server is stopped in the finally block whether or not the run
 * throws.
 */
package com.game.example;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.game.platform.PlatformServer;
import com.game.sdk.SdkTestSupport;
import com.game.sdk.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the platform stand-in and the example game under Robolectric, prints what the SDK shows
 * and saves a picture of it: mvn -B test -Dtest=ExampleRun (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = SdkTestSupport.startServer();
        server.setKfQq("800012345");
        server.setImageCode("1");
        try {
            ExampleGameActivity game = SdkTestSupport.startExample(server);
            // Null when no dialog is showing, which skips the view dump and the picture.
            Dialog dialog = SdkTestSupport.latestDialog();
            System.out.println("== platform stand-in: " + server.getUrl());
            System.out.println("kfQq=" + GameSDK.defaultSDK().kfQq + " imageCode=" + GameSDK.defaultSDK().imageCode);
            System.out.println("== shown: " + (dialog == null ? "nothing" : dialog.getClass().getName()));
            if (dialog != null) {
                View decor = dialog.getWindow().getDecorView();
                System.out.print(SdkTestSupport.describe(decor));
                File png = new File("target/example-login.png");
                save(decor, png);
                System.out.println("== picture: " + png.getAbsolutePath());
            }
            System.out.println("== game result: " + game.result);
        } finally {
            server.stop();
        }
    }

    private static void save(View decor, File png) throws Exception {
        // A decor view that was never laid out has width 0, and Bitmap.createBitmap rejects a zero
        // width. So the view is measured at exactly 864 pixels wide, with its height left to its
        // content, and then laid out at that measured size.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(864, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/ when it is missing so the output stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
