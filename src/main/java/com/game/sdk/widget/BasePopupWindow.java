/*
 * Base class for the SDK's popups. The constructor configures the window as focusable and closable
 * by an outside touch, then runs the subclass hooks in order. That order is layout, width, view
 * lookup, logic and listeners. Layout and view ids are resolved by name through ResourceUtil, and
 * the content view is kept in mContentView for lookups.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.game.sdk.util.ResourceUtil;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
	protected Context mContext;
	/**
	 * Set only by the first constructor; the other leaves it at 0.
	 */
	protected int mDirection;
	protected View mContentView;
	public BasePopupWindow(Context context,int direction,int width) {
		super(context);
		this.mDirection = direction;		
		init(context,width);
	}
	
	public BasePopupWindow(Context context,int width) {
		super(context);
		init(context,width);
	}
	

	private void init(Context context,int width) {
		mContext = context;
		setFocusable(true);
		setOutsideTouchable(true);
		setClippingEnabled(false);		
		// A ColorDrawable with no color is fully transparent; together with outside-touchable it
		// lets a tap outside close the popup.
		setBackgroundDrawable(new ColorDrawable());
		setTouchable(true);
		// Has to run before findViewById, which dereferences mContentView set by the
		// setContentView overloads.
		loadViewLayout();
		// The width argument is used directly, in pixels or a LayoutParams constant.
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById();
		processLogic();
		setListener();
	}

	public abstract void findViewById();
	public abstract void loadViewLayout();
	public abstract void setListener();
	public abstract void processLogic();
	
	public void setContentView(int layoutResID) {
		// Inflating with a null parent means the root element's layout_ attributes are not
		// applied; the popup's width and height come from setWidth and setHeight.
		mContentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
		super.setContentView(mContentView);
	}
	
	public void setContentView(String layout){
		mContentView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, layout), null);
		super.setContentView(mContentView);
	}
	
	@Override
	public void setContentView(View contentView) {
		mContentView = contentView;
		super.setContentView(mContentView);
	}
	
	public View findViewById(int id){
		return mContentView.findViewById(id);
	}
	
	public View findViewById(String id){
		return mContentView.findViewById(ResourceUtil.getId(mContext, id));
	}
	
	
	/**
	 * Calls PopupWindow's own dismiss directly, bypassing any dismiss override in a subclass.
	 */
	public void dismissAnimation(){
		super.dismiss();
	}
}
