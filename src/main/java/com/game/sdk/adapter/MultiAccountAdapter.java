/*
 * Backs the multi-account drop-down, where each row shows an account's user name and a delete
 * icon. A tap on the icon is passed, with that row's name and position, to the listener set
 * through setOnClickDeleteAccountListener. The layout and view ids are looked up by name through
 * ResourceUtil.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sdk.entity.Account;
import com.game.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 多账号下拉列表：每行显示账号名和删除按钮
 */
public class MultiAccountAdapter extends ArrayAdapter<Account> {

    /**
     * Read at click time, so it may be set after rows exist; while it is null, delete taps do
     * nothing.
     */
    private OnClickDeleteAccountListener mDeleteListener;

    public interface OnClickDeleteAccountListener {
        void onClickDeleteAccount(String username, int position);
    }

    public MultiAccountAdapter(Context context, List<Account> accounts) {
        super(context, 0, accounts);
    }

    public void setOnClickDeleteAccountListener(OnClickDeleteAccountListener listener) {
        mDeleteListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "hj_adapter_multiaccount"), parent, false);
        }
        final Account account = getItem(position);
        TextView txtName = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "txt_multiaccount_username"));
        ImageView imgDelete = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(), "img_multiaccount_delete"));
        txtName.setText(account.getUserName());
        // Set anew on every bind, so a recycled row reports the account and position it shows now,
        // not the ones it showed before.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.onClickDeleteAccount(account.getUserName(), position);
                }
            }
        });
        return convertView;
    }
}
