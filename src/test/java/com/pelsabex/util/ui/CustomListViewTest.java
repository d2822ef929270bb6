/*
 * Builds a CustomListView by hand in a bare activity and drives it with touch events and clicks. A
 * long downward drag from the top followed by release must fire the refresh listener once.
 * Clicking the footer must fire the load listener once until onLoadMoreComplete, and must not fire
 * it at all after setCanLoadMore(false).
 */
package com.pelsabex.util.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.pelsabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {
	/**
	 * Counts listener calls; these are fields because the lambdas cannot change local ints.
	 */
	private int refreshes;
	private int loads;

	@Test
	public void pullingTheHeaderRefreshesAndTheFooterLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomListView list = new CustomListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setOnRefreshListener(() -> refreshes++);
		list.setOnLoadListener(() -> loads++);
		activity.setContentView(list);
		// Idling lets the list lay out, so its header and footer have a size before the touches.
		shadowOf(Looper.getMainLooper()).idle();

		// 下拉头部并松开
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves to 400 and 900, then up at 900: a drag far past the header's
		// height, so the release triggers a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
		assertEquals(1, refreshes);
		// Ends the refresh before the footer checks start.
		list.onRefreshComplete();

		// 点击底部加载更多;加载中再点不重复加载
		((android.view.View) list.findViewById(R.id.load_more).getParent()).performClick();
		((android.view.View) list.findViewById(R.id.load_more).getParent()).performClick();
		// Two footer clicks give only one load, because the second arrives while the first load is
		// still running.
		assertEquals(1, loads);
		list.onLoadMoreComplete();
		list.setCanLoadMore(false);
		((android.view.View) list.findViewById(R.id.load_more).getParent()).performClick();
		// Once loading is complete, turning load-more off makes a further footer click do nothing.
		assertEquals(1, loads);
	}
}
