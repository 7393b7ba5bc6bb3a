/*
 * Gathers helpers for the SDK screens: toast messages, regex checks on user names, passwords and
 * phone numbers, screen metrics, and saved accounts kept in a text file on external storage. Each
 * method that changes accounts reads, edits and rewrites: getAllAccount parses the whole file into
 * a list, the method edits that list, and writeAccounts rewrites the file from it. The last line
 * is taken as the most recent account, so saveAccount appends and getLastLoginAccount reads the
 * end. saveLoginAccount also records the resolved file name under the "loginfile" key through
 * SpUtil.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.game.sdk.entity.Account;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 常用工具: 提示, 格式校验, 屏幕尺寸, 本地保存的账号
 */
public class CommonUtil {

    private static final String MSG_USER_NAME = "用户名4-20位字母 数字 下划线";
    private static final String MSG_PASSWORD = "密码6-20位字母 数字 下划线";
    private static final String MSG_NOT_SAME = "新密码不一致，请重新输入";
    /** 没有给文件名时保存账号的文件 */
    private static final String DEFAULT_ACCOUNT_FILE = "game_sdk_accounts";

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isUserNameCorrect(String userName) {
        // Allows only ASCII letters, digits and underscore, 4 to 20 characters. matches() needs
        // the whole string to fit, so "abc" (three characters) and "ab-cd" both fail.
        return userName != null && userName.matches("[A-Za-z0-9_]{4,20}");
    }

    public static boolean isPasswordCorrect(String password) {
        return password != null && password.matches("[A-Za-z0-9_]{6,20}");
    }

    public static boolean isPhoneNumber(String phone) {
        // Requires exactly eleven digits starting with 1. For example, 13800000007 passes and
        // 2380000000 fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * The user name is checked first, so when both are wrong only the user name message is shown.
     * Each failure shows its toast and returns false.
     */
    public static boolean checkFormat(Context context, String userName, String password) {
        if (!isUserNameCorrect(userName)) {
            showMessage(context, MSG_USER_NAME);
            return false;
        }
        if (!isPasswordCorrect(password)) {
            showMessage(context, MSG_PASSWORD);
            return false;
        }
        return true;
    }

    public static boolean checkModifyPassowrdFormat(Context context, String account, String password, String passwordAgain) {
        // Short-circuits: the repeat comparison and its toast happen only after name and password
        // pass. The password format is checked twice, once in each call.
        return checkFormat(context, account, password) && checkPasswordSameFormat(context, password, passwordAgain);
    }

    public static boolean checkPasswordSameFormat(Context context, String password, String repeatPassword) {
        if (!isPasswordCorrect(password)) {
            showMessage(context, MSG_PASSWORD);
            return false;
        }
        // password cannot be null here because isPasswordCorrect rejected null. A null
        // repeatPassword simply compares unequal.
        if (!password.equals(repeatPassword)) {
            showMessage(context, MSG_NOT_SAME);
            return false;
        }
        return true;
    }

    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return getWidthMetrics(context);
    }

    /** 屏幕高度(px) */
    public static int getScreenHeight(Context context) {
        return getHeightMetrics(context);
    }

    /** 竖屏返回 SCREEN_ORIENTATION_PORTRAIT, 否则 SCREEN_ORIENTATION_LANDSCAPE */
    public static int getScreenDirection(Context context) {
        // Any orientation other than portrait, including undefined, maps to landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dip at density
        // 1.5 gives 4.5 + 0.5 = 5, while a plain cast would give 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getMobileIMIE(Context context) {
        return DeviceManager.getInstance().getImei(context);
    }

    /** 在外部存储上建目录, 建不成返回 null */
    public static File createDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // An existing directory is returned without calling mkdirs. The result is null when the
        // path is a file or creation fails.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    // ---- 本地保存的账号: 外部存储上的文件, 每行 "用户名 密码"(URL 编码), 最近的在最后 ----

    public static void saveLoginAccount(Context context, String userName, String password, String file) {
        // The account is written before the file name is stored. The stored name is the resolved
        // one, so an empty file argument records the default name.
        saveAccount(new Account(userName, password), file);
        SpUtil.saveData(context, "loginfile", fileName(file));
    }

    /** 同名账号移到最后并换成新密码 */
    public static void saveAccount(Account account, String file) {
        List<Account> accounts = getAllAccount(file);
        // Every entry with this user name is removed before appending, which moves the account to
        // the end and replaces its password.
        removeAccount(accounts, account.getUserName());
        accounts.add(account);
        writeAccounts(accounts, file);
    }

    public static Account getLastLoginAccount(String file) {
        List<Account> accounts = getAllAccount(file);
        // A missing or empty file gives null.
        return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    public static List<Account> getAllAccount(String file) {
        List<Account> accounts = new ArrayList<Account>();
        File f = accountFile(file);
        // A missing file, or a directory at that path, reads as no accounts rather than an error.
        if (!f.isFile()) {
            return accounts;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // URL encoding turns any space into +, so a well-formed line has exactly one
                // space. The -1 limit keeps an empty trailing field, so a line with an empty
                // password still splits into two parts. Lines with any other shape fail the length
                // check and are skipped.
                String[] fields = line.split(" ", -1);
                if (fields.length == 2) {
                    accounts.add(new Account(URLDecoder.decode(fields[0], "UTF-8"), URLDecoder.decode(fields[1], "UTF-8")));
                }
            }
        } catch (IOException e) {
            // A read error returns whatever accounts were parsed before it.
            e.printStackTrace();
        }
        return accounts;
    }

    /** 改密码, 位置不变 */
    public static void updateLoginAccount(String userName, String newPassword, String file) {
        List<Account> accounts = getAllAccount(file);
        // Only the first match is replaced, and the file is rewritten only when a match is found.
        // An unknown user name changes nothing.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getUserName().equals(userName)) {
                accounts.set(i, new Account(userName, newPassword));
                writeAccounts(accounts, file);
                return;
            }
        }
    }

    public static void deleteLoginAccount(String userName, String file) {
        List<Account> accounts = getAllAccount(file);
        // The file is rewritten only when at least one entry was removed.
        if (removeAccount(accounts, userName)) {
            writeAccounts(accounts, file);
        }
    }

    private static boolean removeAccount(List<Account> accounts, String userName) {
        boolean removed = false;
        // The iterator's remove lets one pass drop every duplicate without skipping entries.
        for (Iterator<Account> it = accounts.iterator(); it.hasNext(); ) {
            if (it.next().getUserName().equals(userName)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static void writeAccounts(List<Account> accounts, String file) {
        File f = accountFile(file);
        // Creates any missing parent directories first, so that opening the stream below can
        // succeed.
        f.getParentFile().mkdirs();
        // FileOutputStream truncates the file, so the list replaces the whole content. An
        // IOException part way through can leave only some lines written.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            for (Account account : accounts) {
                writer.write(encode(account.getUserName()) + " " + encode(account.getPassword()) + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String encode(String s) throws IOException {
        // Null becomes an empty field, so the line still has two parts.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String fileName(String file) {
        // A null or empty name means the default file.
        return TextUtils.isEmpty(file) ? DEFAULT_ACCOUNT_FILE : file;
    }

    private static File accountFile(String file) {
        return new File(Environment.getExternalStorageDirectory(), fileName(file));
    }
}
