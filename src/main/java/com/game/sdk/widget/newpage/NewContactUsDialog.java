/*
 * Shows the customer-service QQ number from GameSDK.defaultSDK().kfQq in a dialog. When the
 * contact button is tapped, it asks the system to open a QQ chat with that number through an
 * mqqwpa URI. processLogic caches the number in qq_kf, and onClick checks it before building the
 * URI.
 */
package com.game.sdk.widget.newpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.sdk.GameSDK;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.widget.BaseDialog;

public class NewContactUsDialog extends BaseDialog {
    private TextView qqTv;
    /**
     * Set only in processLogic; onClick treats a null or empty value as a failed lookup.
     */
    private String qq_kf;
    public NewContactUsDialog(Context context) {
        super(context, 0.9f);
    }

    @Override
    protected void findViewById() {
        qqTv=(TextView)findViewById("tv_ncu_qq");
    }

    @Override
    protected void processLogic() {
        qq_kf = GameSDK.defaultSDK().kfQq;
        qqTv.setText("客服QQ\t\t".concat(qq_kf));
    }

    @Override
    protected void setListener() {
        findViewById("tv_back").setOnClickListener(this);
        findViewById("btn_ncu_contact").setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        setContentView("hj_new_contact_us");

    }
    @Override
    public void onClick(View v) {
        // View ids are looked up by layout name at runtime, so each branch compares against
        // ResourceUtil.getId instead of a generated R constant.
        if (v.getId() == ResourceUtil.getId(getContext(),"tv_back")) {//返回
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"btn_ncu_contact")){//联系客服
            if (TextUtils.isEmpty(qq_kf)) {//判断qq是否获取成功
                CommonUtil.showMessage(getContext(),"获取QQ号失败");
            }else{
                //如果手机安装qq则使用qq打开客服,否则提示
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq_kf+"&version=1&src_type=web&web_src=oicqzone.com";// 调用QQ
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the mqqwpa scheme, and that lands in the catch below.
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showMessage(getContext(),"该设备不支持跳转到QQ，请手动打开");
                }
            }
        }
    }

}
