/*
 * Shows the floating-menu window as a three-page ViewPager synced with a RadioGroup, opening on
 * the page given by the float_menu_index extra and titling the window for that page. processLogic
 * also registers a receiver for the bind-phone broadcast, which writes the phone number into the
 * header and sets the flag read by getIsBindPhone. It also starts and binds DownloadService, so
 * that getService can hand out the connected service. onDestroy releases both the binding and the
 * receiver.
 */
package com.game.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.game.sdk.adapter.RestoreFragmentPagerAdapter;
import com.game.sdk.download.service.DownloadService;
import com.game.sdk.imageloader.ImageLoader;
import com.game.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 点击悬浮框后的选项弹出窗口activity
 */
public class FloatButtonOptionsActivity extends BaseActivity {
  /**
   * These indices double as positions in mFragments, so they must follow the insertion order in
   * initFragment: 0 account manager, 1 game service, 2 more game.
   */
  public static final int GAME_SERVICE = 1;
  public static final int MORE_GAME = 2;
  public static final int ACCOUNT_MANAGER = 0;
  private ViewPager mViewPager;
  private TextView mTxtTitle;
  private TextView mTxtUserName;
  private ImageView mImgBack;
  private RadioGroup mGroup;
  private List<Fragment> mFragments;
  private int mFloatMenuIndex;
  private TextView mTxtBindPhone;
  private ImageView mImgHeadIcon;
  private boolean mIsBindPhone;
  private ImageLoader mLoader;
  private DownloadService mService;
  private boolean mBound;
  private BindPhoneReceiver bindPhoneReceiver;


