/*
 * A draggable floating image button that is added straight to the WindowManager as its own overlay
 * window, anchored to the screen's top-left. The constructor stores the start position and the two
 * session strings, and init then builds the window params, measures the width once on first
 * layout, attaches the click listener and adds the view. Touch events move params.x/y with the
 * finger and clamp the button onto the screen. After release, one of two runnables is posted on
 * the shared Handler; three seconds later it tucks the button mostly off the nearer edge. Clicking
 * opens a side popup, and that popup's dismiss listener brings the button back and schedules the
 * tuck again. The isVisible and isClick flags are shared between touch, click and runnables, and
 * decide whether a pending tuck still runs.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.game.sdk.util.BitmapUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.widget.newpage.NewFloatMenuItemPop;

/**全局浮动按钮
 */
public class FloatMenu extends ImageView {

	private WindowManager mManager;
	/**
	 * Window position captured at ACTION_DOWN; each move adds the finger's travel to these values.
	 */
	private int initialX;
	private int initialY;
	/**
	 * Raw screen coordinates of the down touch, the origin for the drag delta and the slop test.
	 */
	private float initialTouchX;
	private float initialTouchY;
	public static final int FLAOTMENU_ITEM_HEIGHT = 66;
	/**
	 * Set once by the global layout listener, so it is 0 until the first layout and the clamps use
	 * width 0 before then.
	 */
	private int mViewWidth;

	private int startX;
	private int startY;


	private boolean isAutoScrollToBorder = false;
	
	// 屏幕的宽度
	private int mScreenWidth;
	// 浮动布局参数
	private WindowManager.LayoutParams params;
	//判断是否正在拖拽，便于事件合理传递
	private boolean mDown;
	/**
	 * Finger travel inside this distance on both axes counts as a tap, not a drag.
	 */
	private int mSlop;//抖动幅度
	private boolean isDroping = false;
	private boolean isAnimation = false;
	/**
	 * Gates both tuck runnables: cleared on touch-down and in hideFloatMenu, so a tuck still
	 * pending then does nothing.
	 */
	private boolean isVisible = false;
	private Handler handler = new Handler();
	private String mToken;
	private String mUid;

	private Context mContext;

