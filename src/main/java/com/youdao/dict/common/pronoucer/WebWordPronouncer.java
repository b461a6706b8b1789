/*
 * Plays pronunciations of words, sentences and local audio files on a private looper thread. The
 * public pronounce methods only post messages to that thread. The thread downloads the audio to a
 * file and plays it with one MediaPlayer, or streams it straight from its URL if the download or
 * file playback throws. Downloaded files form a cache named by the URL-encoded query and kept
 * most-recent-first, up to cacheMaxNumber entries. Progress and errors travel back through a
 * main-looper handler to the listener. When system volume adjustment is configured, the stream
 * level is saved before it is changed and can be restored by resumeSystemVolume.
 */
package com.youdao.dict.common.pronoucer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebWordPronouncer {
	private String TAG = "WebWordPronouncer";
	/**
	 * Set while the streaming fallback plays. The completion listener, a failure or cancel() clears
	 * it; while it is set, a repeated request for the same query is dropped.
	 */
	private boolean isGettingSoundViaUrl;
	private boolean needCache;				// if we need to cache the download mp3 file
	private int cacheMaxNumber;				// how many words we can cache
	/**
	 * URL-encoded names of cached files, most recently used first. It is built only when needCache
	 * is set, and inCache and updateCache check needCache before touching it.
	 */
	private LinkedList<String> cacheWords;
	private File cacheDirectory;			// where to save the cache file
	
	private final static String FILE_TOKEN = ".ydp.mp3";
	/**
	 * With caching off, every download overwrites this one file, so only the latest download
	 * survives.
	 */
	private final static String TEMP_FILE = "IamAtempFile";
	
	private final static int PRONOUNCE_MESSAGE = 1;
	private final static int START_DOWNLOAD_MESSAGE = 2;
	private final static int PRONOUNCE_ERROR_MESSAGE = 4;
	private final static int PRONOUNCE_SENTENSE = 5;
	private final static int PRONOUNCE_FILE = 6;
	private final static int START_PRONOUNCE_OFFLINE_DICT_MESSAGE = 7;

	/**
	 * Query of the last completed download, shared by word and sentence downloads; a repeat of it
	 * skips the network.
	 */
	private String lastWord = null;
	/**
	 * Main-looper handler, so listener callbacks run on the UI thread.
	 */
	private Handler handler;
	
	/**
	 * Static, so each new pronouncer replaces the APN setting used by all instances.
	 */
	private static HttpClientUtils.HttpApnSetting apnSetting;
	
	private MediaPlayer player = null;
	private float volume;
	
	private WordPronouncerListener listener;
	private WordPronouncerImplement implement;
	
	/**
	 * Last accepted query, compared against new requests while a stream plays.
	 */
	private String lastPronouceQuery;
	
	private AudioManager am;
	private int maxAudioVolume = 0;			// max volume of current stream
	private int currentAudioVolume = -1;	// current volume of current stream
	
	public WebWordPronouncer(boolean needCache, int cacheMax, String cacheFolder, Context context){
		this.needCache = needCache;
		cacheMaxNumber = cacheMax;
		isGettingSoundViaUrl = false;
		
		apnSetting = new HttpClientUtils.HttpApnSetting(context);
		
		player = null;
		cacheDirectory = new File(DictSetting.ROOT_DIR + cacheFolder);

		volume = 1.0f;
		// The cache is read before the worker starts, so the first request already sees files kept
		// from earlier runs.
		initializeCache();
		
		implement = new WordPronouncerImplement();
		implement.start();
		
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (listener == null) {
					return;
				}
				switch (msg.what) {
				case START_DOWNLOAD_MESSAGE:
					listener.onDownloadFileStart();
					break;
					
				case PRONOUNCE_ERROR_MESSAGE:
					// Every error message sent in this class carries its exception in obj.
					listener.onPronounceError((Exception) msg.obj);
					break;
					
				case START_PRONOUNCE_OFFLINE_DICT_MESSAGE:
					listener.onPronounceOfflineDictFile();
					break;

				default:
					break;
				}
			}
		};
		
		am = (AudioManager) DictApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	    maxAudioVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public void interruptPronouncer() {
		Log.d(TAG, "interruptPronouncer");
		
		// Restores the volume and releases the player before the worker's looper quits; quitting
		// drops any requests still queued.
		resumeSystemVolume();

		cancel();
		if (implement != null) {
			implement.quit();
			implement = null;
		}
	}
	
	public WordPronouncerListener getListener() {
		return listener;
	}
	public void setListener(WordPronouncerListener listener) {
		this.listener = listener;
	}
	/**
	 * The new level applies at once to an existing player and, when configured, to the system
	 * stream.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		if (player != null) {
			player.setVolume(volume, volume);
		}
		setSystemVolume();
	}
	public void pronounceWord(String word) {
		implement.pronounceWord(word);
	}
	
	public void pronounceSentence(String id) {
		implement.pronounceSentence(id);
	}
	
	public void pronounceFile(String path) {
		implement.pronounceFile(path);
	}

	
	/**
	 * Creates the cache folder. With caching on, it rebuilds the list from files ending in
	 * .ydp.mp3 and strips that suffix so that entries match getCacheName.
	 */
	public void initializeCache() {
		try {
			cacheDirectory.mkdirs();
		} catch (SecurityException ex) {
			return;
		}
		if (needCache) {
			// the linked list ensure the first element is the latest created elements.
			cacheWords = new LinkedList<String>();
			
			if (cacheDirectory.exists()) {
				File[] files = cacheDirectory.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					String name = file.getName();
					if (file.exists() && name.endsWith(FILE_TOKEN)) {
						cacheWords.add(name.substring(0, name.length() - FILE_TOKEN.length()));
					}
				}
			}
		}
	}
	
	/**
	 * Example: with caching on, the word "a b" maps to <cache dir>/a+b.ydp.mp3, since URLEncoder
	 * turns the space into a plus. With caching off, every word maps to <cache
	 * dir>/IamAtempFile.ydp.mp3.
	 */
	private String getFileName(String word){
		StringBuffer buffer = new StringBuffer();
		buffer.append(cacheDirectory.getAbsolutePath());
		buffer.append("/");
		if (!needCache) {
			buffer.append(TEMP_FILE);
		} else {
			buffer.append(getCacheName(word));
		}
		buffer.append(FILE_TOKEN);
		
		return buffer.toString();
	}
	
	// name of the cache entry for a word, usable as a single file name
	private String getCacheName(String word) {
		// Java always supports UTF-8, so this exception is not expected; it is rethrown unchecked.
		try {
			return URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	// in cache or not
	private boolean inCache(String word) {
		// With caching off this is always false, so every request reaches downloadPronounceFile,
		// whose lastWord check still skips a repeat of the previous word.
		return needCache && cacheWords.contains(getCacheName(word));
	}
	
	// update cache to make sure it is the newest
	private void updateCache(String word) {
		// Moves the name to the front. Example with cacheMaxNumber 2 and list [b, a]: a hit on a
		// gives [a, b], and a new word c deletes a.ydp.mp3 and gives [c, b].
		if (needCache) {
			String name = getCacheName(word);
			int index = cacheWords.indexOf(name);
			if (index >= 0) {
				cacheWords.remove(index);
			} else if (cacheWords.size() >= cacheMaxNumber) {
				// delete cache last file
				File last = new File(cacheDirectory, cacheWords.getLast() + FILE_TOKEN);
				try {
					last.delete();
					cacheWords.removeLast();
				} catch (SecurityException ex) {
				}
			}
			cacheWords.add(0, name);
		}
	}
	
	private void doPronounceWord(String word) {
		try {
			try {
				if (isGettingSoundViaUrl && isTheSameQuery(word)) {
					// 当上次发音还没有完成，而且发音的单词和上次一样，那么闪人
					Log.d(TAG, "pronounce is under doing");
					return;
				}

				// Recorded before cancel, so a later duplicate check compares against this query.
				lastPronouceQuery = word;

				// Releases any current player and clears the streaming flag, so a new query cuts
				// off the previous sound.
				cancel();
				Log.d(TAG, "cancel");
				if (!inCache(word)) {
					downloadPronounceFile(word);
				}
				// The entry is refreshed on a hit too, keeping the latest word at the front.
				updateCache(word);
				speechWord(word);
			} catch (Exception ex) {
				// 如果本地发音不成功，那么采用网络发音，
				// 这时候设置一个变量isGettingSoundViaUrl为真，如果文件下载完成，
				// 通过为播放器增加一个监听器来改变这个变量为假
				isGettingSoundViaUrl = true;
				String url = "http://dict.youdao.com/speech?audio=" + URLEncoder.encode(word, "UTF-8");
				Log.d(TAG, "speechWordViaUrl1");
				speechWordViaUrl(url);
				Log.d(TAG, "speechWordViaUrl2");
			}
		} catch (Exception e) {
			// Reached when the streaming fallback fails or the URL encoding throws; the listener
			// receives that last exception.
			e.printStackTrace();
			// 如果仍然不成功，那么发一个消息给外面，提示发音失败
			isGettingSoundViaUrl = false;
			Log.d(TAG, "isGettingSoundViaUrl is set to false in catch");
			Message message = new Message();
			message.what = PRONOUNCE_ERROR_MESSAGE;
			message.obj = e;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Here id is itself the audio URL: it is posted to for the download, encoded into the file
	 * name, and streamed as is on fallback. A fallback failure reports the first exception, not
	 * the streaming one.
	 */
	private void doPronounceSentence(String id) {
		try {
			if (isGettingSoundViaUrl && isTheSameQuery(id)) {
				// 当上次发音还没有完成，而且发音的单词和上次一样，那么闪人
				Log.d(TAG, "pronounce is under doing");
				return;
			}
			
			lastPronouceQuery = id;
			
			cancel();
			Log.d(TAG, "cancel");
			if (!inCache(id)) {
				downloadSentenFile(id);
			}
			updateCache(id);
			speechWord(id);
		}
		catch(Exception ex){
			try {
				isGettingSoundViaUrl = true;
				speechWordViaUrl(id);
			}
			catch (Exception e) {
				e.printStackTrace();
				isGettingSoundViaUrl = false;
				Message message = new Message();
				message.what = PRONOUNCE_ERROR_MESSAGE;
				message.obj = ex;
				handler.sendMessage(message);
			}
		}
		
	}
	
	/**
	 * A null query counts as a repeat.
	 */
	private boolean isTheSameQuery(String word) {
		if (word == null) {
			return true;
		}
		return word.equals(lastPronouceQuery);
	}
	
	private void cancel() {
		if (player != null) {
			player.release();
			player = null;
		}
		// A released player never completes, so its stream no longer holds the flag.
		isGettingSoundViaUrl = false;
	}
	
	/**
	 * lastWord is cleared before the request and set again only after the file is fully written,
	 * so a failed download is never taken for a saved copy.
	 */
	private void downloadPronounceFile(String right_word) throws IOException {
		if (lastWord == null || !lastWord.equals(right_word)) {
			lastWord = null;
			handler.sendEmptyMessage(START_DOWNLOAD_MESSAGE);
			
			// The word is the query value: UTF-8 URL-encoded, as "a b&c" would otherwise break the URL.
			String url = "http://dict.youdao.com/speech?audio=" + URLEncoder.encode(right_word, "UTF-8");
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			apnSetting.setApn(client);

			HttpResponse response = client.execute(post);
			// An error answer holds no audio: it is not saved, so it never enters the cache.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("pronunciation download answered " + response.getStatusLine());
			}
			InputStream is = response.getEntity().getContent();
			
			OutputStream os = new FileOutputStream(getFileName(right_word));
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			byte[] buf = new byte[1024];
			int len = is.read(buf);
			while (len >= 0) {
				os.write(buf, 0, len);
				len = is.read(buf);
			}
			is.close();
			os.flush();
			os.close();

			lastWord = right_word;
		}
	}
	
	/**
	 * Same flow as downloadPronounceFile, except that the sentence string is used directly as the
	 * request URL.
	 */
	private void downloadSentenFile(String sentence) throws IOException {
		if (lastWord == null || !lastWord.equals(sentence)) {
			lastWord = null;
			handler.sendEmptyMessage(START_DOWNLOAD_MESSAGE);
			
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(sentence);
			apnSetting.setApn(client);

			HttpResponse response = client.execute(post);
			// An error answer holds no audio: it is not saved, so it never enters the cache.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("pronunciation download answered " + response.getStatusLine());
			}
			InputStream is = response.getEntity().getContent();
			
			OutputStream os = new FileOutputStream(getFileName(sentence));
			byte[] buf = new byte[1024];
			int len = is.read(buf);
			while (len >= 0) {
				os.write(buf, 0, len);
				len = is.read(buf);
			}
			is.close();
			os.flush();
			os.close();

			lastWord = sentence;
		}

	}
	
	/**
	 * With system volume adjustment on, the player runs at full level and loudness comes from the
	 * stream level set in setSystemVolume; otherwise the stored volume scales the player.
	 * prepare() blocks this worker thread until the file is loaded.
	 */
	private void speechWord(String word) throws IOException {
		if (player == null) {
			player = new MediaPlayer();
		}
		if(Config.needAdjustSystemVolume) {
			player.setVolume(1.0f, 1.0f);
		}
		else {
			player.setVolume(volume, volume);
		}
		player.setDataSource(getFileName(word));
		// The stream type must be set before prepare() to take effect.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		player.prepare();
		player.start();
	}
	
	
	/**
	 * The listener is told first. Any playback failure here is only logged, and no error message
	 * is sent.
	 */
	private void speechwordFromLocalFile(String filePath) {
		handler.sendEmptyMessage(START_PRONOUNCE_OFFLINE_DICT_MESSAGE);
		// cancel leaves player null, so a fresh one is always created below.
		cancel();
		
		if (player == null) {
			player = new MediaPlayer();
		}
		try {
			if(Config.needAdjustSystemVolume) {
				player.setVolume(1.0f, 1.0f);
			}
			else {
				player.setVolume(volume, volume);
			}
			player.setDataSource(filePath);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
	
	/**
	 * Uses the stored volume whatever the system volume setting, and prepare() blocks the worker
	 * until enough of the stream is buffered.
	 */
	private void speechWordViaUrl(String url)throws IllegalArgumentException, IllegalStateException, IOException{
		if(player==null){
			player = new MediaPlayer();
		} else {
			// The cached file failed on this player, which is left in its error state.
			player.reset();
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
 				isGettingSoundViaUrl = false;
				Log.d(TAG, "isGettingSoundViaUrl is set to false after apeech");
			}
		});
		player.setVolume(volume, volume);
		player.setDataSource(url);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.prepare();
		player.start();
	}
	
	/**
	 * Looper thread that handles requests one at a time in arrival order. Inside this class its
	 * handler field shadows the outer main-looper handler; the outer methods it calls still post
	 * to the outer one.
	 */
	private class WordPronouncerImplement extends Thread{
		private Handler handler;
		
		// Waits for run() to make the handler, as a call may come right after start().
		private synchronized Handler getHandler() {
			// The loop guards against spurious wakeups; an interrupt is ignored and waiting
			// continues.
			while (handler == null) {
				try {
					wait();
				} catch (InterruptedException ignored) {
				}
			}
			return handler;
		}
		
		public void pronounceWord(String word){
			Message message = new Message();
			message.obj = word;
			message.what = PRONOUNCE_MESSAGE;
			getHandler().sendMessage(message);
		}
		
		public void pronounceSentence(String id){
			Message message = new Message();
			message.obj = id;
			message.what = PRONOUNCE_SENTENSE;
			getHandler().sendMessage(message);
		}
		
		public void pronounceFile(String filePath) {
			Message message = new Message();
			message.obj = filePath;
			message.what = PRONOUNCE_FILE;
			getHandler().sendMessage(message);
		}
		
		@Override
		public void run() {
			// Must precede creating the Handler, which binds to this thread's looper.
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == PRONOUNCE_MESSAGE) {
						doPronounceWord(msg.obj.toString());
					} else if (msg.what == PRONOUNCE_SENTENSE) {
						doPronounceSentence(msg.obj.toString());
					} else if (msg.what == PRONOUNCE_FILE) {
						speechwordFromLocalFile(msg.obj.toString());
					} else {
						super.handleMessage(msg);
					}
				}
			};
			// Wakes callers blocked in getHandler; notifying needs the same monitor that
			// getHandler waits on.
			synchronized (this) {
				notifyAll();
			}
			// Handles messages here until quit() stops the looper.
			Looper.loop();
		}
		
		public void quit() {
			// Waits for the handler first if run() has not created it yet.
			getHandler().getLooper().quit();
		}
	}
	
	/**
	 * Callbacks arrive on the main thread through the outer handler.
	 */
	public interface WordPronouncerListener{
		public void onDownloadFileStart();
		public void onPronounceError(Exception ex);
		public void onPronounceOfflineDictFile();
	}
	
	/**
	 * Saves the current stream level, then sets volume scaled to the stream maximum. Example:
	 * volume 0.5 with a maximum of 15 gives (int) 7.5 = 7.
	 */
	private void setSystemVolume() {
		if(Config.needAdjustSystemVolume) {
			currentAudioVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int volumeToSet = (int) (volume * maxAudioVolume);

			Log.d(TAG, "current Volume saved: "+currentAudioVolume+" set to volume : " + volumeToSet + " current setting is: " + volume);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToSet, 0);
		}
	}
	
	public void resumeSystemVolume() {
		// -1 means no level has been saved yet, so nothing is restored.
		if(currentAudioVolume == -1 || ! Config.needAdjustSystemVolume) {
			return;
		}
		am.setStreamVolume(AudioManager.STREAM_MUSIC, currentAudioVolume, 0);
		Log.d(TAG, "resume volume at : "+ currentAudioVolume);
	}
}
