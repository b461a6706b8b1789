/*
 * Wraps a WebView that hosts a local HTML model page and bridges it to native code. The
 * constructor configures settings, installs an ArticleWebViewClient and a full-screen-video chrome
 * client, optionally injects browser.js plus a "dict" interface, and listens for touches. Scripts
 * sent through performJs are queued until the model page reports it has finished loading, then
 * replayed in order, so callers may script the page before loadModel completes. Scroll data comes
 * from a ScrollInfoProvider supplied by the owner, and toasts and other UI requests go to the
 * owner's Handler as Messages. Subclasses override init to register their own JS interfaces.
 */
package com.youdao.mdict.webview.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.mdict.webview.clients.ArticleWebViewClient;
import com.youdao.mdict.webview.clients.BaseWebViewClient;
import com.youdao.mdict.webview.interfaces.ArticleJSInterface;
import com.youdao.mdict.webview.interfaces.BaseJSInterface;
import com.youdao.mdict.webview.interfaces.TransJsInterface;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseWebViewHelper implements ArticleJSInterface.JsPerformer, View.OnTouchListener{
	private final String mModelUrl;
	/**
	 * Held weakly so the helper does not keep the Context alive; destroy() clears it.
	 */
	private final WeakReference<Context> mContext;
	private final WebView mWebView;
    /**
     * Set only when init was asked to inject browser.js; closeNativeQueryWord prefers it when
     * present.
     */
    TransJsInterface mTransInterface;
    private WebChromeClient mWcc;
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Reported to the page through DataProvider.getType; null until setType is called.
     */
    private String mType = null;
    public void setType(String type) {
    	mType = type;
    }
    private final Handler mUIHandler;
    
    /**
     * Scripts queued while mModelLoaded is false; the list is created lazily and dropped after
     * replay.
     */
    private List<String> mCachedJs = null;
    /**
     * Becomes true in the WebViewClient's onPageFinished hook and is reset only by init.
     */
    private boolean mModelLoaded = false;
    
    // 扩展的JS接口所需要的数据信息
    private final BaseJSInterface.DataProvider mDataProvider = new BaseJSInterface.DataProvider() {
		@Override
		public int getArticleHeight() {
			// Each scroll metric falls back to 0 when no ScrollInfoProvider has been set.
			return getScrollInfoProvider() != null ? getScrollInfoProvider().getHeight() : 0;
		}

		@Override
		public int getArticleWidth() {
			return getScrollInfoProvider() != null ? getScrollInfoProvider().getWidth() : 0;
		}

		@Override
		public int getArticleScrollX() {
			return getScrollInfoProvider() != null ? getScrollInfoProvider().getScrollX(getWebView()) : 0;
		}

		@Override
		public int getArticleScrollY() {
			return getScrollInfoProvider() != null ? getScrollInfoProvider().getScrollY(getWebView()) : 0;
		}

		@Override
		public boolean isLogin() {
			return User.getInstance().isLogin();
		}

		@Override
		public String getType() {
			return mType;
		}
    };
    
    private ScrollInfoProvider mScrollInfoProvider = null;
    
    /**
     * Fields are assigned before init() because init, and the subclass overrides it dispatches to,
     * read the WebView, Context and Handler. Those overrides run before the subclass constructor
     * body.
     */
    public BaseWebViewHelper(WebView wv, String modelUrl, boolean injectTransJs, Handler uiHandler, Context context) {
    	mUIHandler = uiHandler;
	    mWebView = wv;
		mModelUrl = modelUrl;
		mContext = new WeakReference<Context>(context);
		init(injectTransJs);
	}
	
	protected void init(boolean injectTransJs) {
		// Resetting the flag here makes every script sent during setup, including browser.js, wait
		// for the first page load.
		mModelLoaded = false;
        if(mWebView != null) {
        	setup();
            if(injectTransJs) {
            	injectTransJsAndInterface();
            }
            // Touches reach onTouch, which closes any open quick-query popup on finger down.
            mWebView.setOnTouchListener(this);
		}
	}
	
	public void loadModel() {
		if(mWebView != null) {
            mWebView.loadUrl("file://" + mModelUrl);
        }
	}
	
	public BaseJSInterface.DataProvider getDataProvider() {
		return mDataProvider;
	}
	
	public void setScrollInfoProvider(ScrollInfoProvider scrollInfoProvider) {
		mScrollInfoProvider = scrollInfoProvider;
	}
	
	/**
	 * Pushes position and size to the page. For example, scrollX 0, scrollY 120, width 360 and
	 * height 640 give YDWEB.onNativeScroll(0, 120, 360, 640). The quick-query popup is then closed
	 * whether or not a provider exists.
	 */
	public void onScroll() {
		if(mScrollInfoProvider != null) {
			performJs("YDWEB.onNativeScroll(" + mScrollInfoProvider.getScrollX(mWebView) + ", " 
            + mScrollInfoProvider.getScrollY(mWebView) + ", " + mScrollInfoProvider.getWidth() + ", " 
            + mScrollInfoProvider.getHeight() + ")");
		}
		closeNativeQueryWord();
	}
	
	protected void showToast(String msg) {
        // Code 101 with the text in obj is left to the owner's Handler to display.
        Message message = obtainMessage();
        message.what = 101;
        message.obj = msg;
        sendUIMessage(message, 0);
    }
	
	protected Message obtainMessage() {
		return mUIHandler != null ? mUIHandler.obtainMessage() : null;
	}
	
	protected void sendUIMessage(Message msg, long delay) {
		if(mUIHandler != null) {
			// A zero delay still goes through the Handler's queue, so messages are handled later
			// on that Handler's thread, in send order; with no Handler nothing is sent.
			mUIHandler.sendMessageDelayed(msg, delay);
		}
	}
	
    public ScrollInfoProvider getScrollInfoProvider() {
		return mScrollInfoProvider;
	}
	
	public WebView getWebView() {
		return mWebView;
	}
	
	public Context getContext() {
		return mContext != null ? mContext.get() : null;
	}
	
	@Override
	public void performJs(final String js) {
		// Before the model page has loaded, the script is only queued; perforChacedJs replays it
		// later.
		if(!mModelLoaded) {
			cacheJs(js);
			return;
		}
		if(mWebView != null) {
	        // KITKAT and newer use evaluateJavascript and ignore its result; older versions load a
	        // javascript: URL instead.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        	mWebView.evaluateJavascript(js, new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String arg0) {
						
					}});
	        } else {
	        	mWebView.loadUrl("javascript:" + js);
	        }
	    }
    }
	
	private void cacheJs(String js) {
		if(mCachedJs == null) {
			mCachedJs = new ArrayList<String>();
		}
		mCachedJs.add(js);
	}
	
	/**
	 * Runs from the page-finished hook after mModelLoaded is already true, so each performJs here
	 * executes at once instead of re-queueing. The list is then dropped, so later page loads
	 * replay nothing.
	 */
	private void perforChacedJs() {
		if(mCachedJs != null) {
			for(String js : mCachedJs) {
				performJs(js);
			}
			mCachedJs.clear();
			mCachedJs = null;
		}
	}
	
	private void injectTransJsAndInterface() {
		if(mContext != null && mContext.get() != null) {
			try {
		        // browser.js is read from the app assets. Because init has just reset
		        // mModelLoaded, performJs queues it until the model page finishes loading.
		        InputStream is = mContext.get().getAssets().open("scripts/browser.js");
		        byte[] buffer = new byte[is.available()];
		        is.read(buffer);
		        is.close();
		        String browser = new String(buffer, "utf-8");
		        performJs(browser);
	        } catch (Exception e) {
	        }
	        // inject javascript interface into model
	        if(mWebView != null) {
		        // Registered as "dict" so page scripts can reach the TransJsInterface, which is
		        // also given the WebView and Context.
		        mTransInterface = new TransJsInterface();
		        mTransInterface.setWebView(mWebView);
		        mTransInterface.setContext(mContext.get());
		        mWebView.addJavascriptInterface(mTransInterface, "dict");
	        }
		}
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setup(){
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false); // 不支持缩放
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(Configs.DEFAULT_USER_AGENT);

        // The client, and with it the hook that sets mModelLoaded, is installed only while the
        // Context is alive. Without it, performJs keeps queueing.
        if(mContext != null && mContext.get() != null)  {
	        ArticleWebViewClient wvc = new ArticleWebViewClient(mContext.get());
	        wvc.setOnWebLoadListener(new BaseWebViewClient.OnWebLoadListener() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Order matters: the flag must be true before replay, or the replayed scripts
					// would be queued again.
					mModelLoaded = true;
					perforChacedJs();
				}
	        	
	        });
	        mWebView.setWebViewClient(wvc);
        }
        
        // Kept in mWcc so hideCustomView can reach onHideCustomView.
        mWcc = new MyWebChromeClient();
        mWebView.setWebChromeClient(mWcc);
    }
    
    /**
     * Shows HTML5 full-screen video by hiding the WebView and laying the video view over the
     * Activity content inside a black, full-size container. On hide it removes the container and
     * shows the WebView again.
     */
    public class MyWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        @Override
        public void onShowCustomView(View view,int requestedOrientation, WebChromeClient.CustomViewCallback callback)
        {
            // The requested orientation is ignored; both overloads share one path.
            onShowCustomView(view, callback);
        }
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {    
            
            // Only one custom view is shown at a time: a second request is dismissed at once
            // through its own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            
            mWebView.setVisibility(View.GONE);

            // getContext() must return a live Activity here. It builds the container and is then
            // cast to Activity for addContentView.
            mCustomViewContainer = new FrameLayout(getContext());
            mCustomViewContainer.setLayoutParams(LayoutParameters);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(LayoutParameters);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            
            ((Activity)getContext()).addContentView(mCustomViewContainer, LayoutParameters);

        }
 
        @Override
        public View getVideoLoadingProgressView() {
 
            // Inflated once and reused for every later video load.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {            
            super.onHideCustomView();
            // Returns early when nothing is shown, so a call after hiding does nothing beyond the
            // super call.
            if (mCustomView == null)
                return;
            
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            // The container is detached from the parent addContentView gave it. The WebView
            // callback is then told the view is gone, and the WebView is made visible again.
            ViewGroup containerParent = (ViewGroup) mCustomViewContainer.getParent();
            if (containerParent != null) {
                containerParent.removeView(mCustomViewContainer);
            }
            mCustomViewCallback.onCustomViewHidden();
            
            mWebView.setVisibility(View.VISIBLE);
        }
    }   
    
    public boolean inCustomView() {
        return (mCustomView != null);
    }
    
    /**
     * mWcc exists only if the WebView was non-null at construction.
     */
    public void hideCustomView() {
        mWcc.onHideCustomView();
    }

    /**
     * Only the Context reference is cleared. Afterwards getContext returns null, and
     * context-dependent steps such as closing via QuickQueryService are skipped.
     */
    public void destroy() {
        if(mContext != null) {
            mContext.clear();
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			closeNativeQueryWord();
		}
		// Returning false leaves the event to the WebView, so its own touch handling still runs.
		return false;
	}
	
	public void closeNativeQueryWord() {
		// With browser.js injected, the TransJsInterface closes the popup; otherwise
		// QuickQueryService is asked to close it directly.
		if(mTransInterface != null) {
            mTransInterface.closeNativeQueryWord();
        } else if(mContext != null && mContext.get() != null) {
            // 取消
            QuickQueryService.close(mContext.get());
        }
	}
	
	/**
	 * Implemented by the owner to report scroll offsets and size; onScroll and the DataProvider
	 * read it.
	 */
	public interface ScrollInfoProvider{
		int getScrollX(WebView webView);
		int getScrollY(WebView webView);
		int getWidth();
		int getHeight();
	}
}
