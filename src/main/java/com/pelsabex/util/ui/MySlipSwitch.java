/*
 * Draws a two-state switch from three bitmaps and flips its state on each tap. setImageResource
 * decodes the on and off backgrounds and the slider, and onMeasure sizes the view from the on
 * background. onDraw paints the background for the current state and puts the slider at the left
 * or right edge. A touch ending in ACTION_UP goes through performClick, which toggles mSwitchOn,
 * redraws and reports the new state to the listener; setSwitchState changes the state without
 * notifying anyone.
 */
package com.pelsabex.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关:点击切换开关状态并通知监听器
 */
public class MySlipSwitch extends View {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private Bitmap mSwitchOnBkg;
	private Bitmap mSwitchOffBkg;
	private Bitmap mSlipBtn;
	private boolean mSwitchOn;
	private OnSwitchListener mOnSwitchListener;

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开、关的背景图与滑块图 */
	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		mSwitchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		mSwitchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		mSlipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		// A layout pass is requested because onMeasure takes its size from the newly decoded on
		// background; invalidate alone would keep the old size.
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchOn) {
		mSwitchOn = switchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mOnSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSwitchOnBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Only the on background sets the size, so the off background and the slider are drawn
			// inside its bounds.
			setMeasuredDimension(mSwitchOnBkg.getWidth(), mSwitchOnBkg.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until setImageResource has run there is nothing to draw, so the view stays blank.
		if (mSwitchOnBkg == null || mSlipBtn == null) {
			return;
		}
		canvas.drawBitmap(mSwitchOn ? mSwitchOnBkg : mSwitchOffBkg, 0, 0, null);
		// When on, the slider is right-aligned: a 120-pixel background with a 40-pixel slider puts
		// its left edge at 80.
		float left = mSwitchOn ? mSwitchOnBkg.getWidth() - mSlipBtn.getWidth() : 0;
		canvas.drawBitmap(mSlipBtn, left, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// True is returned for every action so the view keeps receiving the gesture and gets the
		// ACTION_UP that triggers the toggle.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The state flips after super.performClick, so a plain OnClickListener still sees the old
		// state.
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (mOnSwitchListener != null) {
			mOnSwitchListener.onSwitched(mSwitchOn);
		}
		return true;
	}
}
