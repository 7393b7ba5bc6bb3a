/*
 * Backs a list of locally saved accounts, and each row shows only the account's user name. Rows
 * are inflated from a layout found by name through ResourceUtil and reused when the list hands one
 * back.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.game.sdk.entity.Account;
import com.game.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 找回账号：列出本机保存过的账号名
 */
public class LoginAccountAdapter extends ArrayAdapter<Account> {

    public LoginAccountAdapter(Context context, List<Account> accounts) {
        super(context, 0, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no row to recycle; a reused row just gets its text
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "hj_adapter_loginaccount"), parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "txt_loginaccount_username"));
        txtName.setText(getItem(position).getUserName());
        return convertView;
    }
}
