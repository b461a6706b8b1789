package com.youdao.bisheng.web.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youdao.dict.DictApplication;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageDefaultProvider {
	/**
	 * Example: with 16 requests queued, a 17th removes the last element before being inserted at
	 * index 0, so the list stays at 16.
	 */
	private static final int MAX_DB_REQUEST_NUM = 16;
	private static final int CALLBACK_LISTENER = 0x4BB;
	private HashMap<String, WeakReference<Bitmap>> bitmapCache = null;
	private ArrayList<String> cachedUrlArray = null;
	
	/**
	 * With a limit of 1, the memory cache holds only the most recently updated url.
	 */
	private static final int MAX_CACHE_NUM = 1;
	
	private DbRequestRunnable dbRunnable = null;
	private Thread dbThread = null;
	
	private ArrayList<ImageRequest> imageRequestStack = null;
	protected Thread downloadThread;
	protected ImageDownloader downloader;
	protected ImageStore databaseStore;
	private static ImageDefaultProvider instance = null;
	
	/**
	 * Built in a field initializer, so it binds to the Looper of the thread that constructs the
	 * provider; onLoaded for database hits runs there.
	 */
	private Handler callBackHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CALLBACK_LISTENER:
				CallbackData callbackData = (CallbackData)msg.obj;
				if(callbackData != null){
					
					// Caching before notifying means a getImageWithCache for the same url made
					// inside onLoaded hits the memory cache.
					ImageDefaultProvider.this.updateCache(callbackData.request.getUrl(), callbackData.bitmap);
					callbackData.request.getListener().onLoaded(callbackData.request.getUrl(), callbackData.bitmap);
				}
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	private class CallbackData{
		public ImageRequest request;
		public Bitmap bitmap;
	}
	
	protected ImageDefaultProvider(){
	}
	
	protected ImageDefaultProvider(Context context) {
		 databaseStore = new ImageDatabaseStore(context);
		 downloader = new ImageDownloader(context, databaseStore);
		 downloadThread = new Thread(downloader);
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance; the context is used only on
	 * that first call and ignored afterwards.
	 */
	public static synchronized ImageDefaultProvider getInstance(Context context){
		if(instance == null){
			instance = new ImageDefaultProvider(context);
			instance.start();
		}
		return instance;
	}
	
	public void clearDbStore() {
		databaseStore.clear();
	}
	
	public void getImage(ImageRequest imageRequest) {
		if(imageRequestStack == null){
			imageRequestStack = new ArrayList<ImageRequest>();
		}
		
		synchronized (imageRequestStack) {
			if(imageRequestStack.size() >= MAX_DB_REQUEST_NUM){
				imageRequestStack.remove(imageRequestStack.size() - 1);
			}
			
			imageRequestStack.add(0, imageRequest);
		}
		
		// The handler exists only after the database thread has prepared its Looper; until then
		// the request stays queued and that thread checks the queue once its handler is ready.
		if(dbRunnable != null && dbRunnable.mHandler != null){
			dbRunnable.mHandler.sendEmptyMessage(0);
		}

	}
	
	
	/**
	 * A memory hit calls onLoaded synchronously on the caller's thread and skips the database; a
	 * null url or a collected bitmap falls through to getImage.
	 */
	public void getImageWithCache(ImageRequest imageRequest) {
		if(bitmapCache == null || cachedUrlArray == null){
			bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
			cachedUrlArray = new ArrayList<String>();
		}
		
		if(bitmapCache != null && imageRequest != null && imageRequest.getUrl() != null){
			String url = imageRequest.getUrl();
			if(bitmapCache.containsKey(url)){
				WeakReference<Bitmap> bitmapRef = bitmapCache.get(url);
				Bitmap bitmap = bitmapRef.get();
				if(bitmap != null){
					imageRequest.getListener().onLoaded(url, bitmap);
					return;
				}
			}
		}
		getImage(imageRequest);
		
	}
	
	/**
	 * Example: caching A and then B evicts A at index 0 before adding B, so only B remains;
	 * caching B again removes its old entry first, so the size check finds the list empty and
	 * nothing else is evicted.
	 */
	private void updateCache(String url, Bitmap bitmap){
		if(url == null || bitmap == null)
			return;
		
		synchronized (this) {
			if(bitmapCache == null || cachedUrlArray == null){
				bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
				cachedUrlArray = new ArrayList<String>();
			}
			
			// Removing an existing url first avoids duplicate entries in cachedUrlArray and makes
			// it the newest entry.
			if(bitmapCache.containsKey(url)){
				bitmapCache.remove(url);
				cachedUrlArray.remove(url);
			}
			
			// evict the oldest cached url
			if(cachedUrlArray.size() >= MAX_CACHE_NUM){
				bitmapCache.remove(cachedUrlArray.get(0));
				cachedUrlArray.remove(0);
			}
			
			WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(bitmap);
			bitmapCache.put(url, bitmapRef);
			cachedUrlArray.add(url);
			
		}
	}
	
	/**
	 * Reads the database synchronously on the caller's thread, bypassing the memory cache and the
	 * request queue.
	 */
	public Bitmap getDatabaseImage(String url){
		return databaseStore.getBitmap(url);
	}

	/**
	 * The memory cache is updated at once; the database write runs on a new thread started for
	 * each call.
	 */
	public void putImage(String url, Bitmap bitmap) {
		
		this.updateCache(url, bitmap);
		
		putBitmapRunnable r = new putBitmapRunnable();
		r.url = url;
		r.bitmap = bitmap;
		Thread t = new Thread(r);
		t.start();
		
	}
	
	private class putBitmapRunnable implements Runnable{

		public String url = null;
		public Bitmap bitmap = null;
		
		@Override
		public void run() {
			if(url != null && bitmap != null)
				databaseStore.putBitmap(url, bitmap);
		}
		
	}
	
	/**
	 * getInstance calls this once, right after construction; the database thread is created only
	 * the first time the download thread is started.
	 */
	public void start() {
		if(!downloadThread.isAlive()){
			downloadThread.start();
			if(dbThread == null){
				dbRunnable = new DbRequestRunnable();
				dbThread = new Thread(dbRunnable);
				dbThread.start();
			}
		}
	}
	
	private class DbRequestRunnable implements Runnable{

		public Handler mHandler=null;
		
		@Override
		public void run() {
			// Must precede the Handler below so that the handler binds to this thread's Looper.
			Looper.prepare();
			final Handler handler=new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					ImageRequest imageRequest;
					synchronized(imageRequestStack){
						// Extra wake-up messages can arrive after the list is drained; they simply
						// return.
						if(imageRequestStack.isEmpty()){
							return;
						}
						imageRequest = imageRequestStack.get(0);
						imageRequestStack.remove(0);
					}
					
					Bitmap bitmap = databaseStore.getBitmap(imageRequest.getUrl());
					if (bitmap == null && imageRequest.getUrl().startsWith("assets://")) {
						// An exception while opening or decoding leaves bitmap null, so the
						// request goes on to the downloader.
						try {
							int startPos = imageRequest.getUrl().indexOf("&w=");
							AssetManager assets = DictApplication.getInstance().getAssets();
							InputStream is = assets.open("index_page/" + imageRequest.getUrl().substring("assets://".length(), 
									(startPos > 0) ? startPos : imageRequest.getUrl().length()));
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						} catch (Exception e) {								
						}
					}
					
					// Misses go to the downloader, which reports to the listener itself; a hit
					// whose request has no listener is dropped without caching.
					if(bitmap == null) {
						downloader.addRequestTask(imageRequest);
					} else if(imageRequest != null && imageRequest.getListener() != null) {
						CallbackData callbackData = new CallbackData();
						callbackData.request = imageRequest;
						callbackData.bitmap = bitmap;
						
						Message message = new Message();
						message.what = CALLBACK_LISTENER;
						message.obj = callbackData;
						callBackHandler.sendMessage(message);
					}
					super.handleMessage(msg);
					// Handles one request per message and posts another while any remain, so
					// requests added in between are taken first.
					if(!imageRequestStack.isEmpty())
						sendEmptyMessage(0);
				}
				
			};
			// Published before the stack is checked below, so a request queued earlier either
			// finds this handler or is picked up by that check.
			mHandler=handler;
			ArrayList<ImageRequest> stack = imageRequestStack;
			if(stack != null){
				synchronized(stack){
					if(!stack.isEmpty())
						handler.sendEmptyMessage(0);
				}
			}
			// Blocks this thread, which keeps processing messages for as long as the Looper runs.
			Looper.loop();
		}
		
	}
}
