/*
 * Base class for the SDK's dialogs. It resolves the style, layout and view ids by name through
 * ResourceUtil and fixes the window setup. onCreate drops the title and runs the subclass hooks in
 * a fixed order: layout, view lookup, logic, listeners. It then makes the window undimmed,
 * transparent, 4/5 of the screen wide, placed by the chosen gravity, and not closable by an
 * outside touch.
 */
package com.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ResourceUtil;

public abstract class BaseDialog extends Dialog implements View.OnClickListener{

	private float mScale;
	private boolean mMatchParent;
	protected abstract void findViewById();
	protected abstract void loadLayout();
	protected abstract void processLogic();
	protected abstract void setListener();
	/**
	 * Only the three-argument constructor changes this; every other constructor keeps the dialog
	 * centered.
	 */
	private int gravity_direction=Gravity.CENTER;
	/**
	 * scale is kept in mScale but the width below uses a fixed 4/5.
	 */
	public BaseDialog(Context context,float scale){
		super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
		mScale=scale;
	}
	public BaseDialog(Context context,float scale,int gravity_direction){
		super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
		mScale=scale;
		this.gravity_direction=gravity_direction;
	}
	public BaseDialog(Context context,float scale,String style){
		super(context, ResourceUtil.getStyleId(context, style));
		mScale=scale;
	}
	/**
	 * This constructor leaves mScale at 0; the width in onCreate is the same 4/5 either way.
	 */
	public BaseDialog(Context context,boolean matchParent){
		super(context, ResourceUtil.getStyleId(context, "MyDialogStyle"));
		mMatchParent=matchParent;				
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before initView, because the window feature has to be requested before content
		// is set, and loadLayout sets it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initView();
		Window window = getWindow();
		// A dim amount of 0 leaves the screen behind undimmed, and the transparent background lets
		// the layout draw its own frame.
		window.setDimAmount(0f);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams params = window.getAttributes();
		// For example, a 1080 px wide screen gives 864 px; the integer division rounds down.
		params.width =CommonUtil.getWidthMetrics(getContext())*4/5;
		params.gravity =gravity_direction;
		
		window.setAttributes(params);
		setCanceledOnTouchOutside(false);
	}
	
	private void initView() {
		
		// The layout must load first so the view lookups that follow find their views; listeners
		// are attached last, after the subclass logic has set up state.
		loadLayout();
		findViewById();
		processLogic();
		setListener();
	}
	public void setContentView(String layoutName) {
		
		super.setContentView(ResourceUtil.getLayoutId(getContext(), layoutName));
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	public View findViewById(String id) {
		return super.findViewById(ResourceUtil.getId(getContext(), id));
	}
}
