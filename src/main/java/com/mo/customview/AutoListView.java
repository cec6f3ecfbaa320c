package com.mo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// placeholder: written with its issue
public class AutoListView extends ListView {
	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener l) {
	}

	public void setOnLoadListener(OnLoadListener l) {
	}

	public void setResultSize(int size) {
	}

	public boolean isRefreshing() {
		return false;
	}

	public boolean isLoading() {
		return false;
	}

	public void onRefreshComplete() {
	}

	public void onLoadComplete() {
	}
}
