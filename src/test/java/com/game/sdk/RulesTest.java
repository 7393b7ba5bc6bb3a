/*
 * JUnit tests, run under Robolectric, that call the SDK's utility classes directly and check their
 * results. No server or activity is involved. Three tests depend on the order of their own steps.
 * The account test saves, updates and deletes in one shared store, so each assertion depends on
 * the calls before it. The input test reads the most recent toast right after each failed check.
 * The last test drives one response handler through a start, two successes, a failure and a
 * finish, and then checks the order in which its callback saw them.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.game.sdk.entity.Account;
import com.game.sdk.http.httplibrary.JAsyncHttpResponseHandler;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.DataCallback;
import com.game.sdk.http.work.FastJsonParser;
import com.game.sdk.imageloader.Utils;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.HashMapUtil;
import com.game.sdk.util.MD5;
import com.game.sdk.util.Security;
import com.game.sdk.util.SpUtil;
import com.game.sdk.util.URLUtil;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: signing, input checks, the saved-account store, AES, URLs, stream copy, parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The Robolectric application. The format checks use it for their toasts, and the account
     * saves use it to record the "loginfile" entry read back through SpUtil.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signSortsPairsByNameSkipsNullsAndHashesWithTheKey() {
        // The pairs are out of name order and include one with a null value, so the one expected
        // string checks both the sorting and the dropping of null-valued pairs.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(Arrays.asList(
                new BasicNameValuePair("b", "2"), new BasicNameValuePair("channel_id", null),
                new BasicNameValuePair("a", "1")));
        assertEquals("a=1&b=2", HashMapUtil.sort(pairs));
        // worked out by hand: printf 'k3ya=1&b=2' | md5sum
        assertEquals("ae319aa9575e0b72e1b9f2a8fd1bdc57", MD5.getMD5("k3y" + HashMapUtil.sort(pairs)));
    }

    @Test
    public void inputRulesShowTheFirstFaultsMessage() {
        // "user_01" has 7 allowed characters. "abc" is one character short of the 4-character
        // minimum. "user-01" fails on the hyphen alone.
        assertTrue(CommonUtil.isUserNameCorrect("user_01"));
        assertFalse(CommonUtil.isUserNameCorrect("abc"));
        assertFalse(CommonUtil.isUserNameCorrect("user-01"));
        // "12345" is one character under the 6-character password minimum. The next string has 21
        // characters, one over the maximum.
        assertFalse(CommonUtil.isPasswordCorrect("12345"));
        assertFalse(CommonUtil.isPasswordCorrect("123456789012345678901"));
        // These three lines check the phone rule: 11 digits with a leading 1, then a leading 2,
        // then only 10 digits.
        assertTrue(CommonUtil.isPhoneNumber("13800138000"));
        assertFalse(CommonUtil.isPhoneNumber("23800138000"));
        assertFalse(CommonUtil.isPhoneNumber("1380013800"));

        // Both the name and the password are bad here, yet the toast names the user name, so
        // checkFormat tests the name first.
        assertFalse(CommonUtil.checkFormat(context, "ab", "12345"));
        assertEquals("用户名4-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.checkFormat(context, "player", "12345"));
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        // Both new passwords are valid in format, so the only fault left is that they differ.
        assertFalse(CommonUtil.checkModifyPassowrdFormat(context, "player", "123456", "123457"));
        assertEquals("新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // The two passwords match but are too short, so the length rule still fails after the
        // equality check passes.
        assertFalse(CommonUtil.checkPasswordSameFormat(context, "12", "12"));
        assertEquals("密码6-20位字母 数字 下划线", ShadowToast.getTextOfLatestToast());
        assertTrue(CommonUtil.checkPasswordSameFormat(context, "123456", "123456"));
    }

    @Test
    public void savedAccountsKeepTheNewestLastAndTheirFile() {
        CommonUtil.saveLoginAccount(context, "first", "pw1111", "game");
        CommonUtil.saveLoginAccount(context, "second", "pw2222", "game");
        // The first save records which store was used, under the "loginfile" key.
        assertEquals("game", SpUtil.getData(context, "loginfile"));
        // Saving an existing name again moves it to the end and keeps a single entry, as the
        // expected order second, first shows; its password is replaced by the new one.
        CommonUtil.saveLoginAccount(context, "first", "pw3333", "game");
        assertEquals(Arrays.asList("second", "first"), names(CommonUtil.getAllAccount("game")));
        assertEquals("pw3333", CommonUtil.getLastLoginAccount("game").getPassword());

        // An update changes the password in place: "second" stays at index 0, and "first" stays
        // the last login.
        CommonUtil.updateLoginAccount("second", "pw4444", "game");
        assertEquals("pw4444", CommonUtil.getAllAccount("game").get(0).getPassword());
        assertEquals("first", CommonUtil.getLastLoginAccount("game").getUserName());

        CommonUtil.deleteLoginAccount("first", "game");
        assertEquals(Arrays.asList("second"), names(CommonUtil.getAllAccount("game")));
        // A store with nothing saved gives an empty list, not null, while getLastLoginAccount on
        // it gives null.
        assertTrue(CommonUtil.getAllAccount("other").isEmpty());
        assertNull(CommonUtil.getLastLoginAccount("other"));

        // Saved with a null store name, the account is then read back from "", so the test expects
        // null and "" to name the same store.
        CommonUtil.saveAccount(new Account("nameless", "pw5555"), null);
        assertEquals("nameless", CommonUtil.getLastLoginAccount("").getUserName());
    }

    @Test
    public void securityRoundTripsAndRefusesPlainText() {
        // A 16-character key, which gives AES a 128-bit key.
        String key = "0123456789abcdef";
        // The Chinese characters check that multi-byte UTF-8 text survives the round trip.
        String cipher = Security.encrypt("secret密码", key);
        assertNotEquals("secret密码", cipher);
        assertEquals("secret密码", Security.decrypt(cipher, key));
        // "pw123456" uses only Base64 characters, yet it is not a cipher text, so decrypt is
        // expected to return null instead of the input.
        assertNull(Security.decrypt("pw123456", key));
        assertNull(Security.decrypt("not base64 at all!", key));
    }

    @Test
    public void urlValuesAreRawAndAbsentOnesNull() {
        // One value is percent-encoded and one is empty, so the test can show what getValueByName
        // returns in each case.
        String url = "xzsdkapi://role?role_name=%E5%B0%8F&role_id=7&empty=";
        // The value comes back still percent-encoded; no decoding is expected.
        assertEquals("%E5%B0%8F", URLUtil.getValueByName(url, "role_name"));
        assertEquals("7", URLUtil.getValueByName(url, "role_id"));
        assertEquals("", URLUtil.getValueByName(url, "empty"));
        // "role" appears in the URL only as the host, not as a parameter name, so it must not
        // match.
        assertNull(URLUtil.getValueByName(url, "role"));
        assertNull(URLUtil.getValueByName("xzsdkapi://logout", "role_id"));
    }

    @Test
    public void streamCopyPassesOnAReadError() {
        // A stream that yields 3000 bytes of 7 and then throws, like a connection cut off
        // mid-download.
        InputStream broken = new InputStream() {
            private int left = 3000;

            public int read() throws IOException {
                if (left-- <= 0) {
                    throw new IOException("connection reset");
                }
                return 7;
            }
        };
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        try {
            Utils.CopyStream(broken, copy);
            fail("a cut-off copy looked complete");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        // Every byte read before the failure has already reached the output: 3000 bytes.
        assertEquals(3000, copy.size());
    }

    @Test
    public void answersParseIntoBeansAndABadBodyReachesOnFailure() {
        final List<Object> seen = new ArrayList<Object>();
        // The callback records each event in arrival order, so the assertions below can check both
        // the content and the sequence.
        DataCallback<LoginResponse> callback = new DataCallback<LoginResponse>() {
            public void onSuccess(int statusCode, Header[] headers, LoginResponse body) {
                seen.add(body);
            }

            public void onFailure(int statusCode, Header[] headers, String body, Exception error) {
                seen.add("failure " + statusCode + " " + body);
            }

            public void onStart() {
                seen.add("start");
            }

            public void onFinish() {
                seen.add("finish");
            }
        };
        JAsyncHttpResponseHandler<LoginResponse> handler =
                new JAsyncHttpResponseHandler<LoginResponse>(new FastJsonParser<LoginResponse>(LoginResponse.class), callback);
        handler.onStart();
        handler.onSuccess(200, new Header[0], "{\"state\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"9\",\"token\":\"t\"}}");
        // A 200 response whose body is not JSON must reach onFailure, with its status and raw
        // body, instead of onSuccess.
        handler.onSuccess(200, new Header[0], "<html>502</html>");
        handler.onFailure(500, new Header[0], "down", new RuntimeException());
        handler.onFinish();

        assertEquals("start", seen.get(0));
        LoginResponse login = (LoginResponse) seen.get(1);
        assertEquals("9", login.getData().getUid());
        assertEquals("t", login.getData().getToken());
        // The status stays 200, which shows that the handler did not replace it when parsing
        // failed.
        assertEquals("failure 200 <html>502</html>", seen.get(2));
        assertEquals("failure 500 down", seen.get(3));
        assertEquals("finish", seen.get(4));
        // With String.class as the target, the parser is expected to return the body unchanged.
        assertEquals("{\"a\":1}", new FastJsonParser<String>(String.class).parse("{\"a\":1}"));
    }

    private static List<String> names(List<Account> accounts) {
        List<String> names = new ArrayList<String>();
        for (Account account : accounts) {
            names.add(account.getUserName());
        }
        return names;
    }
}
