/*
 * A ListView with a pull-down header and a load-more footer. Touch events move the header through
 * DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING by changing its top padding. Releasing
 * past the full header height calls OnRefreshListener, and the owner must call onRefreshComplete
 * to collapse the header. The footer loads more on a tap, or when scrolling stops at the end with
 * auto load on, and onLoadMoreComplete resets it. Load-more is refused while a refresh runs.
 */
package com.pelsabex.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsabex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。头部是列表的第0行,所以数据行的position要减1。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Implemented by the owner to reload data; called once for each pull released past the
	 * threshold.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called once per accepted load-more; the owner must answer with onLoadMoreComplete, or no
	 * further load starts.
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 下拉距离与头部移动距离的比例
	private static final int RATIO = 3;
	/**
	 * Header states held in mHeadState; changeHeadView maps each one to arrow, spinner, text and
	 * padding.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private View mFootView;
	private TextView mLoadMoreView;
	private ProgressBar mFootProgressBar;

	/**
	 * Measured header height, used both as the hidden offset and as the pull distance needed to
	 * refresh.
	 */
	private int mHeadHeight;
	/**
	 * Y where the current pull started; mIsRecord says whether a pull is being tracked.
	 */
	private int mStartY;
	private boolean mIsRecord;
	private int mHeadState = DONE;
	/**
	 * mIsLoadingMore blocks repeat loads until onLoadMoreComplete; mCanLoadMore false shows the
	 * no-more text and refuses loading.
	 */
	private boolean mIsLoadingMore;
	private boolean mCanLoadMore = true;
	/**
	 * Off by default, so loading starts only from a footer tap until setAutoLoadMore(true).
	 */
	private boolean mAutoLoadMore;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = (LinearLayout) inflater.inflate(R.layout.head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured before layout with UNSPECIFIED so its height is known in init; a negative top
		// padding of that height then hides it above the list.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Added as the non-selectable row 0, so item-click positions are one higher than adapter
		// positions.
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.listfooter_more, this, false);
		mLoadMoreView = (TextView) mFootView.findViewById(R.id.load_more);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.pull_to_refresh_progress);
		// A footer tap goes through loadMore's checks rather than calling the listener directly.
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFootView, null, false);
		// Setting another scroll listener on this view replaces this one and stops auto load-more.
		setOnScrollListener(this);
		// Sets the starting texts: the DONE header and the idle footer.
		changeHeadView();
		changeFootView();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		// Redraws the footer so its text switches between tap-to-load and no-more.
		mCanLoadMore = canLoadMore;
		changeFootView();
	}

	/** 滚动到底部时自动加载更多 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	/** 刷新完成,收起头部 */
	public void onRefreshComplete() {
		// Returning to DONE hides the header again through changeHeadView; the last-updated text
		// records the current minute.
		mHeadState = DONE;
		mLastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeadView();
	}

	/** 加载更多完成 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		changeFootView();
	}

	private void loadMore() {
		// Ignored with no listener, when nothing more exists, while a load runs or while a refresh
		// runs, so onLoadMore fires at most once until onLoadMoreComplete.
		if (mLoadMoreListener == null || !mCanLoadMore || mIsLoadingMore || mHeadState == REFRESHING) {
			return;
		}
		// The flag is set before the callback, so a call back into loadMore from inside onLoadMore
		// is refused.
		mIsLoadingMore = true;
		changeFootView();
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no refresh listener, or while refreshing, touches go straight to ListView
		// unchanged.
		if (mRefreshListener != null && mHeadState != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is tracked only when the header row is the first visible row.
				if (getFirstVisiblePosition() == 0) {
					mIsRecord = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that reaches the top partway through starts tracking from that point.
				if (!mIsRecord && getFirstVisiblePosition() == 0) {
					mIsRecord = true;
					mStartY = y;
				}
				if (mIsRecord) {
					// Example: with a 60 px header, a 240 px drag gives distance 80,
					// RELEASE_TO_REFRESH and padding 20; a 90 px drag gives 30, PULL_TO_REFRESH
					// and padding -30.
					int distance = (y - mStartY) / RATIO;
					// Moves back above the start point leave the state and padding as they were.
					if (distance > 0) {
						mHeadState = distance >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						mHeadView.setPadding(0, distance - mHeadHeight, 0, 0);
						changeHeadView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a release past the threshold starts a refresh; a shorter pull snaps back to
				// DONE.
				if (mHeadState == RELEASE_TO_REFRESH) {
					mHeadState = REFRESHING;
					changeHeadView();
					mRefreshListener.onRefresh();
				} else if (mHeadState == PULL_TO_REFRESH) {
					mHeadState = DONE;
					changeHeadView();
				}
				// Tracking ends with every gesture, so the next pull needs a new start point.
				mIsRecord = false;
				break;
			}
		}
		// The event always reaches ListView as well, so the list still scrolls during a pull.
		return super.onTouchEvent(event);
	}

	private void changeHeadView() {
		switch (mHeadState) {
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case REFRESHING:
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			// Padding 0 keeps the whole header in view while the refresh runs.
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		default:
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			// DONE pushes the header back above the list by its full height.
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			break;
		}
	}

	/**
	 * The footer shows, in order of priority: loading, tap to load, or nothing more.
	 */
	private void changeFootView() {
		if (mIsLoadingMore) {
			mFootProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreView.setText(R.string.p2refresh_doing_end_refresh);
		} else {
			mFootProgressBar.setVisibility(View.GONE);
			mLoadMoreView.setText(mCanLoadMore ? R.string.p2refresh_end_click_load_more : R.string.p2refresh_end_load_more);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so loading fires when scrolling stops with the
		// footer as the last visible row.
		if (mAutoLoadMore && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	/**
	 * Required by OnScrollListener; nothing is done on each scroll step.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
