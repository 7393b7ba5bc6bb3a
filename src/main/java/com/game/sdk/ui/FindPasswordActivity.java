/*
 * Hosts the three password-recovery pages in a ViewPager and keeps them in step with a RadioGroup
 * of tabs: swiping to a page checks the matching radio button, and checking a button moves the
 * pager. Pages 0, 1 and 2 are the mobile, question and e-mail recovery fragments, each given the
 * userName extra from the launching intent. The back view finishes the activity.
 */
package com.game.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.game.sdk.util.ResourceUtil;

/**
 * @Description 找回密码Activity
 */
public class FindPasswordActivity extends BaseActivity {
  private ViewPager mViewPager;
  private RadioGroup mRadioGroup;
  private String mUserName;
  private TextView mImgBack;

  @Override
  public void onClick(View v) {
    if (v.getId() == ResourceUtil.getId(mContext, "img_findpwd_back")) {
      finish();
    }
  }

  @Override
  protected void findViewById() {
    mViewPager = (ViewPager) findViewById("cs_vpager");
    mRadioGroup = (RadioGroup) findViewById("cs_findpwd_rgroup");
    mImgBack = (TextView) findViewById("img_findpwd_back");
  }

  @Override
  protected void loadViewLayout() {
    setContentView("hj_activity_findpwd");
  }

  @Override
  protected void processLogic() {
    FindPasswordPagerAdapter findPwdPagerAdapter = new FindPasswordPagerAdapter(
        getSupportFragmentManager());
    mViewPager.setAdapter(findPwdPagerAdapter);
  }

  @Override
  protected void setListener() {
    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        // Checking the radio button fires onCheckedChanged below, which calls setCurrentItem with
        // the page already shown, so the two listeners settle after one round instead of looping.
        switch (position) {
        case 0:
          mRadioGroup.check(ResourceUtil.getId(mContext, "cs_findpwd_mobilefindpwd"));
          break;
        case 1:
          mRadioGroup.check(ResourceUtil.getId(mContext, "cs_findpwd_questionfindpwd"));
          break;
        case 2:
          mRadioGroup.check(ResourceUtil.getId(mContext, "cs_findpwd_accountfindpwd"));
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
    mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ResourceUtil.getId(mContext, "cs_findpwd_mobilefindpwd")) {
          mViewPager.setCurrentItem(0);
        } else if (checkedId == ResourceUtil.getId(mContext, "cs_findpwd_questionfindpwd")) {
          mViewPager.setCurrentItem(1);
        } else if (checkedId == ResourceUtil.getId(mContext, "cs_findpwd_accountfindpwd")) {
          mViewPager.setCurrentItem(2);
        }
      }
    });
    mImgBack.setOnClickListener(this);
  }

  @Override
  protected void getExtraParams() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // mUserName must be set before the adapter builds its pages, since getItem copies it into
      // every fragment's arguments; without extras it stays null and the pages get a null name.
      mUserName = extras.getString("userName");
    }
  }

  private final class FindPasswordPagerAdapter extends FragmentPagerAdapter {

    public FindPasswordPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      // The switch cases must match getCount() and the tab-to-index mapping in both listeners, so
      // adding a page means changing all three.
      switch (position) {
      case 0:
        fragment = new MobileFindFragment();
        break;
      case 1:
        fragment = new QuestionFindFragment();
        break;
      case 2:
        fragment = new EmailFragment();
        break;
      }
      // Each page gets its own Bundle and reads the name from its own arguments.
      Bundle bundle = new Bundle();
      bundle.putString("userName", mUserName);
      fragment.setArguments(bundle);
      
      return fragment;
    }

    @Override
    public int getCount() {
      return 3;
    }

  }

}
