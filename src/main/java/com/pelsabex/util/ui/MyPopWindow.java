/*
 * Builds and immediately shows a full-width popup laid over an anchor view, as tall as the anchor,
 * and dims the host activity's window to half opacity. All setup runs in the constructor, so
 * creating an instance displays it. Four buttons pass the stored list position to a listener
 * registered through the setter, which must be set before any of them is tapped. The fifth button,
 * or a touch reaching the popup's root view, just dismisses it, and any dismissal restores full
 * window opacity.
 */
package com.pelsabex.util.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelsabex.R;

/**
 * 自定义PopWindow
 * 
 */
public class MyPopWindow extends PopupWindow implements
		android.widget.PopupWindow.OnDismissListener, View.OnTouchListener,
		View.OnClickListener {
	private Activity context;
	private View view;
	private View popwindowView;
	private onPopwindowClickListener popwindowClickListener;
	/**
	 * List position handed back to every callback; the constructor always overwrites this -1
	 * default.
	 */
	private int position = -1;

	public MyPopWindow(Activity context, View view, int position) {
		super();
		this.context = context;
		this.view = view;
		this.position = position;
		initPopWindow();
	}

	/**
	 * 初始化PopWindow
	 */
	public void initPopWindow() {
		popwindowView = LayoutInflater.from(context).inflate(R.layout.popuwion,
				null, false);
		setContentView(popwindowView);
		popwindowView.setOnTouchListener(this);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// Height is copied from the anchor, so the anchor must already be laid out; before layout
		// this gives 0.
		this.setHeight(view.getHeight());
		backgroundAlpha(0.5f);
		this.setOnDismissListener(this);
		this.setOutsideTouchable(true);
		this.setFocusable(true);// 设置可以获得焦点
		this.setAnimationStyle(R.style.AnimationFade);
		// The negative y offset of one anchor height moves the drop-down up, so it covers the
		// anchor instead of appearing below it.
		showAsDropDown(view, 0, -view.getHeight());
		this.update();

		popwindowView.findViewById(R.id.chakan).setOnClickListener(this);
		popwindowView.findViewById(R.id.bianji).setOnClickListener(this);
		popwindowView.findViewById(R.id.cunzheng).setOnClickListener(this);
		popwindowView.findViewById(R.id.shanchu).setOnClickListener(this);
		popwindowView.findViewById(R.id.moren).setOnClickListener(this);
	}

	/**
	 * 设置屏幕灰度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window behind the popup, so it must be reset to
		// 1 on dismiss.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}

	/**
	 * 弹出框消失重新设置屏幕灰度
	 */
	@Override
	public void onDismiss() {
		backgroundAlpha(1);
	}

	/**
	 * PopWind中触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.isShowing()) {
			this.dismiss();
		}
		// Returning false leaves the touch unconsumed, so it still reaches other handlers after
		// the dismiss.
		return false;
	}

	/**
	 * PopWind中Button点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chakan:
			popwindowClickListener.onChaKan(this, position);
			break;
		case R.id.bianji:

			popwindowClickListener.onBianJi(this, position);
			break;
		case R.id.cunzheng:
			popwindowClickListener.onCunZheng(this, position);
			break;
		case R.id.shanchu:
			popwindowClickListener.onShanChu(this, position);
			break;
		case R.id.moren:
			this.dismiss();
			break;
		}
	}

	/**
	 * popwindow中Button点击接口
	 * 
	 */
	public void setPopwindowOnClickListener(
			onPopwindowClickListener popwindowClickListener) {
		this.popwindowClickListener = popwindowClickListener;

	}

	public interface onPopwindowClickListener {
		public void onChaKan(MyPopWindow popWindow, int position);

		public void onBianJi(MyPopWindow popWindow, int position);

		public void onCunZheng(MyPopWindow popWindow, int position);

		public void onShanChu(MyPopWindow popWindow, int position);

	}
}
