/*
 * Base for the answer screens. Its final onCreate fixes the call order onReadIntent,
 * setContentView(layoutId()), view injection, onInitControls, onInit, so subclasses read intent
 * data before views exist and use the injected views in the last two hooks. Each activity keeps a
 * lazily created image loader and Volley request queue. onPause stops and drops both, and onResume
 * restarts the loader's processing queue, creating a new loader if needed. The last resumed
 * activity is also kept in a static context.
 */
package com.youdao.mdict.answerinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.imageloader.YDImageLoader;

public abstract class AnswerBaseActivity extends ActionBarActivity
{

	/**
	 * Set on every onResume and never cleared here, so it keeps the last resumed activity even
	 * after that activity is paused.
	 */
	private static Context mCurrentContext = null;

	public static Context getCurrentContext()
	{
		return AnswerBaseActivity.mCurrentContext;
	}

	public static void setCurrentContext(Context currentContext)
	{
		AnswerBaseActivity.mCurrentContext = currentContext;
	}

	private ImageLoader mImageLoader = null;
	private RequestQueue mRequestQueue = null;

	/**
	 * After onPause has set the field to null, the next call builds a fresh loader.
	 */
	public final ImageLoader getImageLoader()
	{
		if (this.mImageLoader == null)
			this.mImageLoader = new YDImageLoader(this);
		return this.mImageLoader;
	}

	/**
	 * Requests queued before a pause are stopped with the old queue; a later call creates a new
	 * one.
	 */
	public final RequestQueue getRequestQueue()
	{
		if (this.mRequestQueue == null)
			this.mRequestQueue = Volley.newRequestQueue(this);
		return this.mRequestQueue;
	}

	protected boolean isNoTitle()
	{
		return false;
	}

	protected abstract int layoutId();

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean isToolBarHide = false;
		// The action bar is hidden only on non-tablets whose subclass returns true from isNoTitle.
		// Otherwise the title and Up arrow are shown if an action bar exists.
		if (!SdkVersionUtils.isTablet(this) && this.isNoTitle())
		{
			final ActionBar actionBar = getSupportActionBar();
			actionBar.hide();
			isToolBarHide = true;
		}

		if(!isToolBarHide)
		{
			if(this.getSupportActionBar() != null)
			{
				this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE |
						ActionBar.DISPLAY_HOME_AS_UP);
			}
		}

		this.onReadIntent(savedInstanceState);
		this.setContentView(this.layoutId());
		Injector.inject(this, this);
		this.onInitControls();
		this.onInit();
	}

	protected abstract void onInit();

	protected abstract void onInitControls();

	/**
	 * Up finishes the activity, and super is still called, so its return value is passed on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// the Home/Up button closes this activity
		if (item.getItemId() == android.R.id.home)
			this.finish();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		if (this.mImageLoader != null)
		{
			if (this.mImageLoader instanceof YDImageLoader)
			{
				((YDImageLoader) this.mImageLoader).stopProcessingQueue();
			}
			this.mImageLoader = null;
		}

		if (this.mRequestQueue != null)
		{
			this.mRequestQueue.stop();
			this.mRequestQueue = null;
		}
		super.onPause();
	}

	protected abstract void onReadIntent(Bundle savedInstanceStates);

	@Override
	protected void onResume()
	{
		// getImageLoader recreates the loader here if onPause dropped it, so the cast and restart
		// always act on a live loader.
		setCurrentContext(this);
		((YDImageLoader) this.getImageLoader()).startProcessingQueue();
		super.onResume();
	}

}
