/*
 * Base for dialogs that size and position their own window and build their content through four
 * hooks. onCreate removes the title, runs initView, makes the window background transparent, then
 * sets width and height either to the full screen or from the scale and the screen's size and
 * orientation. Layouts and views are found by resource name through ResourceUtil. Touches outside
 * the dialog do not close it.
 */
package com.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ResourceUtil;

/**
 * 可以隐藏界面的
 */
public abstract class HideBaseDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * 比例：满屏的话写1, 为0.8...
	 */
	private float mScale;
	/**
	 * Stays CENTER unless the constructor taking a gravity is used.
	 */
	private int gravity_direction=Gravity.CENTER;
	/**
	 * 是否填充父窗口, 如果填充的话宽高为屏幕宽高
	 */
	private boolean mMatchParent;


	public HideBaseDialog(Context context, float scale) {	
		super(context, ResourceUtil.getStyleId(context,"MyDialogStyle"));
		this.mScale = scale;
	}
	
	/**自定义Theme的构造方法*/
	public HideBaseDialog(Context context, float scale,String dialogtheme) {	
		super(context, ResourceUtil.getStyleId(context,dialogtheme));
		this.mScale = scale;
	}

	public HideBaseDialog(Context context, float scale,int gravity) {
		super(context, ResourceUtil.getStyleId(context,"MyDialogStyle"));
		this.mScale = scale;
		this.gravity_direction=gravity;
	}
	
	/**
	 * Leaves mScale at 0 and gravity at CENTER; when matchParent is true the window takes the full
	 * screen metrics and the scale is never read.
	 */
	public HideBaseDialog(Context context, boolean matchParent) {	
		super(context, ResourceUtil.getStyleId(context,"MyDialogStyle"));
		this.mMatchParent = matchParent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before initView, because loadLayout sets the content view and window features
		// cannot be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initView();
		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		//是否填充父窗口
		if(mMatchParent){
			//填充父窗口
			params.width = CommonUtil.getWidthMetrics(getContext());
			params.height = CommonUtil.getHeightMetrics(getContext());
		}else{
			//按照比例填充
			if(CommonUtil.getScreenDirection(getContext()) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				//竖屏
				int screenWidth=CommonUtil.getScreenWidth(this.getContext());
					// Portrait width is tiered on screen width: for example 1080 gives
					// dip2px(mScale*420), 600 gives dip2px(mScale*380), and 400 gives nine tenths
					// of the width metrics with no scale.
					if(screenWidth>=720){
					params.width =CommonUtil.dip2px(this.getContext(),mScale*420);
				}else if (screenWidth>=480) {
					params.width =CommonUtil.dip2px(this.getContext(),mScale*380);
				}else {
					params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 10;
				}
				// Height is width times 16/15 times mScale; a 600 px width at scale 0.8 gives 600
				// * 1.0666667 * 0.8 = 512, so in the first two tiers the scale is applied twice.
				params.height = (int)(params.width * 1.0666667f * mScale);
			}else{
				//横屏
				int screenHeight=CommonUtil.getScreenHeight(this.getContext());
				// Landscape mirrors the portrait tiers on screen height, with 0.88 of the height
				// metrics times the scale below 480.
				if(screenHeight>=720){
					params.height =CommonUtil.dip2px(this.getContext(),mScale*420);
				}else if (screenHeight>=480) {
					params.height =CommonUtil.dip2px(this.getContext(),mScale*380);
				}else {
					params.height = (int)(CommonUtil.getHeightMetrics(getContext()) * 0.88f * mScale);
				}
				// Width is nine sixteenths of the screen width regardless of scale; a 1920 px
				// width gives 1080.
				params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 16;
			}
		}


		params.gravity=gravity_direction;
		dialogWindow.setAttributes(params);
		this.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
	}

	/**
	 * Views must be looked up before processLogic and setListener use them, so the hooks run in
	 * this fixed order.
	 */
	private void initView() {
		loadLayout();
		findViewById();
		processLogic();
		setListener();
	}

	/**
	 * 加载布局
	 */
	protected abstract void loadLayout();
	
	public void setContentView(String layoutName) {
		super.setContentView(ResourceUtil.getLayoutId(getContext(), layoutName));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	
	/**
	 * Resolves the id by name and returns whatever Dialog.findViewById returns for it, which is
	 * null when the current layout has no such view.
	 */
	public View findViewById(String idName) {
		return super.findViewById(ResourceUtil.getId(getContext(), idName));
	}

	protected abstract void findViewById();

	protected abstract void processLogic();

	protected abstract void setListener();

}
