/*
 * Runs the e-mail branch of password recovery as three posts to Constant.FIND_PASSWORD, all with
 * do=email and told apart by step. The validate-code button sends step 3 once the typed user name
 * passes CommonUtil.isUserNameCorrect. The submit button sends step 4 with the typed code, and
 * only a reply state of "1" leads on to step 6, which carries the new password. A successful step
 * 6 rewrites the stored login entry, broadcasts the new credentials within this app's package and
 * closes the host activity. mUserName links these steps: it is seeded from the arguments and
 * overwritten whenever a code is requested.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.entity.Account;
import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.response.LoginResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.sdk.SDKCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.AutoLoginDialog;
import com.game.sdk.widget.FloatMenuManager;

import org.apache.http.Header;

public class EmailFragment extends BaseFragment {
  private Account mLastLoginAccount;
  private SDKCallback<LoginResponse> mCallback;
  private TextView mTxtprompt, mTxtaccount, mService, mTxtchoice;
  private EditText mEtUserName, mEtValidateCode, mEtNewPassword;
  private Button mBtnValidateCode, mBtnSubmit;
  private String password;
  private String mUserName;
  private String memail;

  private String userName;
  private RelativeLayout mllyemailfind, mllyemailfind1;

  /**
   * Reads and trims the user name into mUserName and, when it is correct, has the code sent; later
   * steps then use this value instead of the one passed in the arguments.
   */
  private void getValidateCode() {
    mUserName = mEtUserName.getText().toString().trim();
    if (CommonUtil.isUserNameCorrect(mUserName)) {
      sendValidateCodeToEmail();
    }
  }

  /**
   * 下发验证码到邮箱
   */
  private void sendValidateCodeToEmail() {
    RequestParams params = new RequestParams();
    params.put("do", "email");
    params.put("step", "3");
    // The reply's message is shown whatever its state, so both success and refusal reach the user
    // only as that text, and the screen itself does not change.
    JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params, BindPhoneNumberResponse.class,
        new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getActivity(),
            "\u6b63\u5728\u4e0b\u53d1\u9a8c\u8bc1\u7801...")) {

          @Override
          public void onSuccess(int statusCode, Header[] headers,
              BindPhoneNumberResponse response) {
            CommonUtil.showMessage(getActivity(), response.getMsg());
          }
        });
  }

  private void modifyPassword() {
    final String newPassword = mEtNewPassword.getText().toString().trim();
    // The password is checked only after the server has accepted the code in step 4. If it fails
    // here, no step 6 goes out, and the next submit sends step 4 again before trying once more.
    if (!CommonUtil.isPasswordCorrect(newPassword)) {
      CommonUtil.showMessage(getActivity(), "\u5bc6\u78016-20\u4f4d\u5b57\u6bcd \u6570\u5b57 \u4e0b\u5212\u7ebf");
      return;
    }
    RequestParams params = new RequestParams();
    params.put("do", "email");
    params.put("step", "6");
    params.put("password", newPassword);
    // The same value fills both password and password2, so there is no second typed field for
    // confirmation.
    params.put("password2", newPassword);
    JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params, BindPhoneNumberResponse.class,
        new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getActivity(),
            "\u6b63\u5728\u4fee\u6539\u5bc6\u7801...")) {

          @Override
          public void onSuccess(int statusCode, Header[] headers,
              BindPhoneNumberResponse response) {
            // Only the exact string "1" counts as success; every other state shows the server's
            // message and leaves the page open for another try.
            if (response.getState().equals("1")) {
              // 修改密码成功，将该账户信息更新本地文件以保持最后一次登录的账户
              String loginFile = SpUtil.getData(getActivity(), "loginfile");
              // mUserName here is whatever the last getValidateCode read, or the argument value if
              // no code was requested on this page.
              CommonUtil.updateLoginAccount(mUserName, newPassword, loginFile);
              Toast.makeText(getActivity(), "\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
              Intent intent = new Intent("com.game.sdk.modifypasswordreceiver");
              intent.putExtra("userName", mUserName);
              intent.putExtra("password", newPassword);
              // Setting the package limits delivery to receivers inside this app, so the
              // plain-text password in the extras stays within it.
              intent.setPackage(getActivity().getPackageName());
              getActivity().sendBroadcast(intent);
              getActivity().finish();
            } else {
              CommonUtil.showMessage(getActivity(), response.getMsg());
            }
          }
        });
  }

  @Override
  public void onClick(View v) {
    // View ids are looked up by resource name through ResourceUtil on each click rather than
    // through R constants; the service and account branches take no action.
    if (v.getId() == ResourceUtil.getId(getActivity(), "btn_emailfindpwd_validatecode")) {
      getValidateCode();
    } else if (v.getId() == ResourceUtil.getId(getActivity(), "btn_emailfindpwd_submit")) {
      submit();
    } else if (v.getId() == ResourceUtil.getId(getActivity(), "cs_service")) {
    } else if (v.getId() == ResourceUtil.getId(getActivity(), "cs_account")) {
    }
  }

  private void floatMenuManager() {
    FloatMenuManager.getInstance();
  }

  private void login_success() {
  }

  private void toast_success() {
  }

  // 登录
  private void login() {
    // Builds an auto-login dialog from the last account stored in the file named by the
    // "loginfile" preference, and hands it mCallback to receive the login result.
    String loginFile = SpUtil.getData(EmailFragment.this.getActivity(),
        "loginfile");
    Account lastAccount = CommonUtil.getLastLoginAccount(loginFile);
    AutoLoginDialog dialog = new AutoLoginDialog(getActivity());
    dialog.setLastLoginAccount(lastAccount);
    dialog.setCallback(mCallback);
    dialog.show();
  }

  /**
   * 提交验证码校验，通过后修改密码
   */
  private void submit() {
    // 校验验证码
    String code = mEtValidateCode.getText().toString().trim();
    // The code was trimmed first, so a whitespace-only entry is also stopped here and no request
    // is sent.
    if (TextUtils.isEmpty(code)) {
      CommonUtil.showMessage(getActivity(), "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
    } else {
      RequestParams params = new RequestParams();
      params.put("do", "email");
      params.put("step", "4");
      params.put("captcha", code);
      JHttpClient.post(getActivity(), Constant.FIND_PASSWORD, params, BindPhoneNumberResponse.class,
          new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getActivity(),
              "\u6b63\u5728\u6821\u9a8c\u9a8c\u8bc1\u7801...")) {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                BindPhoneNumberResponse response) {
              if (response.getState().equals("1")) {
                // Step 6 starts only from this branch, so a new password never reaches the server
                // without a code accepted in step 4.
                modifyPassword();
              } else {
                CommonUtil.showMessage(getActivity(), response.getMsg());
              }
            }

          });
    }
  }

  @Override
  protected void findViewById() {
    mEtUserName = (EditText) findViewById("et_emailfindpwd_username");
    mEtValidateCode = (EditText) findViewById("et_emailfindpwd_validatacode");
    mBtnValidateCode = (Button) findViewById("btn_emailfindpwd_validatecode");
    mBtnSubmit = (Button) findViewById("btn_emailfindpwd_submit");
    mEtNewPassword = (EditText) findViewById("et_emailfindpwd_newpwd");
    mService = (TextView) findViewById("cs_service");
    mTxtprompt = (TextView) findViewById("cs_emailfind_prompt");
    mTxtaccount = (TextView) findViewById("cs_account");
    mTxtchoice = (TextView) findViewById("cs_choice");
    mllyemailfind = (RelativeLayout) findViewById("cs_ly_emailfind");
    mllyemailfind1 = (RelativeLayout) findViewById("cs_ly_emailfind1");
  }

  @Override
  protected void loadViewLayout() {
    setContentView("hj_fm_emailfind");
  }

  @Override
  protected void processLogic() {
    // Prefills the name field with the value getExtraParams took from the arguments; the user can
    // still edit it before requesting a code.
    mEtUserName.setText(mUserName);
    initAccount(mLastLoginAccount);
  }

  /**
   * Stores the given account's name and password. With null, it falls back to the last stored
   * login and recurses only when that login has a non-empty password, so the recursive call always
   * takes the non-null branch and stops after one level. Example: a null argument and a stored
   * entry with an empty password leave both fields unchanged.
   */
  private void initAccount(Account account) {
    if (account != null) {
      userName = account.getUserName();
      password = account.getPassword();
    } else {
      String loginFile = SpUtil.getData(getActivity(), "loginfile");
      Account lastAccount = CommonUtil.getLastLoginAccount(loginFile);
      if (lastAccount != null && !TextUtils.isEmpty(lastAccount.getPassword())) {
        // 用最后一次记住密码的账号填充
        initAccount(lastAccount);
      }
    }
  }

  @Override
  protected void setListener() {
    mBtnSubmit.setOnClickListener(this);
    mBtnValidateCode.setOnClickListener(this);
    mService.setOnClickListener(this);
    mTxtaccount.setOnClickListener(this);
  }

  @Override
  protected void getExtraParams() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Only the name is read; a missing bundle leaves mUserName null, and the name field then
      // shows as empty.
      mUserName = bundle.getString("userName");
    }
  }

}
