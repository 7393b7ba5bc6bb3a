/*
 * A popup menu of four icon items, built as ImageViews in a RelativeLayout whose view ids 0 to 3
 * double as the menu indices. The direction, LEFT or RIGHT, sets the item alignment, which edge
 * strip dismisses on touch, and which way items fan out. A tap on an item starts
 * FloatButtonOptionsActivity with that index, except the hide item, which may show a close dialog.
 * showAnimation records one animator per item, and dismiss plays those animators backwards,
 * calling dismissAnimation when each ends instead of closing at once.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.sdk.ui.FloatButtonOptionsActivity;
import com.game.sdk.util.ACache;
import com.game.sdk.util.BitmapUtil;
import com.game.sdk.util.L;
import com.game.sdk.util.ResourceUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局浮动按钮子项目
 * 
 */
public class FloatMenuItem extends BasePopupWindow {
	private RelativeLayout mFloatMenuLayout;
	private List<ImageView> mFloatMenuItems;
	// 能显示的浮动按钮
	public static final int FLOAT_MENU_LAYOUT = 4;
	public static final int ACCOUNT_MANAGER = 0;
	public static final int GAME_SERVICE = 1;
	public static final int MORE_GAME = 2;
	public static final int HIDE_ICON = 3;
	/** 标识浮动按钮的方向 */
	public static final int RIGHT = 101;
	public static final int LEFT = 102;
	/**
	 * Filled by showAnimation and reversed by hideAnimation; each showAnimation call appends more
	 * entries.
	 */
	private List<ObjectAnimator> mAnimations = new ArrayList<ObjectAnimator>();

	public FloatMenuItem(Context context, int direction, int width) {
		super(context, direction, width);
	}
	
	@Override
	public void findViewById() {
	}

	@Override
	public void processLogic() {
	}

	/**
	 * Maps the clicked view's id straight to the "float_menu_index" extra, since the ids match the
	 * index constants.
	 */
	@Override
	public void onClick(final View v) {
		Intent intent = new Intent(mContext, FloatButtonOptionsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case ACCOUNT_MANAGER:
			intent.putExtra("float_menu_index", ACCOUNT_MANAGER);
			break;
		case GAME_SERVICE:
			intent.putExtra("float_menu_index", GAME_SERVICE);
			break;
		case MORE_GAME:
			intent.putExtra("float_menu_index", MORE_GAME);
			break;
		// A missing cached "float_close" value or "1" shows the close dialog, "2" only logs, and
		// any other value does nothing.
		case HIDE_ICON: {// 全局浮动控件的隐藏处理
			String close = ACache.get(mContext).getAsString("float_close");
			if (close != null) {
				if (close.equals("1")) {
					CloseFloatMenuDialog dialog = new CloseFloatMenuDialog(mContext);
					dialog.show();
					L.e("float_close", "1");
				} else if (close.equals("2")) {
					L.e("float_close", "2");
				}
			} else {
				CloseFloatMenuDialog dialog = new CloseFloatMenuDialog(mContext);
				dialog.show();
				L.e("float_close", "?");
			}
		}
			break;
		default:
			break;
		}
		// The background layout and the hide item never launch the activity; the three content
		// items do.
		if (v.getId() != FLOAT_MENU_LAYOUT && v.getId() != HIDE_ICON) {
			mContext.startActivity(intent);
		}
	}

