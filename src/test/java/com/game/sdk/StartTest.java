/*
 * Tests of startup against an in-process PlatformServer. The example game activity starts, inits
 * the SDK, stores the platform's kf_qq and image_code in GameSDK and shows the login dialog. The
 * second test shows that the picture-code field of the phone-login dialog follows the image_code
 * flag.
 */
package com.game.sdk;

import static com.game.sdk.SdkTestSupport.click;
import static com.game.sdk.SdkTestSupport.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.game.platform.PlatformServer;
import com.game.sdk.sdk.GameSDK;
import com.game.sdk.widget.newpage.NewLoginDialog;
import com.game.sdk.widget.newpage.NewMobileLoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the example game inits the SDK against the platform and asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new server is created for each test, so settings such as the image code never carry over
     * from one test to the next.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // A non-empty kf_qq lets the test show that the value in GameSDK came from the server's
        // init answer.
        server.setKfQq("800012345");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        server.stop();
    }

    @Test
    public void initFetchesThePlatformSettingsAndLoginOpensTheLoginDialog() throws Exception {
        // This must be set before startExample, because the init request sent during start is what
        // reads it.
        server.setImageCode("1");
        SdkTestSupport.startExample(server);
        assertEquals("800012345", GameSDK.defaultSDK().kfQq);
        assertEquals("1", GameSDK.defaultSDK().imageCode);

        // The latest dialog should be the login dialog opened right after init.
        Dialog login = SdkTestSupport.latestDialog();
        assertTrue(login instanceof NewLoginDialog);
        assertTrue(login.isShowing());
        // describe lists each visible text view as "class id: text [hint]", so a failed check
        // prints what was actually on screen.
        String shown = SdkTestSupport.describe(login.getWindow().getDecorView());
        assertTrue(shown, shown.contains("et_login_username") && shown.contains("et_login_password")
                && shown.contains("btn_login_login: 登录"));

        // With image_code "1", the picture-code field in the phone-login dialog is visible.
        assertEquals(View.VISIBLE, openPhoneLogin(login).getVisibility());
    }

    @Test
    public void phoneLoginHidesThePictureCodeUnlessThePlatformAsksForIt() throws Exception {
        server.setImageCode("0");
        SdkTestSupport.startExample(server);
        assertEquals("0", GameSDK.defaultSDK().imageCode);
        // With image_code "0", the same field is GONE.
        assertEquals(View.GONE, openPhoneLogin(SdkTestSupport.latestDialog()).getVisibility());
    }

    /** Taps "手机登录" and returns the phone-login dialog's picture-code field. */
    private static EditText openPhoneLogin(Dialog login) {
        // click fails unless the tap is handled, and handling it should open the phone-login
        // dialog as the newest dialog.
        click(login, "txt_login_phone");
        Dialog phone = SdkTestSupport.latestDialog();
        assertTrue(phone instanceof NewMobileLoginDialog);
        EditText photoCode = (EditText) phone.findViewById(id("et_photo_code"));
        assertNotNull(photoCode);
        return photoCode;
    }
}
