/*
 * Runnable that, on its own thread, downloads queued image requests one at a time with a shared
 * HttpClient, decodes them, saves successes to the image store and reports each outcome through a
 * handler on the constructing thread. Requests are inserted at the front of a bounded list, and
 * each message to the download handler takes the newest one, then posts another while more remain.
 * Until run has created that handler, addRequestTask only queues; run starts any queued work as
 * soon as the handler exists.
 */
package com.youdao.bisheng.web.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youdao.bisheng.utils.HttpClientUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.ByteArrayBuffer;

public class ImageDownloader implements Runnable {
	public static final int IMAGE_DOWNLOAD_COMPLETED = 1;
	public static final int IMAGE_DOWNLOAD_FAILED = 2;
	
	private static final int STACK_SIZE = 16;
	private static final int DOWNLOAD_TIMEOUT = 5000;
	private static String TAG = ImageDownloader.class.getSimpleName();
	/**
	 * One static client serves every instance; the APN and timeout are set on it again before each
	 * download.
	 */
	private static final HttpClient client = HttpClientUtils.getHttpClient();
	private HttpClientUtils.HttpApnSetting apnSetting;
	private Handler downloadThreadHandler;
	private ImageStore imageStore; 
	private Handler mainThraedHandler;
	private ArrayList<ImageRequest> requestStack;
	
	public ImageDownloader(Context context, ImageStore imageStore) {
		this.imageStore = imageStore;
		requestStack = new ArrayList<ImageRequest>();
		apnSetting = new HttpClientUtils.HttpApnSetting(context);
		
		// Created in the constructor, so it binds to the constructing thread's Looper and listener
		// callbacks run there; a completed message with a null bitmap is reported as a failure.
		mainThraedHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				ImageRequestResult imageRequestResult = (ImageRequestResult) msg.obj;
				ImageListener imageListener = imageRequestResult.getRequest().getListener();

				if (msg.what == IMAGE_DOWNLOAD_FAILED) {
					imageListener.onFailed(imageRequestResult.getRequest().getUrl());
				}
				
				if (msg.what == IMAGE_DOWNLOAD_COMPLETED) {
					Bitmap bitmap = imageRequestResult.getBitmap();
					if (bitmap == null) {
						imageListener.onFailed(imageRequestResult.getRequest().getUrl());	
					} else {
						imageListener.onLoaded(imageRequestResult.getRequest().getUrl(), bitmap);
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void run() {
		Looper.prepare();
		downloadThreadHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Checked without the lock as a quick exit; the synchronized block below checks
				// again before removing.
				if(requestStack.size() == 0)
					return;
				
				ImageRequest request = null;
				try {
					synchronized(requestStack){
						final int size = requestStack.size();   
						if (size > 0) {
							request = requestStack.get(0);
							requestStack.remove(0);
						}
					}
					if (request != null) {
					
						// network downloading
						Bitmap bitmap = downloadImage(request);
						if (bitmap != null) {
							// Success
							imageStore.putBitmap(request.getUrl(), bitmap);
							sendMessage(request, bitmap, IMAGE_DOWNLOAD_COMPLETED);
						} else {
							// Failed
							sendMessage(request, null, IMAGE_DOWNLOAD_FAILED);
						}
					}
				} catch (Exception e) {
					// IOException or ClientProtocolException from executeRequest ends up here and
					// is reported as a failure.
					sendMessage(request, null, IMAGE_DOWNLOAD_FAILED);
				} 
				
				// next request
				if (requestStack.size() > 0 && downloadThreadHandler != null) {
					downloadThreadHandler.sendEmptyMessage(0);
				}
				
				super.handleMessage(msg);
			}
			
			private void sendMessage(ImageRequest request, Bitmap image, int messageCode) {
				ImageRequestResult result = new ImageRequestResult(request, image);
				Message message = new Message();
				message.what = messageCode;
				message.obj = result;
				mainThraedHandler.sendMessage(message);
			}
		};
		// Starts requests that were queued before the handler existed, when addRequestTask could
		// not post.
		synchronized(requestStack){
			if (requestStack.size() > 0)
				downloadThreadHandler.sendEmptyMessage(0);
		}
		
		Looper.loop();
	}
	
	public void addRequestTask(ImageRequest request) {
		synchronized(requestStack){
			// The size check uses >, so the list can reach STACK_SIZE + 1: at 17 entries the last
			// is removed and the new one inserted, staying at 17.
			if (requestStack.size() > STACK_SIZE) {
				requestStack.remove(requestStack.size() - 1);
			}
			requestStack.add(0, request);
		}
		
		// Null until run() has prepared the Looper; requests added earlier are picked up once
		// run() has made the handler.
		if (downloadThreadHandler != null) {
			downloadThreadHandler.sendEmptyMessage(0);
		}
	}
	
	/*******************************************************************************
	 * private methods
	 ******************************************************************************/
	private Bitmap downloadImage(ImageRequest request) throws ClientProtocolException, IOException {
		if (apnSetting != null) {
			apnSetting.setApn(client);
		}
		
		HttpClientUtils.setTimeout(client, DOWNLOAD_TIMEOUT);
		HttpGet get = new HttpGet(request.getUrl());
		HttpResponse response = executeRequest(get);
		
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try{
			// The whole body is collected in memory in 4096-byte reads before a single decode.
			byte[] temp = new byte[4096];
			ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
			inputStream = response.getEntity().getContent();
			int readLength = -1;
			// read returns -1 at end of stream; the loop also stops on a zero-length read.
			while ((readLength = inputStream.read(temp)) > 0) {
				buffer.append(temp, 0, readLength);
			}
			byte[] imageBuffers = buffer.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(imageBuffers, 0, imageBuffers.length);
		} catch(Throwable e) {
			// Any Throwable while reading or decoding yields a null bitmap, which the handler
			// reports as a failure; an OutOfMemoryError additionally requests a garbage
			// collection.
			if (e instanceof OutOfMemoryError) {
				System.gc();
			}
		} finally {
			// Commons IO closeQuietly ignores a null stream and any error on close.
			IOUtils.closeQuietly(inputStream);
		}
		
		return bitmap;
	}
	
	private HttpResponse executeRequest(HttpUriRequest request) throws ClientProtocolException, IOException {
		HttpResponse response = HttpClientUtils.executeRequest(client, request);
		return response;
	}
}
