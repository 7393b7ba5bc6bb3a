/*
 * Lets a logged-in user change the password: it collects the old password and the new one twice,
 * checks them locally, then posts uid, token, old and new password to the server. The token, uid
 * and user name come in through the constructor. Pwd keeps the new password typed at submit time
 * so the asynchronous success callback can write it into the locally saved login account. Each of
 * the two eye icons flips one new-password field between masked and plain text, with one boolean
 * per field tracking the current mode.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.game.sdk.http.httplibrary.RequestParams;
import com.game.sdk.http.progress.DefaultHttpProgress;
import com.game.sdk.http.response.BindPhoneNumberResponse;
import com.game.sdk.http.work.JHttpClient;
import com.game.sdk.http.work.ProgressDataCallback;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.Constant;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.SpUtil;
import com.game.sdk.widget.BaseDialog;

import org.apache.http.Header;

public class NewEditPswDialog extends BaseDialog {
    private EditText oldPswEt,pswEt,pswAgainEt;
    private ImageView showPswIv,showPswAgainIv;
    /**
     * Both start false, so the first tap on an eye icon reveals the text and the next tap masks it
     * again.
     */
    private boolean isPswShown,isPswAgainShown;
    /**
     * Token and Uid are sent unchanged with the change request; Pwd is written by modifyPassword
     * before any input check runs.
     */
    private String Token,Uid,UserName,Pwd;
    public NewEditPswDialog(Context context,String token,String uid,String userName) {
        super(context, 0.9f);
        this.Token=token;
        this.Uid=uid;
        this.UserName=userName;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "tv_back")){
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(), "btn_nep_register")){
            modifyPassword();
        }else if (v.getId() == ResourceUtil.getId(getContext(), "iv_nep_show_psw")){
            if (!isPswShown) {
                //设置EditText文本为可见的
                pswEt.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                isPswShown = true;
            } else {
                //设置EditText文本为隐藏的
                pswEt
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                isPswShown = false;
            }
            // The icon follows the flag that was just set: cansee while the text is plain, nosee
            // while it is masked.
            showPswIv.setImageResource(isPswShown?ResourceUtil.getDrawableId(getContext(), "ic_login_cansee"):ResourceUtil.getDrawableId(getContext(), "ic_login_nosee"));
            //光标通过字符串长度来设置位置
            pswEt.setSelection(pswEt.getText().length());
        }else if (v.getId() == ResourceUtil.getId(getContext(), "iv_nep_show_psw_again")){
            if (!isPswAgainShown) {
                //设置EditText文本为可见的
                pswAgainEt.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                isPswAgainShown = true;
            } else {
                //设置EditText文本为隐藏的
                pswAgainEt
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                isPswAgainShown = false;
            }
            showPswAgainIv.setImageResource(isPswAgainShown?ResourceUtil.getDrawableId(getContext(), "ic_login_cansee"):ResourceUtil.getDrawableId(getContext(), "ic_login_nosee"));
            //光标通过字符串长度来设置位置
            pswAgainEt.setSelection(pswAgainEt.getText().length());
        }
    }
    /**
     * Checks run in this order and stop at the first failure, each with its own message: empty old
     * password, empty new, empty repeat, either new entry under 6 characters, then a mismatch.
     * Values are trimmed first, so " abc123 " counts as "abc123" (6 characters, accepted).
     */
    private void modifyPassword() {
        String oldPsw = oldPswEt.getText().toString().trim();
        String psw = pswEt.getText().toString().trim();
        String pswAgain = pswAgainEt.getText().toString().trim();
        // Captured before the checks so the callback sees the value that was actually sent; a
        // rejected attempt still overwrites it, but nothing reads it then.
        Pwd=psw;

        //判断提交内容
        if (TextUtils.isEmpty(oldPsw)) {
            CommonUtil.showMessage(getContext(), "请输入旧密码");
            return;
        }else if (TextUtils.isEmpty(psw)) {
            CommonUtil.showMessage(getContext(), "请输入新密码");
            return;
        }else if (TextUtils.isEmpty(pswAgain)) {
            CommonUtil.showMessage(getContext(), "请再次输入新密码");
            return;
        }else if (psw.length() <6||pswAgain.length() <6){
            CommonUtil.showMessage(getContext(), "密码6-20位字母 数字 下划线");
            return;
        }else if (!psw.equals(pswAgain)) {
            CommonUtil.showMessage(getContext(), "新密码不一致，请重新输入");
            return;
        }
        RequestParams requestParams=new RequestParams();
        requestParams.put("uid", Uid);
        requestParams.put("token", Token);
        requestParams.put("old_pwd", oldPsw);
        requestParams.put("new_pwd", psw);
        // The request carries no sign field; only uid, token and the two passwords are sent, and
        // the progress dialog shows 正在修改 while it runs.
        JHttpClient.post(getContext(),Constant.BIND_QUESTION,requestParams, BindPhoneNumberResponse.class, new ProgressDataCallback<BindPhoneNumberResponse>(new DefaultHttpProgress(getContext(),"正在修改...")) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse bindPhoneNumberResponse) {
                L.e("state", bindPhoneNumberResponse.getState());
                // State "1" means success; any other state shows the server's msg and keeps the
                // dialog open for another attempt.
                if (bindPhoneNumberResponse.getState().equals("1")) {
                    //重写保存密码
                    final String fileName = SpUtil.getData(getContext(),"loginfile");
                    // The saved entry is found as the last login account in the file whose name is
                    // stored under SpUtil key loginfile, and only its password is replaced with
                    // Pwd.
                    CommonUtil.updateLoginAccount(CommonUtil.getLastLoginAccount(fileName).getUserName(), Pwd, fileName);

                    CommonUtil.showMessage(getContext(),"恭喜修改成功");
                    dismiss();
                }else {
                    CommonUtil.showMessage(getContext(), bindPhoneNumberResponse.getMsg());
                }
            }

        });
    }

    @Override
    protected void findViewById() {
        oldPswEt=(EditText)findViewById("et_nep_old_psw");
        pswEt=(EditText)findViewById("et_nep_psw");
        pswAgainEt=(EditText)findViewById("et_nep_psw_again");
        showPswIv=(ImageView)findViewById("iv_nep_show_psw");
        showPswAgainIv=(ImageView)findViewById("iv_nep_show_psw_again");
    }

    /**
     * Nothing to prepare: all data comes from the constructor and the input fields.
     */
    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        showPswIv.setOnClickListener(this);
        showPswAgainIv.setOnClickListener(this);
        findViewById("tv_back").setOnClickListener(this);
        findViewById("btn_nep_register").setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView("hj_new_edit_psw");

    }
}