	/**
	 * Tucks to the left: with width 100, x becomes -50-20 = -70, leaving 30 px visible. It skips
	 * the tuck while a popup from a click is open.
	 */
	Runnable left = new Runnable() {
		@Override
		public void run() {
			if (!isVisible)
				return;
			if (!isClick) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				params.x = -mViewWidth/2-20;
				mManager.updateViewLayout(FloatMenu.this, params);
				BitmapUtil.setImageResource(mContext, FloatMenu.this, ResourceUtil.getDrawableId(mContext, "ic_suspend"), mScreenWidth);

			}
		}
	};
	/**
	 * Mirror of left: with screen 1080 and width 100, x = 1080-50+20 = 1050, again 30 px visible.
	 */
	Runnable right = new Runnable() {
		@Override
		public void run() {
			if (!isVisible)
				return;
			if (!isClick) {
				params.x = mScreenWidth -mViewWidth/2 +20;
				mManager.updateViewLayout(FloatMenu.this, params);
				BitmapUtil.setImageResource(mContext, FloatMenu.this, ResourceUtil.getDrawableId(mContext, "ic_suspend"), mScreenWidth);
			}
		}
	};

	protected FloatMenu(Context context) {
		super(context);
	}


	public FloatMenu(Context context, int bgDrawable, int startX, int startY, String sdkToken, String sUid) {
		super(context);
		this.startX = startX;
		this.startY = startY;
		this.mToken = sdkToken;
		this.mUid = sUid;
		mContext = context;
		init(context, bgDrawable);
	}


	/**
	 * isAnimation stays true between start and end, and while it is true ACTION_UP does not
	 * schedule a tuck.
	 */
	protected void fromAnimation(int startX, int startY, int endX, int endY) {
		TranslateAnimation animation = new TranslateAnimation(startX, endX, startY, endY);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
			}
		});
		this.setAnimation(animation);
		this.startAnimation(animation);
	}

	private void init(Context context, int drawbleId) {
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		this.mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		BitmapUtil.setImageResource(context, this, drawbleId, mScreenWidth);
		// 赋值WindowManager&LayoutParam.
		mManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// LAST_APPLICATION_WINDOW puts the button in an application window layer. NOT_FOCUSABLE
		// leaves key input to the app, and NOT_TOUCH_MODAL lets touches outside the button pass
		// through. LAYOUT_NO_LIMITS allows the negative x that the tuck uses.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// TOP|LEFT gravity makes params.x/y offsets from the screen's top-left, which every clamp
		// and tuck formula assumes.
		params.gravity = Gravity.TOP | Gravity.LEFT;

		// 设置悬浮窗的初始位置
		if(startX != 0)
			params.x = startX;
		else
			params.x = 0;
		if(startY != 0)
			params.y = startY;
		else
			params.y =0;

		// Only a button starting at x 0 is auto-tucked; other start positions stay put until
		// touched.
		if (params.x == 0) {
			isVisible = true;
			handler.postDelayed(left, 3000);
		}

		locations = new int[2];
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 获取控件宽度
				mViewWidth = getWidth();
				// The listener is removed after the first layout, so later size changes do not
				// update mViewWidth.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		setOnClickListener(new FloatMenuClickListener(mToken, mUid));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		// The view is added last, once params are complete; updateViewLayout calls elsewhere need
		// it to be attached.
		mManager.addView(this, params);
	}

	public WindowManager.LayoutParams getParams() {
		return params;
	}

	/**
	 * The new params take effect at once, so the view must already be attached.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		this.params = params;
		mManager.updateViewLayout(this, params);
	}

	private int[] locations;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch-down cancels any pending tuck and pulls a tucked button fully on-screen, so
			// the drag starts from the visible spot. For example, x -70 becomes 0.
			isVisible = false;
			mDown = true;
			initialX = params.x;
			initialY = params.y;
			initialTouchX = event.getRawX();
			initialTouchY = event.getRawY();

			if (initialX < 0) {
				params.x = 0;
				mManager.updateViewLayout(this, params);
			}
			if (initialX > mScreenWidth - mViewWidth) {
				params.x = mScreenWidth - mViewWidth;
				mManager.updateViewLayout(this, params);
			}
			// Re-read after clamping so the drag delta is added to the on-screen position, not the
			// tucked one.
			initialX = params.x;

			handler.removeCallbacks(left);
			handler.removeCallbacks(right);
			break;

		// The clamping uses where the drag ended, so a button dragged past an edge comes back.
		case MotionEvent.ACTION_UP:
			BitmapUtil.setImageResource(mContext, this, ResourceUtil.getDrawableId(mContext, "ic_suspend"), mScreenWidth);
			if (params.x < 0) {
				params.x = 0;
				mManager.updateViewLayout(this, params);
			}
			if (params.x > mScreenWidth - mViewWidth) {
				params.x = mScreenWidth - mViewWidth;
				mManager.updateViewLayout(this, params);
			}

			// Picks the nearer side from the screen x. With screen 1080 and width 100 the split is
			// 490: x 300 tucks left, x 700 tucks right.
			this.getLocationOnScreen(locations);
			if (!isAnimation) {
				
				if (locations[0] < mScreenWidth / 2 - mViewWidth / 2) {
					isVisible = true;
					handler.postDelayed(left, 3000);
				} else {
					isVisible = true;
					handler.postDelayed(right, 3000);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE: {
			BitmapUtil.setImageResource(mContext, this, ResourceUtil.getDrawableId(mContext, "ic_suspend"), mScreenWidth);
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();
			int moveX = (int) (rawX - initialTouchX);
			int moveY = (int) (rawY - initialTouchY);
			// Inside the slop the window does not move, but super still sees the event, so a tap
			// can still click.
			if ((Math.abs(moveX) <= mSlop) && (Math.abs(moveY) <= mSlop)) {
				break;
			} else if (mDown) {
				// On the first move past the slop, a copied ACTION_CANCEL is sent through this
				// method to super, which clears the pressed state so the release is not taken as a
				// click. mDown makes this happen once per gesture.
				MotionEvent e = MotionEvent.obtain(event);
				e.setAction(MotionEvent.ACTION_CANCEL);
				onTouchEvent(e);
				e.recycle();
				mDown = false;
			}
			// No clamping during the drag; the button may leave the screen until ACTION_UP pulls
			// it back.
			params.x = initialX + (int) (event.getRawX() - initialTouchX);
			params.y = initialY + (int) (event.getRawY() - initialTouchY);
			mManager.updateViewLayout(this, params);
			break;
		}
		default:
			break;
		}
		// Every event also goes to ImageView, whose handling is what triggers the click listener.
		return super.onTouchEvent(event);
	}
	
	public void hideFloatMenu(){
		if (mManager != null){
			isVisible = false;
			// isVisible is cleared first so a tuck runnable still queued returns without touching
			// the removed view.
			mManager.removeView(this);
		}
	}
	
	/**
	 * True while a click's popup is open; both tuck runnables skip their work while it is set.
	 */
	private boolean isClick = false;
	
	private NewFloatMenuItem popupWindow;
	final class FloatMenuClickListener implements OnClickListener {
		
		private String sToken;
		private String sUid;

		FloatMenuClickListener(String sToken, String sUid) {
			this.sToken = sToken;
			this.sUid = sUid;
		}

		/**
		 * Hides the button with alpha 0 and swaps to the close icon. It opens the popup on the
		 * side the button sits, using the same centre split as ACTION_UP, and the dismiss listener
		 * undoes all of this and schedules that side's tuck.
		 */
		public void onClick(final View v) {
			NewFloatMenuItemPop popupWindow =null;
			isClick = true;
			v.setAlpha(0.0f);
			v.getLocationOnScreen(locations);

			BitmapUtil.setImageResource(mContext, FloatMenu.this, ResourceUtil.getDrawableId(mContext, "ic_suspend_close"), mScreenWidth);
			if (locations[0] < mScreenWidth / 2 - mViewWidth / 2) {
				popupWindow = new NewFloatMenuItemPop(getContext(), FloatMenuItem.LEFT, WindowManager.LayoutParams.WRAP_CONTENT, sToken, sUid);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						v.setAlpha(1.0f);
						isClick = false;
						isVisible = true;
						handler.postDelayed(left, 3000);
						BitmapUtil.setImageResource(mContext, FloatMenu.this, ResourceUtil.getDrawableId(mContext, "ic_suspend"), mScreenWidth);
					}
				});
				popupWindow.showAtLocation(v, Gravity.LEFT, 0, 0);
			} else {
				popupWindow = new NewFloatMenuItemPop(getContext(), FloatMenuItem.RIGHT, WindowManager.LayoutParams.WRAP_CONTENT, sToken, sUid);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						v.setAlpha(1.0f);
						isClick = false;
						isVisible = true;
						handler.postDelayed(right, 3000);
						BitmapUtil.setImageResource(mContext, FloatMenu.this, ResourceUtil.getDrawableId(mContext, "ic_suspend"), mScreenWidth);
					}
				});
				popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
			}
		}
	}	
}
