/*
 * Pops up a list of saved login accounts to pick from. processLogic reads every account from
 * "loginfile", keeps those with a non-empty password and shows them. Picking one passes it to the
 * registered listener and closes the popup, and deleting one removes it from storage and then from
 * the list.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.game.sdk.adapter.MultiAccountAdapter;
import com.game.sdk.application.GameApplication;
import com.game.sdk.entity.Account;
import com.game.sdk.entity.GameParams;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiAccountPopupWindow extends BasePopupWindow {

	public MultiAccountPopupWindow(Context context, int width) {
		super(context, width);
	}
	private ListView mLvMultiAccount;
	private MultiAccountAdapter mAdapter;
	private GameParams mGameParams;
	private OnItemClickListener mItemClickListener;

	public interface OnItemClickListener{
		void onItemClick(Account account);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		mItemClickListener = listener;
	}
	
	
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void loadViewLayout() {
		setContentView("hj_popup_miltiaccount");
	}

	@Override
	public void findViewById() {
		mGameParams = ((GameApplication)mContext.getApplicationContext()).getGameParams();
		mLvMultiAccount = (ListView) findViewById("cs_lv_miltiaccount");
	}

	@Override
	public void setListener() {
		mLvMultiAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter, so it is one of the filtered accounts; with no
				// listener set, the popup still closes.
				Account account = (Account) parent.getAdapter().getItem(position);
				if(mItemClickListener != null){
				mItemClickListener.onItemClick(account);
				}
				dismiss();
			}
		});
	}

	@Override
	public void processLogic() {
		List<Account> allAccount = CommonUtil.getAllAccount( SpUtil.getData(mContext, "loginfile"));
		List<Account> accounts = new ArrayList<Account>();
		// With no stored accounts, no adapter is set and the list stays empty.
		if(allAccount != null){
			for (Account account : allAccount) {
				if(!TextUtils.isEmpty(account.getPassword())){
					accounts.add(account);
				}
			}
			mAdapter = new MultiAccountAdapter(mContext, accounts);
			mAdapter.setOnClickDeleteAccountListener(new MultiAccountAdapter.OnClickDeleteAccountListener(){

				@Override
				public void onClickDeleteAccount(String username, int position) {
					// Storage is changed first, and position indexes the adapter's filtered list;
					// if the delete throws, the row stays and a parse-failure message is shown.
					try {
						CommonUtil.deleteLoginAccount(username, SpUtil.getData(mContext, "loginfile"));
						mAdapter.remove(mAdapter.getItem(position));
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showMessage(mContext, "数据解析失败");
					}
				}
				
			});
			mLvMultiAccount.setAdapter(mAdapter);
		}
	}

}
