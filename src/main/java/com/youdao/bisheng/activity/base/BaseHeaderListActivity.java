/*
 * Serves as the base for list screens whose ListView is R.id.list_view, with a vertical
 * LinearLayout attached as its header. The back-to-top and refresh menu items are added here:
 * back-to-top scrolls to row 0 and refresh calls refresh(). A successful refresh calls
 * clearOldDataAfterRefresh before the refresh overlay is hidden.
 */
package com.youdao.bisheng.activity.base;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.youdao.dict.R;

/**
 * 列表基类
 *
 *
 */
public abstract class BaseHeaderListActivity extends BaseActivity implements AppendableActivity {
	private LinearLayout headerLayout;
	private ListView listView;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Looked up once and cached. It is null if called before the content view is set.
	 */
	public ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.list_view);
		}
		return listView;
	}

	public LinearLayout getHeaderLayout() {
		// Created on the first call and attached as a list header. Caching it means it is added
		// only once.
		if (headerLayout == null) {
			headerLayout = new LinearLayout(this);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			getListView().addHeaderView(headerLayout);
		}
		return headerLayout;
	}

	@Override
	public void loadWithRefreshSuccessful() {
		// Old data is cleared first, and then super hides the refresh overlay.
		clearOldDataAfterRefresh();
		super.loadWithRefreshSuccessful();
	}

	@Override
	public void loadWithRefreshStart() {
		super.loadWithRefreshStart();
	}

	@Override
	public void loadWithRefreshFailed() {
		super.loadWithRefreshFailed();
	}

	/** 默认都是append */
	@Override
	public void append() {
	}

	protected void scrollToTop() {
		// Posted so the selection runs after any pending layout of the list.
		getListView().post(new Runnable() {
			@Override
			public void run() {
				getListView().setSelection(0);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.back_to_top_menu, menu);
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu);
		// Returns true whatever super returns, so the two added items are always shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_back_to_top:
			scrollToTop();
			break;
		case R.id.item_refresh:
			refresh();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 刷新成功后，调用clearOldDataAfterRefresh清除老的数据
	 */
	public abstract void clearOldDataAfterRefresh();
}