	@Override
	public void loadViewLayout() {
		mFloatMenuItems = new ArrayList<ImageView>();
		mFloatMenuLayout = new RelativeLayout(mContext);
		mFloatMenuLayout.setId(FLOAT_MENU_LAYOUT);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		final int screen_width = dm.widthPixels;
		int[] mItem_res_ids = new int[] { ResourceUtil.getDrawableId(mContext, "cs_float_accout_manager"), 
				ResourceUtil.getDrawableId(mContext, "cs_float_game_service"), 
				ResourceUtil.getDrawableId(mContext, "cs_float_more_game"),
				ResourceUtil.getDrawableId(mContext, "cs_float_hide")};
		
		// Left items are added without layout params, so all four start stacked at the layout's
		// top-left until the show animation spreads them.
		if (mDirection == LEFT) {// 左边
			for (int i = 0; i < mItem_res_ids.length; i++) {
				ImageView item = new ImageView(mContext);
				item.setId(i);
				BitmapUtil.setImageResource(mContext, item, mItem_res_ids[i], screen_width);
				mFloatMenuLayout.addView(item);
				mFloatMenuItems.add(item);

			}
		} else {
			// This single params object is shared by all four items, aligning each one to the
			// layout's right edge.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			for (int i = 0; i < mItem_res_ids.length; i++) {
				ImageView item = new ImageView(mContext);
				item.setId(i);
				BitmapUtil.setImageResource(mContext, item,mItem_res_ids[i], screen_width);
				mFloatMenuLayout.addView(item, params);
				mFloatMenuItems.add(item);

			}
		}
		setContentView(mFloatMenuLayout);
	}

	@Override
	public void setListener() {
		for (final ImageView imageView : mFloatMenuItems) {
			imageView.setOnClickListener(this);
		}
		mFloatMenuLayout.setOnClickListener(this);
		/*
		 * 判断点击范围
		 */
		mFloatMenuLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the raw point is turned into layout-relative coordinates and
				// tested against the fifth of the hit rect nearest the button. With right 500,
				// that strip is up to 100 for LEFT and from 400 for RIGHT. A hit dismisses, and
				// returning false still lets the click through.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					int[] location = new int[2];
					mFloatMenuLayout.getLocationOnScreen(location);
					// 转换坐标
					int x = (int) (event.getRawX() - location[0]);
					int y = (int) (event.getRawY() - location[1]);
					Rect rect = new Rect();
					mFloatMenuLayout.getHitRect(rect);
					Rect mFloatMenuItemRect = null;
					if (mDirection == LEFT) {
						mFloatMenuItemRect = new Rect(rect.left, rect.top,
								rect.right / 5, rect.bottom);
					} else {
						mFloatMenuItemRect = new Rect(rect.right * 4 / 5,
								rect.top, rect.right, rect.bottom);
					}
					if (mFloatMenuItemRect.contains(x, y)) {
						dismiss();
					}
				}
				return false;
			}
		});
	}
	/**
	 * 执行展现的动画
	 */
	public void showAnimation() {
		// After each item's first layout, it fades in and slides by its width times (index+1).
		// With width 60 that is 60 px for the first item and 240 px for the fourth, made negative
		// for RIGHT.
		for (int i = 0; i < mFloatMenuItems.size(); i++) {
			final ImageView imageView = mFloatMenuItems.get(i);
			final int index = i;
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Five evenly spaced alpha keyframes keep the item invisible for the
							// first quarter of the 450 ms. The three translation values keep it
							// still for the first half.
							PropertyValuesHolder alpha = PropertyValuesHolder
									.ofFloat("alpha", 0.0f, 0.0f, 0.5f, 0.75f,
											1.0f);
							PropertyValuesHolder translationX;
							if (mDirection == RIGHT) {
								translationX = PropertyValuesHolder.ofFloat(
										"translationX", 0.0f, 0.0f,
										-imageView.getWidth() * (index + 1));
							} else {
								translationX = PropertyValuesHolder.ofFloat(
										"translationX", 0.0f, 0.0f,
										imageView.getWidth() * (index + 1));
							}
							ObjectAnimator animator = ObjectAnimator
									.ofPropertyValuesHolder(imageView, alpha,
											translationX);
							animator.setDuration(450);
							animator.start();
							mAnimations.add(animator);
							// Removing the listener after one pass makes each item animate once
							// per showAnimation call rather than on every layout.
							imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
		}
	}

	@Override
	public void dismiss() {
		hideAnimation();
	}

	/**
	 * 设置隐藏的动画
	 */
	public void hideAnimation() {
		for (final ObjectAnimator animator : mAnimations) {
			// Each reverse gets its own end listener, so dismissAnimation is called once per
			// animator; a second dismiss adds further listeners.
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					dismissAnimation();
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			animator.reverse();
		}
	}
}
