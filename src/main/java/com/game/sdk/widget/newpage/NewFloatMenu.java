/*
 * Shows a draggable floating icon as its own window through WindowManager, moving it by rewriting
 * the x and y of one shared params object on touch. After each release it schedules a delayed
 * runnable that snaps the icon to the nearer screen edge and plays a half-hide animation. A tap
 * opens a NewFloatMenuItemPop on the icon's side, and dismissing that popup schedules the snap
 * again. The flags isVisible, isClick and isReAnim are shared between onTouchEvent, the left and
 * right runnables and the click listener. Construction attaches the window immediately, and
 * hideFloatMenu removes it.
 */
package com.game.sdk.widget.newpage;

import android.app.Activity;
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
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.game.sdk.util.BitmapUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.widget.NewFloatMenuItem;

public class NewFloatMenu extends FrameLayout {
	public static final int FLAOTMENU_ITEM_HEIGHT = 66;
	private WindowManager mManager;
	private NewFloatMenuItem popupWindow;
	private NewFloatMenuItemPop mMenuItem;

	private boolean isAutoScrollToBorder=false;
	/**
	 * 判断是否正在拖拽中
	 */
	private boolean isDroping=false;
	/**
	 * Set true while a translation started by fromAnimation runs, and back to false when it ends.
	 */
	private boolean isAnimation = false;
	private boolean isVisible = false;     //是否可见
	private WindowManager.LayoutParams params;
	private ImageView imageView;
	private LinearLayout llLayout;
	private int initialX;
	private int initialY;
	private float initialTouchX;
	private float initialTouchY;
	private String mToken, mUid;
	private Context mContext;
	private Handler handler = new Handler();
	private int[] locations;         //悬浮窗图片在位移过程中的左上角坐标
	private int mScreenWidth, mViewWidth; //屏幕宽度，图片宽度
	private boolean isClick = false;
	private boolean mDown;         //是否认定为滑动事件
	private int mSlop;             //判断手势为滑动的最小距离

	private Animation animRight;
	private Animation animleft;
	private Animation animreleft;
	/**
	 * Set true once a half-hide animation starts; the next touch clears it and plays animreleft to
	 * bring the icon back.
	 */
	private boolean isReAnim = false;        //是否从正常状态=》半透状态  /  半透状态=》正常状态
	private int initX;//悬浮窗初始x坐标
	private int initY;//悬浮窗初始y坐标


	protected NewFloatMenu(Context context) {
		super(context);
	}

	public NewFloatMenu(Context context, int imgId, int x, int y, String token, String uid) {
		super(context);
		initX = x;
		initY = y;

		mToken = token;
		mUid = uid;
		mContext = context;
		init(context, imgId);
	}

	/**
	 * TranslateAnimation takes (fromX, toX, fromY, toY), so the arguments are reordered here;
	 * fill-after keeps the view at the end offset after the 1000 ms run.
	 */
	protected void fromAnimation(int fromX, int fromY, int toX, int toY) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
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

