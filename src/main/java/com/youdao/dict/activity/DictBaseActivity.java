/*
 * Base activity that sets up the support action bar with an up arrow and makes that arrow act as
 * back. It brackets each foreground period with use-time start and end calls. All its instances
 * share one image loader and one request queue. A static field tracks the foreground activity, and
 * a refresh view can be laid over the window once it is first needed.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.widget.BannerView;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.mdict.widgets.RefreshView;

public class DictBaseActivity extends ActionBarActivity implements BannerView.BannerController {
	
	/**
	 * Stays null until the first show or hide call, which builds it and attaches it to the decor
	 * view.
	 */
	private RefreshView refreshView;

	/** Shared by all activities of this base, as in ToolBarDictBaseActivity. */
	private static ImageLoader sImageLoader = null;
	private static RequestQueue sRequestQueue = null;
	/** The activity in the foreground, between its onResume and its onPause. */
	private static Context sCurrentContext = null;

	public static Context getCurrentContext() {
		return sCurrentContext;
	}

	/**
	 * Built on the first call with this activity as context, then reused by every later caller
	 * from any activity.
	 */
	public final ImageLoader getImageLoader() {
		if (sImageLoader == null) {
			sImageLoader = new YDImageLoader(this);
		}
		return sImageLoader;
	}

	public final RequestQueue getRequestQueue() {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(this);
		}
		return sRequestQueue;
	}
	
	private static final String SPECIAL_MODEL="H30-T10";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DictActivityManager.getInstance().onCreate(this);
		boolean isNoActionbar = false;
		// Tablets keep the action bar even when a subclass asks for no title.
		if (!SdkVersionUtils.isTablet(this) && isNoTitle()) {
			getSupportActionBar().hide(); // 先隐藏手机的actionbar
			isNoActionbar = true;
		}
		if (!isNoActionbar && getSupportActionBar() != null) { // 显示actionbar
			getSupportActionBar().setDisplayOptions(
					ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			// Only on this device model is the home icon shown next to the up arrow.
			if(SPECIAL_MODEL.equals(Build.MODEL)){
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
		}
	}
	
	/**
	 * Hook for subclasses in this package; returning true hides the action bar on phones.
	 */
	boolean isNoTitle() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves like the back key; super is still called and its result returned.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onResume() {
    	UseTimeUtil.startUse();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		DictActivityManager.getInstance().onResume(this);
		DictApplication.getInstance().checkOrientation(this);
		sCurrentContext = this;
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	UseTimeUtil.endUse();
    	// Clears the slot only if no other activity has taken it since, so a newer foreground
    	// activity is not erased.
    	if (sCurrentContext == this) {
    		sCurrentContext = null;
    	}
        // Subclasses returning true have the quick query service closed each time they leave the
        // foreground.
        if(isHasTransJS()) {
            QuickQueryService.close(this.getApplicationContext());
        }
    }
    
    private void initRefreshingView() {
        // Both show and hide pass through here, so either may be called first.
        if (refreshView == null) {
            refreshView = new RefreshView(this);
            addViewInWindowTop(refreshView);
            refreshView.setVisibility(View.GONE);
        }
    }

    private void addViewInWindowTop(View view) {
        View decor = getWindow().getDecorView();
        // Added as the decor's last child so it draws above the content; if the decor is not a
        // ViewGroup the view stays detached.
        if (decor instanceof ViewGroup) {
            ((ViewGroup) decor).addView(view);
        }
    }

    protected void showRefreshingView() {
        initRefreshingView();
        refreshView.show();
    }

    protected void hideRefreshingView() {
        initRefreshingView();
        refreshView.dismiss();
    }
    
	public String getControllerId() {
		return null;
	}
	
	protected boolean isHasTransJS() {
        return false;
    }
}
