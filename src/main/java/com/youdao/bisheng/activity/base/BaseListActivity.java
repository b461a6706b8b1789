/*
 * Serves as the base for list screens built on the ListView R.id.list_view. It adds back-to-top
 * and refresh menu items that call scrollToTop and refresh(). A successful refresh calls
 * clearOldDataAfterRefresh before the overlay is hidden.
 */
package com.youdao.bisheng.activity.base;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.youdao.dict.R;

/**
 * 列表基类
 *
 *
 */
public abstract class BaseListActivity extends BaseActivity implements AppendableActivity {
	private ListView listView;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public ListView getListView() {
		// Looked up on first use and cached. It is null if called before the content view is set.
		if (listView == null) {
			listView = (ListView) findViewById(R.id.list_view);
		}
		return listView;
	}

	@Override
	public void loadWithRefreshSuccessful() {
		// Subclasses drop their stale rows here, before super hides the refresh overlay.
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
		// Posted to the list's queue so setSelection(0) runs after pending layout work.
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
		// Returns true regardless of super, so the inflated items always appear.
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
