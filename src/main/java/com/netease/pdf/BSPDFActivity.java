package com.netease.pdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.pris.book.formats.pdf.OutlineItem;

/**
 * The PDF screen: the file of the intent's data, opened by BSPDFCore, page after page as
 * reflowed text; the menu opens its outline (OutlineActivity), whose pick is the page to show.
 * A file the engine cannot open is told with a toast and the screen closes.
 */
public class BSPDFActivity extends Activity {
	private static final int OUTLINE_REQUEST = 0;

	private BSPDFCore mCore;
	private ListView mPages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String path = uri == null ? null : uri.getPath();
		try {
			mCore = new BSPDFCore(path);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开该PDF文件", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mPages = new ListView(this);
		mPages.setAdapter(new BSPDFReflowAdapter(this, mCore));
		setContentView(mPages);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, OUTLINE_REQUEST, 0, "目录");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		OutlineItem[] outline = mCore.getOutline();
		if (item.getItemId() == OUTLINE_REQUEST && outline != null) {
			OutlineActivityData.get().items = outline;
			startActivityForResult(new Intent(this, OutlineActivity.class), OUTLINE_REQUEST);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OutlineActivity answers the picked page as the result code, -1 when none was picked
		if (requestCode == OUTLINE_REQUEST && resultCode >= 0) {
			mPages.setSelection(resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (mCore != null) {
			mCore.onDestroy();
			mCore = null;
		}
		super.onDestroy();
	}
}