  /**
   * Stays false until a bind-phone broadcast with extras arrives while this activity is
   * registered.
   */
  public boolean getIsBindPhone() {
    return mIsBindPhone;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == ResourceUtil.getId(mContext, "img_floatmenu_back")) {
      finish();
    }
  }

  @Override
  protected void findViewById() {
    mViewPager = (ViewPager) findViewById("cs_floatbtn_vpager");
    mGroup = (RadioGroup) findViewById("cs_floatmenu_rgroup");
    mTxtTitle = (TextView) findViewById("txt_floatmenu_title");
    mTxtUserName = (TextView) findViewById("txt_floatmenu_username");
    mImgBack = (ImageView) findViewById("img_floatmenu_back");
    mTxtBindPhone = (TextView) findViewById("txt_floatmenu_phone");
    mImgHeadIcon = (ImageView) findViewById("img_floatmenu_photo");
  }

  @Override
  protected void loadViewLayout() {
    setContentView("cs_activity_floatbutton_options");
    // FULL_SENSOR lets the device sensor choose any of the four orientations for this window.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
  }

  @Override
  protected void processLogic() {
    registerBindPhoneReceiver();
    // Because the service is started before it is bound, it keeps running after unBindService;
    // only stopService ends that started state.
    startService();
    bindService();
    mLoader = new ImageLoader(mContext);
    // initFragment must run before setAdapter, because the adapter reads mFragments directly in
    // getItem and getCount.
    initFragment();
    mViewPager.setAdapter(new FloatButtonPagerAdapter(getSupportFragmentManager()));
    mViewPager.setCurrentItem(mFloatMenuIndex);
    // An index other than 0, 1 or 2 leaves the title as the layout set it.
    if (mFloatMenuIndex == ACCOUNT_MANAGER) {
      mTxtTitle.setText("\u8d26\u53f7\u7ba1\u7406");
    } else if (mFloatMenuIndex == GAME_SERVICE) {
      mTxtTitle.setText("\u6e38\u620f\u5ba2\u670d");
    } else if (mFloatMenuIndex == MORE_GAME) {
      mTxtTitle.setText("\u6e38\u620f\u7fa4");
    }
  }

  private void initFragment() {
    mFragments = new ArrayList<Fragment>();
    mFragments.add(new AccountManagerFragment());
    mFragments.add(new GameServiceFragment());
    mFragments.add(new MoreGameFragment());
  }

  @Override
  protected void setListener() {
    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        // Checking a button triggers the group listener, which asks for the page already shown, so
        // the two listeners stop after one exchange.
        switch (position) {
        case ACCOUNT_MANAGER:
          mGroup.check(ResourceUtil.getId(mContext, "cs_floatmenu_account_manager"));
          break;
        case GAME_SERVICE:
          mGroup.check(ResourceUtil.getId(mContext, "cs_floatmenu_game_service"));
          break;
        case MORE_GAME:
          mGroup.check(ResourceUtil.getId(mContext, "cs_floatmenu_more_game"));
          break;
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ResourceUtil.getId(mContext, "cs_floatmenu_account_manager")) {
          mViewPager.setCurrentItem(ACCOUNT_MANAGER);
        } else if (checkedId == ResourceUtil.getId(mContext, "cs_floatmenu_game_service")) {
          mViewPager.setCurrentItem(GAME_SERVICE);
        } else if (checkedId == ResourceUtil.getId(mContext, "cs_floatmenu_more_game")) {
          mViewPager.setCurrentItem(MORE_GAME);
        }
      }
    });
    mImgBack.setOnClickListener(this);
  }

  @Override
  protected void getExtraParams() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // getInt returns 0 for a missing key, so the window opens on ACCOUNT_MANAGER by default.
      mFloatMenuIndex = bundle.getInt("float_menu_index");
    }
  }

  private final class FloatButtonPagerAdapter extends RestoreFragmentPagerAdapter {

    public FloatButtonPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return mFragments.get(position);
    }

    @Override
    public int getCount() {
      return mFragments.size();
    }

  }

  public void startService() {
    startService(new Intent(mContext, DownloadService.class));
  }

  public void stopService() {
    stopService(new Intent(mContext, DownloadService.class));
  }

  public void bindService() {
    // Binding is skipped while a service reference is held. mBound records whether the bind call
    // was accepted, and unBindService checks it.
    if (mService == null) {
      mBound = bindService(new Intent(mContext, DownloadService.class), conn, BIND_AUTO_CREATE);
    }
  }

  public void unBindService() {
    // The field is cleared before unbinding so getService returns null from that point on. The
    // binding is released even when the connection never completed or was lost.
    if (mBound) {
      mBound = false;
      mService = null;
      unbindService(conn);
    }
  }

  /**
   * Returns null until onServiceConnected has run, which happens asynchronously after bindService.
   * It returns null again after a disconnect or after unBindService.
   */
  public DownloadService getService() {
    return mService;
  }

  ServiceConnection conn = new ServiceConnection() {

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder is cast to DownloadService's own binder type, which exposes the service
      // instance through getService.
      DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
      if (binder != null) {
        mService = binder.getService();
      }
    }
  };

  private void registerBindPhoneReceiver() {
    // The null check keeps a second call from registering another receiver.
    if (bindPhoneReceiver == null) {
      bindPhoneReceiver = new BindPhoneReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.game.sdk.bindphonereceiver");
      registerReceiver(bindPhoneReceiver, filter);
    }
  }

  private void unRegisterBindPhoneReceiver() {
    if (bindPhoneReceiver != null) {
      unregisterReceiver(bindPhoneReceiver);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unBindService();
    unRegisterBindPhoneReceiver();
  }

  class BindPhoneReceiver extends BroadcastReceiver {
    public static final String TAG = "BindPhoneReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only the bind-phone action is handled. An intent without extras changes nothing, while one
      // with extras marks the phone as bound even if phoneNumber is absent.
      if (intent != null && intent.getAction().equals("com.game.sdk.bindphonereceiver")) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          String phoneNumber = extras.getString("phoneNumber");
          mTxtBindPhone.setText(phoneNumber);
          mIsBindPhone = true;
        }
      }
    }
  }


}
