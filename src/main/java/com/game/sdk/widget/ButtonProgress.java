/*
 * Draws a flat progress bar with centered text, labelled "下载" by default. onDraw paints a
 * background, then a fill whose width is progress over max times the view width, then the text
 * label. After showPercentage the label is the whole percentage instead. Setters are synchronized
 * and call postInvalidate, which schedules the redraw on the UI thread, so progress can be updated
 * from another thread. setText leaves percentage mode.
 */
package com.game.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ButtonProgress extends View{

	private Paint mMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMaxColor;
	private int mProgressColor;
	private int mTextColor;
	private long mProgress;
	private long mMax = 100;
	private String mText = "";
	private boolean mShowPercentage;
	
	public ButtonProgress(Context context) {
		super(context);
		init(context, null);
	}
	
	public ButtonProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ButtonProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// In the layout editor the colors stay 0 and the text stays empty.
		if (isInEditMode()) {
			return;
		}
		mMaxColor = Color.parseColor("#C7C7C7");
		mProgressColor = Color.parseColor("#FFCC00");
		mTextColor = Color.parseColor("#FFFFFF");
		mText = "下载";
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMaxPaint.setColor(mMaxColor);
		mProgressPaint.setColor(mProgressColor);
		mTextPaint.setColor(mTextColor);
		// The bar fills the whole view, padding included, so the fill ends at the view's edge.
		int w = getWidth();
		int h = getHeight();
		
		// At zero progress the whole bar is painted in the progress color, #FFCC00 by default.
		// Once progress is above zero the unfilled part turns to the max color.
		if (mProgress == 0L) {
			canvas.drawRect(0.0f, 0.0f, w, h, mProgressPaint);
		}else{
			canvas.drawRect(0.0f, 0.0f, w, h, mMaxPaint);
		}
		
		// The fill scales with progress over max. For example, 30 of 100 on a 200 px wide view
		// fills 60 px.
		canvas.drawRect(0.0f, 0.0f, (mProgress / (float) mMax) * w, h, mProgressPaint);
		// x is the center of the padded content area, and the text is drawn half its measured
		// width to the left of it.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f;
		// The text size is half the view height, rounded down by integer division.
		mTextPaint.setTextSize(getHeight() / 2);
		// The percent is truncated, not rounded, so progress 2 of max 3 shows 66.
		int percent = (int) ((mProgress / (float)mMax) * 100.0f);
		if (mShowPercentage) {
			mText = percent + "%";
		}
		float textWidth = mTextPaint.measureText(mText);
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		// The font's top metric is negative, so the baseline lands that far plus the descent below
		// the view's top edge. The text starts from the top of the view rather than being centered
		// by height.
		int baseline = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
		canvas.drawText(mText, x - textWidth/2.0f, baseline, mTextPaint);
	}
	
	public synchronized void showPercentage() {
		mShowPercentage = true;
	}

	public synchronized int getMaxColor() {
		return mMaxColor;
	}

	public synchronized void setMaxColor(int maxColor) {
		this.mMaxColor = maxColor;
		postInvalidate();
	}

	public synchronized int getProgressColor() {
		return mProgressColor;
	}

	public synchronized void setProgressColor(int progressColor) {
		this.mProgressColor = progressColor;
		postInvalidate();
	}

	public synchronized int getTextColor() {
		return mTextColor;
	}

	public synchronized void setTextColor(int textColor) {
		this.mTextColor = textColor;
		postInvalidate();
	}

	public synchronized long getProgress() {
		return mProgress;
	}

	public synchronized void setProgress(long progress) {
		this.mProgress = progress;
		postInvalidate();
	}

	public synchronized long getMax() {
		return mMax;
	}

	public synchronized void setMax(long max) {
		this.mMax = max;
		postInvalidate();
	}

	public synchronized String getText() {
		return mText;
	}

	public synchronized void setText(String text) {
		// Leaving percentage mode here means a label set after showPercentage stays on screen
		// instead of being replaced in onDraw.
		mShowPercentage = false;
		this.mText = text;
		postInvalidate();
	}

	/**
	 * 重置进度条
	 */
	public void reset() {
		//记住重置为初始状态，清空进度，进度背景颜色
		setProgress(0);
		// Restores the default fill color, in case setProgressColor changed it during use.
		setProgressColor(Color.parseColor("#FFCC00"));
	}

}