	private void init(Context context, int imgId) {
		llLayout = new LinearLayout(context);

		imageView = new ImageView(context);

		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();        //判断滑动的最小距离
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;      //屏幕宽的px值

		BitmapUtil.setImageResource(context, imageView, imgId, mScreenWidth);


		mManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The window wraps its content and is not focusable, so the game keeps key input. It is
		// not touch-modal, so touches outside the icon reach the windows behind it.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);

		params.gravity = Gravity.TOP | Gravity.LEFT;

		// Both branches leave x equal to initX, and the same holds for y below.
		if (initX != 0)
			params.x = initX;
		else
			params.x = 0;
		if (initY != 0)
			params.y = initY;
		else
			params.y = 0;
		// Only an icon starting at x 0 gets a scheduled left snap. At any other x, nothing is
		// scheduled until the first touch is released.
		if (params.x == 0) {
			isVisible = true;
			handler.postDelayed(left, 3000);
		}

		locations = new int[2];

		//确定imageView宽度
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mViewWidth = getWidth();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		setOnClickListener(new FloatMenuClickListener(mToken, mUid));
		animRight = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "widget_half_right"));
		animleft = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "widget_half_left"));
		animreleft = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "widget_re_half_left"));

		llLayout.addView(imageView);
		addView(llLayout);

		mManager.addView(this, params);
	}

	public WindowManager.LayoutParams getParams() {
		return params;
	}

	/**
	 * Replaces the shared params, so later drags and both snap runnables change this new object.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		this.params = params;
		mManager.updateViewLayout(this, params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		//处于半透状态时，触摸后恢复正常状态
		if (isReAnim == true) {
			isReAnim = false;
			llLayout.startAnimation(animreleft);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isVisible = false;
				mDown = true;
				initialX = params.x;
				initialY = params.y;
				initialTouchX = event.getRawX();
				initialTouchY = event.getRawY();
				// A snapped icon can sit partly off-screen, so it is pulled fully back before the
				// drag starts. For example, with a 1080 px screen and a 120 px icon, a
				// right-parked x of 1040 is clamped to 960.
				if (initialX < 0) {
					params.x = 0;
					mManager.updateViewLayout(this, params);
				}
				if (initialX > mScreenWidth - mViewWidth) {
					params.x = mScreenWidth - mViewWidth;
					mManager.updateViewLayout(this, params);
				}
				// initialX is read again so that drag deltas start from the clamped position.
				initialX = params.x;
				//取消左/右转半透事件
				handler.removeCallbacks(left);
				handler.removeCallbacks(right);
				break;
			case MotionEvent.ACTION_MOVE:
				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();
				int moveX = (int) (rawX - initialTouchX);
				int moveY = (int) (rawY - initialTouchY);
				if (Math.abs(moveX) <= mSlop && Math.abs(moveY) <= mSlop)    //判断滑动距离是否足够
					break;
				// On the first move past the slop, a synthetic ACTION_CANCEL goes through this
				// same method to super.onTouchEvent. This drops the pending click, so releasing
				// after a drag does not open the menu.
				if (mDown) {
					MotionEvent obtain = MotionEvent.obtain(event);
					obtain.setAction(MotionEvent.ACTION_CANCEL);
					onTouchEvent(obtain);    //如果判定为滑动事件，取消其子类的事件分发（即imageView不触发点击事件）
					obtain.recycle();
					mDown = false;
				}
				// The new position is the starting window position plus the finger's movement in
				// raw screen coordinates.
				params.x = initialX + (int) (event.getRawX() - initialTouchX);
				params.y = initialY + (int) (event.getRawY() - initialTouchY);
				mManager.updateViewLayout(this, params);
				break;
			case MotionEvent.ACTION_UP:
				// On release only the left overflow is clamped; an icon past the right edge is
				// left for the snap.
				if (params.x < 0) {
					params.x = 0;
					mManager.updateViewLayout(this, params);
				}
				// The side is decided by whether the icon's centre is left of the screen's centre.
				// With a 1080 px screen and a 120 px icon, the threshold is 540 − 60 = 480, so x
				// 400 snaps left.
				getLocationOnScreen(locations);
				// While the menu popup is showing, no snap is scheduled, because the popup's
				// dismiss listener does it instead.
				if (mMenuItem != null) {
					if (!mMenuItem.isShowing()) {
						if (locations[0] < mScreenWidth / 2 - mViewWidth / 2) {
							isVisible = true;
							handler.postDelayed(left, 3000);
						} else {
							isVisible = true;
							handler.postDelayed(right, 3000);
						}
					}
				} else {
					if (locations[0] < mScreenWidth / 2 - mViewWidth / 2) {
						isVisible = true;
						handler.postDelayed(left, 3000);
					} else {
						isVisible = true;
						handler.postDelayed(right, 3000);
					}
				}
				break;
			default:
				break;
		}
		// The event still reaches super so the view's own click detection can fire
		// FloatMenuClickListener.
		return super.onTouchEvent(event);
	}

	public void hideFloatMenu() {
		if (mManager != null) {
			isVisible = false;
			mManager.removeView(this);

		}
	}

	//悬浮窗结束滑动后，自动左转半透
	Runnable left = new Runnable() {

		@Override
		public void run() {
			// The snap is skipped if a drag started meanwhile (isVisible false) or the menu is
			// open (isClick). mContext is cast to Activity, so a non-Activity context makes this
			// throw.
			if (isVisible && !isClick) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						params.x = 0;
						mManager.updateViewLayout(NewFloatMenu.this, params);
						// The half-hide animation starts 20 ms after the move to the edge is
						// requested.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								isReAnim = true;
								llLayout.startAnimation(animleft);
							}
						}, 20);
					}
				});
			}
		}
	};

	//悬浮窗结束滑动后，自动右转半透
	Runnable right = new Runnable() {
		@Override
		public void run() {
			if (isVisible && !isClick) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// With a 1080 px screen and a 120 px icon, x is 1080 − 60 + 20 = 1040, so
						// 80 px of the icon lie past the right edge.
						params.x = mScreenWidth - mViewWidth / 2 + 20;           //让悬浮窗超出屏幕
						mManager.updateViewLayout(NewFloatMenu.this, params);
						postDelayed(new Runnable() {
							@Override
							public void run() {

								isReAnim = true;
								llLayout.startAnimation(animRight);
							}
						}, 20);
					}
				});
			}
		}
	};

	/**
	 * A tap hides the icon (alpha 0), blocks snapping through isClick and opens the popup on the
	 * icon's side. On dismiss, the icon is shown again and the snap for that side is re-armed.
	 */
	final class FloatMenuClickListener implements OnClickListener {

		private String sToken;
		private String sUid;

		FloatMenuClickListener(String token, String uid) {
			sToken = token;
			sUid = uid;
		}

		@Override
		public void onClick(final View v) {
			isClick = true;
			v.setAlpha(0);
			v.getLocationOnScreen(locations);

			if (locations[0] < mScreenWidth / 2 - mViewWidth / 2) {
				mMenuItem = new NewFloatMenuItemPop(getContext(), NewFloatMenuItemPop.LEFT,
						LinearLayout.LayoutParams.WRAP_CONTENT, sToken, sUid);
				mMenuItem.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						v.setAlpha(1);
						isClick = false;
						isVisible = true;
						handler.removeCallbacks(left);
						handler.postDelayed(left, 3000);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							params.width = mViewWidth;
							mManager.updateViewLayout(v, params);
						}
					}
				});
				// On Android P and later, the window width is widened to the popup content's width
				// once that view has run its posted work. The dismiss listener sets it back to
				// mViewWidth.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					mMenuItem.getContentView().post(new Runnable() {
						@Override
						public void run() {
							params.width = mMenuItem.getContentView().getWidth();
							mManager.updateViewLayout(v, params);
						}
					});
				}
				mMenuItem.showAtLocation(v, Gravity.LEFT, 0, 0);
			} else {
				mMenuItem = new NewFloatMenuItemPop(getContext(), NewFloatMenuItemPop.RIGHT,
						LinearLayout.LayoutParams.WRAP_CONTENT, sToken, sUid);
				mMenuItem.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						v.setAlpha(1);
						isClick = false;
						isVisible = true;
						handler.removeCallbacks(right);
						handler.postDelayed(right, 3000);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							params.width = mViewWidth;
							mManager.updateViewLayout(v, params);
						}
					}

				});
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					mMenuItem.getContentView().post(new Runnable() {
						@Override
						public void run() {
							params.width = mMenuItem.getContentView().getWidth();
							mManager.updateViewLayout(v, params);
						}
					});
				}
				mMenuItem.showAtLocation(v, Gravity.RIGHT, 0, 0);
			}
		}
	}
}
