/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. The header is hidden by a
 * negative top padding equal to its measured height, and touches move it through NONE, PULL,
 * RELEASE and REFRESHING. A release past the threshold calls onRefresh, and the owner ends the
 * refresh with onRefreshComplete. When scrolling stops with the footer in view, onLoad is called,
 * and the owner answers with setResultSize and then onLoadComplete. Because setResultSize checks
 * the state, after a refresh it must be called before onRefreshComplete, or the refresh's size
 * would decide isLoadFull.
 */
package com.mo.customview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.mopic.R;

/**
 * A ListView that refreshes when pulled down from the top past the header's height plus SPACE,
 * and loads more when scrolled to its end while the last page was full (PAGE_SIZE).
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Once a pull is REFRESHING, touches leave it alone, so only onRefreshComplete sets it back to
	 * NONE.
	 */
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/**
	 * SPACE is the pull in pixels needed beyond the header's height: with a 60 px header, a pull
	 * of more than 80 px gives RELEASE.
	 */
	private static final int SPACE = 20, PAGE_SIZE = 10;

	private View header, footer;
	private View arrow, refreshing, more, loading, loadFull, noData;
	private TextView tip, lastUpdate;
	/**
	 * startY is where the current pull began to be recorded, and firstVisibleItem is the last
	 * value reported to onScroll.
	 */
	private int headerHeight, startY, firstVisibleItem, state = NONE;
	/**
	 * isRecorded stays true from the first touch seen at the top until the finger goes up or the
	 * gesture is cancelled.
	 */
	private boolean isRecorded, isLoading, isLoadFull;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, null);
		arrow = header.findViewById(R.id.arrow);
		refreshing = header.findViewById(R.id.refreshing);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		footer = inflater.inflate(R.layout.listview_footer, null);
		more = footer.findViewById(R.id.more);
		loading = footer.findViewById(R.id.loading);
		loadFull = footer.findViewById(R.id.loadFull);
		noData = footer.findViewById(R.id.noData);

		// Measuring with zero specs gives the header its natural height before any layout, so it
		// can be hidden by exactly that padding.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);
		addHeaderView(header);
		addFooterView(footer);
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	public void setOnLoadListener(OnLoadListener l) {
		onLoadListener = l;
	}

	/**
	 * The size of the last answer: fewer than PAGE_SIZE means all are loaded. A refresh's answer
	 * tells nothing of older ones, so it leaves that as it was.
	 */
	public void setResultSize(int size) {
		if (state != REFRESHING)
			isLoadFull = size < PAGE_SIZE;
		// The adapter's count includes the header and footer rows, so equality means there are no
		// data rows.
		boolean empty = getAdapter().getCount() == getHeaderViewsCount() + getFooterViewsCount();
		more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
		loadFull.setVisibility(isLoadFull && !empty ? View.VISIBLE : View.GONE);
		noData.setVisibility(isLoadFull && empty ? View.VISIBLE : View.GONE);
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void onRefreshComplete() {
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime,
				DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis())));
		setState(NONE);
	}

	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the footer row is visible and scrolling
		// has stopped.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// a pull that starts on a clickable row reaches here from its first intercepted move
			int space = (int) ev.getY() - startY;
			// Recording starts only when the header row is first in view, so pulls in the middle
			// of the list only scroll.
			if (!isRecorded && firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			} else if (isRecorded && state != REFRESHING) {
				if (space <= 0) {
					setState(NONE);
				} else {
					// With a 60 px header, a 50 px pull gives PULL and padding -10, and a 100 px
					// pull gives RELEASE and padding 40, so the header follows the finger.
					setState(space > headerHeight + SPACE ? RELEASE : PULL);
					topPadding(space - headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// A release below the threshold hides the header again; a REFRESHING header stays in
			// place.
			if (state == RELEASE) {
				setState(REFRESHING);
				onRefreshListener.onRefresh();
			} else if (state == PULL) {
				setState(NONE);
			}
			break;
		}
		// The list still scrolls normally, since every event also goes to ListView.
		return super.onTouchEvent(ev);
	}

	/** The header shows the state: hidden, pull, release, or refreshing at its full height. */
	private void setState(int s) {
		state = s;
		arrow.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		refreshing.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tip.setText(s == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: s == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
		// PULL and RELEASE leave the padding to onTouchEvent; only NONE and REFRESHING set it
		// here.
		if (s == NONE)
			topPadding(-headerHeight);
		else if (s == REFRESHING)
			topPadding(0);
	}

	private void topPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}
}
