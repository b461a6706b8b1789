/*
 * Shows wiki lookups in a web view. The user types into the query box or follows links in rendered
 * pages, a background query server fetches an entry or a list, and the inner event handler draws
 * the result or falls back to the index page. onCreate starts the server before wiring the
 * controls and registers the activity with the activity manager, and onDestroy interrupts the
 * server and unregisters it. On each resume the activity picks up the latest query recorded by its
 * tab parent and runs it here. Every edit of the query box is reported back to that parent.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.config.Config;
import com.youdao.dict.web.DictHtmlRender;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictWebView;
import com.youdao.dict.widget.DictWebViewClient;

public class WikiActivity extends Activity {

	protected static final int ON_WIKI_INDEX = 9;
	
	private WebDictQueryServer queryServer;
	private DictWebView resultBox;
	private DictEventHandler queryHandler;
	private DictQueryInputView queryBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki);
        
        // Started here and interrupted in onDestroy; every query path below posts to it, so it is
        // created before any control is wired.
        queryServer = new WebDictQueryServer(this);
        queryServer.start();
        
        initializeWikiControls();
        
        DictActivityManager.getInstance().pushActivity(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
		// While this activity is in front, the hardware volume keys change the music stream rather
		// than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	// 刷新当前字体大小并重新载入页面
    	resultBox.getSettings().setTextSize(DictSetting.getTextSize(this));
    	// Unless the web view reports a restored page, the index page is loaded.
    	if (!resultBox.pageRestored()) {
    		showWikiIndexPage();
    	}
    	
    	// 处理父页面中最近一次的查询
		final DictDemo parent = getTabParentActivity();
		if (parent == null) {
			return;
		}
		final String latestQuery = parent.getLatestQuery();
		if (TextUtils.isEmpty(latestQuery)) {
			return;
		}
		
		// skip if the query box already holds this query.
		if (latestQuery.equals(queryBox.getText().toString())) {
			return;
		}
		
		// Type 3 runs a list search, type 4 leaves the page as it is, and any other type,
		// including the 2 that the query box records, runs an entity lookup. Each searching case
		// first shows the trimmed query in the box.
		final int queryType = parent.getLatestQueryType();
		switch (queryType) {
		case 3:
			setWikiWithoutQuery(latestQuery);
			queryServer.asyncQueryWikiList(latestQuery, queryHandler);
			break;
		case 4:
			break;
		default:
			// 默认按照维基词条处理
			setWikiWithoutQuery(latestQuery);
			queryServer.asyncQueryWikiEntity(latestQuery, queryHandler);
			break;
		}
    }
    
    @Override
    protected void onDestroy () {
    	queryServer.interrupt();
    	queryServer = null;
    	
    	// Undoes the push made in onCreate.
    	DictActivityManager.getInstance().popActivity(this);
    	
    	super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the quit tip enabled, key events go to the parent activity instead of being handled
		// by this tab.
		if (Config.needShowQuitTip)
			return getParent().onKeyDown(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.wiki_menu, menu);

		// On newer platforms the Select Text item is hidden, so this menu offers
		// copyTextFromWebView only on older ones.
		if (SdkVersionUtils.isNewerThanV13()) {
			menu.findItem(R.id.SelectText).setVisible(false);
		}

    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	
    	switch (item.getItemId()) {
    	case R.id.SelectText:
    		resultBox.copyTextFromWebView();
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    		break;
    	}
    	
    	return result;
    }
    
    private void initializeWikiControls() {
    	resultBox = (DictWebView) findViewById(R.id.WikiQueryResult);
    	// JavaScript is on for rendered pages. Links that the client routes to the wiki handler
    	// below fill the box with the query and start a list or entity query.
    	resultBox.getSettings().setJavaScriptEnabled(true);
    	
    	DictWebViewClient webClient = new DictWebViewClient(this);
    	webClient.setWikiHandler(new DictWebViewClient.QueryWikiHandler() {
			@Override
			public void queryWikiList(String query) {
				setWikiWithoutQuery(query);
				queryServer.asyncQueryWikiList(query, queryHandler);
			}
			
			@Override
			public void queryWikiEntity(String query) {
				setWikiWithoutQuery(query);
				queryServer.asyncQueryWikiEntity(query, queryHandler);
			}
		});
    	resultBox.setWebViewClient(webClient);
    	
    	// Assigned after the link handler is built; that works because the anonymous class reads
    	// this field when a link is followed, not when it is created.
    	queryHandler = new DictEventHandler(resultBox);
    	findViewById(R.id.WikiQueryButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getQuery trims the text, so a box holding only spaces starts no query.
				final String query = getQuery();
				if ( !TextUtils.isEmpty(query) ) {
					queryEntity(query);
				}
			}
		});

    	queryBox = (DictQueryInputView) findViewById(R.id.WikiQueryBox);
    	queryBox.setOnQueryRequestedListener(new DictQueryInputView.OnQueryRequestedListener() {
			@Override
			public void onQueryRequested(CharSequence query) {
				if ( !TextUtils.isEmpty(query) ) {
					queryEntity(query.toString());
				}
			}
		});
    	
    	queryBox.setOnQueryChangedListener(new DictQueryInputView.OnQueryChangedListener() {
			@Override
			public void onQueryChanged(CharSequence query) {
				// Every edit is stored in the parent as type 2, which onResume treats as an entity
				// lookup. Emptying the box brings back the index page.
				getTabParentActivity().setLatestQuery(query.toString(), 2);
				if (query.length() == 0) {
					showWikiIndexPage();
				}
			}
		});
    	
    	findViewById(R.id.wiki_icon_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryBox.setText("");
			}
		});
    }
    
    protected void showWikiIndexPage() {
		resultBox.loadHtmlContent(DictHtmlRender.getWikiDefaultIndex());
	}
    
    /**
     * Fills the box without querying: it shows the trimmed word, puts the cursor after its last
     * character and hides the soft keyboard. Callers that query pass the untrimmed word to the
     * server.
     */
    protected void setWikiWithoutQuery(String word) {
		queryBox.setText(word.trim());
		
		queryBoxSelectAll();
		
		DictApplication.hideInputMethod(this, queryBox);
	}
    
    /**
     * Places the cursor after the last character; an empty box is left as is.
     */
    private void queryBoxSelectAll() {
		if (!TextUtils.isEmpty(queryBox.getText())) {
			queryBox.setSelection(queryBox.getText().length());
		}
	}
    
    protected void setAndQueryWiki(String word) {
    	setWikiWithoutQuery(word);
		queryServer.asyncQueryWikiEntity(word, queryHandler);
	}

    /**
     * Unlike setAndQueryWiki, this leaves the box text as typed.
     */
    void queryEntity(String query) {
		queryServer.asyncQueryWikiEntity(query, queryHandler);
		DictApplication.hideInputMethod(this, queryBox);
	}
    
    void queryList(String query) {
		queryServer.asyncQueryWikiList(query, queryHandler);
		DictApplication.hideInputMethod(this, queryBox);
	}
    
    String getQuery() {
		return queryBox.getText().toString().trim();
	}
    
    DictDemo getTabParentActivity() {
		// Yields null only when there is no parent; any other parent is cast to DictDemo.
		return (getParent() == null && !(getParent() instanceof DictDemo)) ? null : (DictDemo)getParent();
	}
    
    /**
     * Receives the query server's callbacks. Types 5 and 6 toggle the loading indicator around a
     * request, and their render events draw the result into the view passed in; other types are
     * ignored. It also uses the activity's query box and index page.
     */
    public class DictEventHandler implements WebDictQueryServer.QueryEventHandler {
		
		private DictWebView view;
		
		public DictEventHandler(DictWebView view) {
			this.view = view;
		}
		
		@Override
		public void beforeLoading(int queryType) {
			switch (queryType) {
			case 5:
			case 6:
				view.showStartLoadingForWiki();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void endLoading(int queryType) {
			switch (queryType) {
			case 5:
			case 6:
				view.showCancelLoading();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void gotRenderEvent(int what, Object object) {
			switch (what) {
			case 5:
				queryBox.selectAll();	// 资源更新时，应选中全部文本
				// A null result counts as a connection failure: the view shows the failure notice
				// and the index page is reloaded.
				if (object == null) {
					view.notifyConnectFailed();
					showWikiIndexPage();
				} else {
					view.showWikiList((YDDict.YDWikiListEntity) object);
				}
				break;
			case 6:
				queryBox.selectAll();	// 资源更新时，应选中全部文本
				if (object == null) {
					view.notifyConnectFailed();
					showWikiIndexPage();
				} else {
					if (object instanceof YDDict.YDWikiEntity) {
						view.showWikiEntity((YDDict.YDWikiEntity)object);
					} else {	// 结果不是词条时按列表显示
						view.showWikiList((YDDict.YDWikiListEntity) object);
					}
				}
				break;
			default:
				break;
			}
		}
		
	}
}
