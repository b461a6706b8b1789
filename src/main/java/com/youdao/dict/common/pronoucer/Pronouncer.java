package com.youdao.dict.common.pronoucer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.config.Config;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Pronouncer {

    public final static int PRONOUNCE_MESSAGE = 1;
    public final static int TTS_VOICE = 0;
    public final static int UK_VOICE = 1;
    public final static int US_A_VOICE = 2;
    public final static int US_B_VOICE = 3;
    public static final int INVALID_VOICE = -100;

    private final static int START_DOWNLOAD_MESSAGE = 2;
    private final static int PRONOUNCE_ERROR_MESSAGE = 4;
    private final static int PRONOUNCE_SENTENSE = 5;
    private static final int PRONOUNCE_FILE = 6;
    private static final int START_PRONOUNCE_OFFLINE_DICT_MESSAGE = 7;

    public final static int PRONOUNCE_UK_MESSAGE = 8;

    public final static int PRONOUNCE_US_A_MESSAGE = 9;

    public final static int PRONOUNCE_US_B_MESSAGE = 10;

    private final static int PREPARE_PRONOUNCE_FILE = 11;

    private final static int PRONOUNCE_ASSET_FILE = 12;

    private static final String FILE_TOKEN = ".ydp.mp3";
    private static final String TEMP_FILE = "IamAtempFile";

    private static final String UK_MARK = ":uk";
    private static final String US_A_MARK = ":us_a";

    private static final String US_B_MARK = ":us_b";

    private static Pronouncer instance = null;

    private static HttpClientUtils.HttpApnSetting apnSetting;

    private AudioManager am;
    private int maxAudioVolume = 0;
    private int currentAudioVolume = -1;

    /**
     * Interface definition for a callback to be invoked to inform
     * pronouncer's status
     */
    public interface WordPronouncerListener {
        /**
         * Called when a pronounce file is going to download
         * 
         * @param type
         *            pronounce message type: PRONOUNCE_MESSAGE,
         *            PRONOUNCE_UK_MESSAGE, PRONOUNCE_US_A_MESSAGE or
         *            PRONOUNCE_US_B_MESSAGE;
         */
        void onDownloadFileStart(int type);

        /**
         * Called when error happened during sync and pronounce word progress
         * 
         * @param e
         *            exception raised, e.g. FileNotFoundException or IOException;
         */
        void onPronounceError(Exception e);

        /**
         * stringID is a string resource id that is shown as a Toast by the default listener.
         */
        void onPronounceOfflineDictFile(int stringID);
    }

    /** Told when a play starts, ends, or cannot be played. Called on the main thread. */
    public interface VoicePlayListener {
        void onPrepared();

        void onComplete();

        void onError();
    }

    /** Told when a play has run to its end. Called on the main thread. */
    public interface PronounceCompleteListener {
        void onCompletion();
    }

    public static interface OnSentenceReadyCallback {
        /**
         * sentence speech file is ready.
         * 
         * @param filePath
         *            target file path;
         * @param successful
         *            true if progress successful;
         */
        void onSentenceReady(String filePath, boolean successful);
    }

    /**
     * Get instance of the shared pronouncer
     * 
     * @return the shared pronouncer
     */
    public static Pronouncer getInstance() {
        // Created on first use with caching disabled, so the shared instance always downloads into
        // one temp file.
        if (instance == null) {
            instance = new Pronouncer(/* cacheEnable */false,
                    /* maxCacheSize */0,
                    /* cacheDirectory */DictSetting.PRONOUNCE_DEFAULT_DIR);
        }
        return instance;
    }

    public WordPronouncerListener getListener() {
        // Never returns null. It falls back to the Toast-based default listener.
        return (listener == null) ? defaultListener : listener;
    }

    public void setListener(WordPronouncerListener listener) {
        this.listener = listener;
    }

    /**
     * Set volume of speech
     * 
     * @param volume
     *            volume value
     */
    public void setVolume(float volume) {
        // Applies to the current player at once and, when configured, to the system music stream.
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
        setSystemVolume();
    }

    /**
     * Pronounce a word; a trailing "&type=N" selects the voice type
     * 
     * @param word
     *            words to be pronunced;
     */
    public void asyncPronounceWord(String word) {
        if (word != null) {
            String normalizeWord = word.toLowerCase();
            int index = normalizeWord.indexOf("&type=");
            int theVoice = -1;
            if (index != -1) {
                // Only the last character is read as the voice type, so "apple&type=2" gives 2. A
                // two-digit type would be read as its last digit, and a non-digit last character
                // throws NumberFormatException.
                theVoice = Integer.parseInt(normalizeWord.substring(normalizeWord.length() - 1));
                // Everything from "&type=" onward is dropped. The word is already lowercased, so
                // "Apple&type=1" becomes "apple".
                normalizeWord = normalizeWord.substring(/* beginIndex= */0,
                        /* endIndex= */index);
            }

            // If voice type is found, we query offline dict first
            if (theVoice == -1) {
                // With no voice type, pronounceWord falls to its default branch and uses TTS
                // without trying offline dicts.
                pronounceWord(normalizeWord, theVoice);
            } else {
                if (!queryLocalPronounceDict(normalizeWord, theVoice)) {
                    pronounceWord(normalizeWord, theVoice);
                }
            }
        }
    }

    public void asyncPronounceWordForPlayer(String word, String phoneticPron) {
        /**
         * Try the local offline voice dicts first, then fall back to the
         * remote pronunciation.
         */
        int UK_type = YDLocalDictEntity.getUKtype(phoneticPron);
        int US_type = YDLocalDictEntity.getUStype(phoneticPron);
        int TTS_type = YDLocalDictEntity.getTTStype(phoneticPron);
        // Each local dict is tried only when the phonetic data marks that region as available. A
        // local hit ends here. Otherwise the remote voice is chosen in the order UK, then US, then
        // TTS.
        if ((UK_type != UK_VOICE || !queryLocalPronounceDict(word, UK_VOICE))
                && (US_type != US_A_VOICE || !queryLocalPronounceDict(word, US_A_VOICE))) {
            if (UK_type != INVALID_VOICE) {
                pronounceWord(word, UK_type);
            } else if (US_type != INVALID_VOICE) {
                pronounceWord(word, US_type);
            } else {
                pronounceWord(word, TTS_type);
            }
        }
    }

    /**
     * Pronounce a sentence
     * 
     * @param id
     *            url of the sentense to be pronunced;
     */
    public void asyncPronounceSentence(String id) {
        implement.pronounceSentence(id);
    }

    /**
     * Pronounce word from file
     * 
     * @param filePath
     *            file to pronounce
     */
    public void asyncPronounceFile(String filePath) {
        implement.pronounceFile(filePath);
    }

    /**
     * Pronounce word from asset file
     * 
     * @param fd
     *            asset file to pronounce
     * @param listener
     *            called when playing is completed
     */
    public void asyncPronounceFile(AssetFileDescriptor fd, MediaPlayer.OnCompletionListener listener) {
        // The listener stays stored, so it also fires for later plays from a file path.
        onCompletionListener = listener;
        implement.pronounceFile(fd);
    }

    public void asyncPronounceFile(AssetFileDescriptor fd, PronounceCompleteListener listener) {
        onCompletionListener = null;
        pronounceCompleteListener = listener;
        implement.pronounceFile(fd);
    }

    public void setVoicePlayListener(VoicePlayListener listener) {
        voicePlayListener = listener;
    }

    public void setPronounceCompleteListener(PronounceCompleteListener listener) {
        pronounceCompleteListener = listener;
    }

    /** The kind of text the next play is for: "trans", "ch", "sents" or "glo". */
    public void setPronouceContentType(String type) {
        pronouceContentType = type;
    }

    /** Stops what is playing now; no listener is told. */
    public void stopPlayAudio() {
        isGettingSoundViaUrl = false;
        cancel();
    }

    /** Starts the system text-to-speech engine for the result page. */
    public void initTTS() {
        if (tts == null) {
            tts = new TextToSpeech(Env.context(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.SUCCESS) {
                        releaseTTS();
                    }
                }
            });
        }
    }

    public void releaseTTS() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    /** The player tells the listeners on the main thread when it has started and when it ends. */
    private void listenTo(MediaPlayer mediaPlayer, final MediaPlayer.OnCompletionListener then) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (then != null) {
                    then.onCompletion(mp);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (voicePlayListener != null) {
                            voicePlayListener.onComplete();
                        }
                        if (pronounceCompleteListener != null) {
                            pronounceCompleteListener.onCompletion();
                        }
                    }
                });
            }
        });
    }

    private void tellPrepared(final boolean ok) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (voicePlayListener != null) {
                    if (ok) {
                        voicePlayListener.onPrepared();
                    } else {
                        voicePlayListener.onError();
                    }
                }
            }
        });
    }

    /**
     * Get a sentence speech file completely.
     * 
     * @param id
     *            sentence url.
     * @param callback
     *            plays a role of a notifier.
     */
    public void asyncPrepareSentence(String id, OnSentenceReadyCallback callback) {
        implement.prepareSentence(id, callback);
    }

    /**
     * Initialize cache
     */
    public void initializeCache() {
        // Make cache directory if not exists
        try {
            // If mkdirs throws SecurityException, cacheWords is left unset.
            cacheDirectory.mkdirs();
        } catch (SecurityException e) {
            return;
        }
        // Cache enable
        if (needCache) {
            cacheWords = new LinkedList<String>();
            // Read cache directory to get files already cached
            if (cacheDirectory.exists()) {
                File[] files = cacheDirectory.listFiles();
                for (int i = 0; i < files.length; ++i) {
                    File temp = files[i];
                    String name = temp.getName();
                    if (temp.exists() && name.endsWith(FILE_TOKEN)) {
                        // Strips ".ydp.mp3" to recover the cache key. For example,
                        // "hello:uk.ydp.mp3" gives "hello:uk".
                        cacheWords.add(name.substring(0, name.length() - FILE_TOKEN.length()));
                    }
                }
            }
        }
    }

    public void resumeSystemVolume() {
        // -1 means setSystemVolume has never saved a level, so there is nothing to restore.
        if (currentAudioVolume != -1 && Config.needAdjustSystemVolume){
            am.setStreamVolume(AudioManager.STREAM_MUSIC, currentAudioVolume, 0);
        }
    }

    ////////////////////
    private boolean needCache;
    private int cacheMaxNumber;
    private File cacheDirectory;

    private WordPronouncerImplement implement;

    private LinkedList<String> cacheWords;

    private MediaPlayer player = null;

    private float volume;

    private Handler handler;

    private String TAG = "Pronouncer";

    private WordPronouncerListener listener;

    private String lastPronouceQuery;

    private String lastWord = null;

    private boolean isGettingSoundViaUrl;

    private MediaPlayer.OnCompletionListener onCompletionListener = null;

    private VoicePlayListener voicePlayListener;

    private PronounceCompleteListener pronounceCompleteListener;

    private String pronouceContentType;

    private TextToSpeech tts;

    WordPronouncerListener defaultListener = new WordPronouncerListener() {

        @Override
        public void onDownloadFileStart(int type) {
            int messageId = R.string.loading_speech;
            switch (type) {
                case PRONOUNCE_UK_MESSAGE:
                    messageId = R.string.loading_speech_UK;
                    break;
                case PRONOUNCE_US_A_MESSAGE:
                case PRONOUNCE_US_B_MESSAGE:
                    messageId = R.string.loading_speech_US;
                    break;
                default:
                    break;
            }
            try {
                if (showToast) {
                    // Toast failures are swallowed so that a download still proceeds.
                    Toast.makeText(DictApplication.getInstance(), messageId, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                /**
                 * Toast error was handled
                 */
            }
        }

        @Override
        public void onPronounceError(Exception e) {
            // FileNotFoundException is tested before IOException because it is a subclass of it.
            // Reversing the order would show the generic load-failed text. Other exception types
            // show nothing.
            if (e instanceof FileNotFoundException) {
                if (showToast) {
                    Toast.makeText(DictApplication.getInstance(),
                                   R.string.can_not_store_speech_file, Toast.LENGTH_SHORT).show();
                }
            } else if (e instanceof IOException) {
                if (showToast) {
                    Toast.makeText(DictApplication.getInstance(), R.string.load_speech_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPronounceOfflineDictFile(int stringID) {
            if (showToast) {
                Toast.makeText(DictApplication.getInstance(), stringID, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public Pronouncer(boolean cacheEnable, int maxCacheSize, String cacheDirectory) {
        needCache = cacheEnable;
        cacheMaxNumber = maxCacheSize;

        isGettingSoundViaUrl = false;

        // apnSetting is static, so each new instance replaces the one used by all instances.
        apnSetting = new HttpClientUtils.HttpApnSetting(Env.context());
        player = null;
        // The cache directory is relative to DictSetting.rootDir(). It must be set before
        // initializeCache runs.
        this.cacheDirectory = new File(DictSetting.rootDir() + cacheDirectory);
        volume = 1;

        initializeCache();

        implement = new WordPronouncerImplement();

        // Bound to the main looper so that listener callbacks, which show Toasts, run on the UI
        // thread even though the worker thread posts them.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Only download-start and error messages are delivered. Other message types are
                // ignored.
                if (listener == null) {
                    switch (message.what) {
                        case START_DOWNLOAD_MESSAGE:
                            defaultListener.onDownloadFileStart(message.arg1);
                            break;
                        case PRONOUNCE_ERROR_MESSAGE:
                            defaultListener.onPronounceError((Exception) message.obj);
                            break;
                    }
                } else {
                    switch (message.what) {
                        case START_DOWNLOAD_MESSAGE:
                            listener.onDownloadFileStart(message.arg1);
                            break;
                        case PRONOUNCE_ERROR_MESSAGE:
                            listener.onPronounceError((Exception) message.obj);
                            break;
                    }
                }
            }
        };

        am = (AudioManager)DictApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxAudioVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Pronounce single word
     * 
     * @param word
     *            word to be pronounced
     */
    private void pronounceWord(String word, int type) {

        // Any type other than UK, US_A or US_B, including -1 and INVALID_VOICE, is pronounced with
        // TTS. US_A and US_B share the same counter and "us" event.
        switch (type) {
            case UK_VOICE:
                implement.pronounceWordUK(word);
                DictStatistics.getInstance().increase(63);
                Stats.doEventStatistics("voice", "voice_query", "uk");
                break;
            case US_A_VOICE:
                implement.pronounceWordUS_A(word);
                DictStatistics.getInstance().increase(64);
                Stats.doEventStatistics("voice", "voice_query", "us");
                break;
            case US_B_VOICE:
                implement.pronounceWordUS_B(word);
                DictStatistics.getInstance().increase(64);
                Stats.doEventStatistics("voice", "voice_query", "us");
                break;
            case TTS_VOICE:
            default:
                DictStatistics.getInstance().increase(65);
                Stats.doEventStatistics("voice", "voice_query", "tts");
                implement.pronounceWord(word);
                break;
        }

    }

    /**
     * Get file to store pronounced word
     * 
     * @param word
     *            pronounced word
     * @return file path
     */
    private String getFileName(String word) {
        // With caching off, every word maps to "<dir>/IamAtempFile.ydp.mp3", and each download
        // overwrites the previous one. With caching on, "hello:uk" maps to
        // "<dir>/hello:uk.ydp.mp3".
        StringBuffer filePath = new StringBuffer();
        filePath.append(cacheDirectory.getAbsolutePath());
        filePath.append("/");
        if (!needCache) {
            filePath.append(TEMP_FILE);
        } else {
            filePath.append(word);
        }
        filePath.append(FILE_TOKEN);
        return filePath.toString();
    }

    /**
     * Test if a word is in cache
     * 
     * @param word
     *            word to be tested
     * @return the word is in cache or not
     */
    private boolean inCache(String word) {
        // Always false with caching off, so every request downloads unless lastWord matches.
        return needCache && cacheWords.contains(word);
    }

    /**
     * Update word pronunce data cache
     * 
     * @param word
     *            pronounced word
     */
    private void updateCache(String word) {
        // The list is kept most recent first. When a new word arrives and the list is full, the
        // tail word's file is deleted. For example, with a maximum of 3 and [c, b, a], adding d
        // deletes a's file and leaves [d, c, b]. If the delete throws SecurityException, the tail
        // entry stays and the list grows past the maximum.
        if (needCache) {
            int index = cacheWords.indexOf(word);
            // Remove word if it is in cache already, to put it at the head
            if (index >= 0) {
                cacheWords.remove(index);
            } else {
                // Remove data of the last visited word if max number of cache
                // is reached
                if (cacheWords.size() >= cacheMaxNumber) {
                    File discardFile = new File(getFileName(cacheWords.getLast()));
                    try {
                        discardFile.delete();
                        cacheWords.removeLast();
                    } catch (SecurityException e) {
                    }
                }
            }
            // Add new word into cache
            cacheWords.add(/* index= */0, word);
        }
    }

    private String getVoiceUrl(String word) {
        String url;
        // The region mark picks the base URL and is stripped off. For example, "apple:uk" becomes
        // SOUND_UK + "apple". Unmarked words use the TTS URL.
        if (word.endsWith(UK_MARK)) {
            url = DictSetting.SOUND_UK
                    + word.substring(/* beginIndex = */0, word.length() - UK_MARK.length());
        } else if (word.endsWith(US_A_MARK)) {
            url = DictSetting.SOUND_US_A
                    + word.substring(/* beginIndex = */0, word.length() - US_A_MARK.length());
        } else if (word.endsWith(US_B_MARK)) {
            url = DictSetting.SOUND_US_B
                    + word.substring(/* beginIndex = */0, word.length() - US_B_MARK.length());
        } else {
            url = DictSetting.SPEACH_URL + word;
        }
        url = url + Env.agent().getCommonInfo();
        return url;
    }

    /**
     * Pronounce single word from a working thread
     * 
     * @param word
     *            word to be pronounced
     */
    private void doPronounceWord(String word, int what) {
        long startTime = System.currentTimeMillis();
        try {
            // While a URL stream for this same query is still playing, repeated requests are
            // ignored. The flag is cleared when streaming completes or fails.
            if (!isGettingSoundViaUrl || !isTheSameQuery(word)) {
                lastPronouceQuery = word;
                // Clear playing state
                cancel();
                // Test cache
                if (!inCache(word)) {
                    // The cache is updated even right after a download, which moves the word to
                    // the head.
                    downloadPronounceFile(word, what);
                }
                updateCache(word);
                speechWord(word);
                Stats.doTimingStatistics("webvoice_query", System.currentTimeMillis() - startTime,
                        word, "success", null);
            }

        } catch (Exception e) {
            // Any failure in downloading or playing the file falls back to streaming straight from
            // the URL. The flag is set first so that repeats of the same query are suppressed
            // during the stream.
            try {
                isGettingSoundViaUrl = true;
                String url = getVoiceUrl(word);
                speechWordViaUrl(url);
                Stats.doTimingStatistics("webvoice_query", System.currentTimeMillis() - startTime,
                        word, "via url", null);
            } catch (Exception ee) {
                // Network issues, we may response differently.
                isGettingSoundViaUrl = false;
                Message errorMessage = new Message();
                errorMessage.what = PRONOUNCE_ERROR_MESSAGE;
                errorMessage.obj = ee;
                handler.sendMessage(errorMessage);
                tellPrepared(false);
                Stats.doTimingStatistics("webvoice_query", System.currentTimeMillis() - startTime,
                        word, "error", ee.getLocalizedMessage());
            }

        }
    }

    /**
     * Pronounce single sentence from a working thread
     * 
     * @param word
     *            sentence url to be pronounced
     */
    private void doPronounceSentence(String word) {
        try {
            if (!isGettingSoundViaUrl || !isTheSameQuery(word)) {
                lastPronouceQuery = word;
                // Clear playing state
                cancel();
                // Test cache
                if (!inCache(word)) {
                    downloadSentenFile(word, /* sendHintMsg = */true);
                }
                updateCache(word);
                speechWord(word);
            }
        } catch (Exception e) {
            try {
                isGettingSoundViaUrl = true;
                // The sentence URL is streamed as given, without the common info.
                speechWordViaUrl(word);
            } catch (Exception ee) {
                isGettingSoundViaUrl = false;
                Message errorMessage = new Message();
                errorMessage.what = PRONOUNCE_ERROR_MESSAGE;
                // The error sent is the original failure, not the streaming one.
                errorMessage.obj = e;
                handler.sendMessage(errorMessage);
                tellPrepared(false);
            }
        }
    }

    private void doPrepareSentente(String word, OnSentenceReadyCallback callback) {
        try {
            // Unlike the pronounce paths, preparing is not gated by an ongoing URL stream. It
            // always stops the current playback.
            lastPronouceQuery = word;
            // Clear playing state
            cancel();
            // Test cache
            if (!inCache(word)) {
                try {
                    downloadSentenFile(word, false);
                } catch (Exception e) {
                    // Retried with spaces encoded as %20, while the cache entry still uses the
                    // unencoded word.
                    downloadSentenFile(word.replaceAll(" ", "%20"), false);
                }
            }
            updateCache(word);
            if (callback != null) {
                // Without caching this is the shared temp file, so a later download overwrites it.
                callback.onSentenceReady(getFileName(word), true);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onSentenceReady(null, false);
            }
        }
    }

    private boolean isTheSameQuery(String word) {
        // A null word counts as the same query.
        return (word == null) ? true : word.equals(lastPronouceQuery);
    }

    /**
     * Clear playing state
     */
    public void cancel() {
        // The player is released and dropped, so the next play builds a fresh MediaPlayer.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Posts to the url and saves the answer as the word's file. The streams are closed and the
     * client shut down whether or not the download succeeds.
     */
    private void postToFile(String url, String word) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        apnSetting.setApn(httpClient);
        InputStream fstream = null;
        OutputStream foutStream = null;
        try {
            HttpResponse response = httpClient.execute(post);
            fstream = response.getEntity().getContent();
            foutStream = new FileOutputStream(getFileName(word));
            int size;
            // Copies in 1 KB chunks until read returns -1.
            byte[] read = new byte[1024];
            size = fstream.read(read);
            while (size >= 0) {
                foutStream.write(read, /* offset= */0, size);
                size = fstream.read(read);
            }
            fstream.close();
            foutStream.flush();
            foutStream.close();
        } finally {
            IOUtils.closeQuietly(fstream);
            IOUtils.closeQuietly(foutStream);
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Download speaker file via http post and save the file
     * 
     * @param word
     *            word to be pronounced
     * @param what
     *            what to send out
     * @throws IOException
     *             disk or network error occurs
     */
    private void downloadPronounceFile(String word, int what) throws IOException {
        // If we are downloading the same file, we do not open up another
        // actual HTTP request and other's FD.
        if (lastWord == null || !lastWord.equals(word)) {
            lastWord = null;
            Message mgg = handler.obtainMessage();
            mgg.what = START_DOWNLOAD_MESSAGE;
            // arg1 carries the pronounce message type, which lets the listener choose the UK or US
            // loading text.
            mgg.arg1 = what;
            handler.sendMessage(mgg);
            postToFile(getVoiceUrl(word), word);
            lastWord = word;
        }
    }

    /**
     * Download sentence speaker file via http post and save the file
     * 
     * @param word
     *            url of the sentence to be pronounced
     * @param sendHintMsg
     *            whether to notify that downloading starts
     * @throws IOException
     *             disk or network error occurs
     */
    private void downloadSentenFile(String word, boolean sendHintMsg) throws IOException {
        if (lastWord == null || !lastWord.equals(word)) {
            lastWord = null;
            if (sendHintMsg) {
                // An empty message leaves arg1 at 0, so the default listener shows the generic
                // loading text.
                handler.sendEmptyMessage(START_DOWNLOAD_MESSAGE);
            }
            // The sentence id is already a full URL. Only the common info is appended.
            postToFile(word + Env.agent().getCommonInfo(), word);
            lastWord = word;
        }
    }

    /**
     * Start playing speaker file
     * 
     * @param word
     *            word to be pronounced
     * @throws IOException
     *             disk error occurs
     * @throws IllegalStateException
     *             player error occurs
     * @throws IllegalArgumentException
     *             source error occurs
     */
    private void speechWord(String word) throws IOException {
        // Reuses an existing player. The callers cancel first, so normally this is a new one.
        if (player == null) {
            player = new MediaPlayer();
        }

        // When the system stream volume is adjusted, the player runs at full level and loudness
        // comes from the stream. Otherwise the player itself is scaled.
        if (Config.needAdjustSystemVolume) {
            player.setVolume(1, 1);
        } else {
            player.setVolume(volume, volume);
        }

        player.setDataSource(getFileName(word));
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        listenTo(player, null);
        player.prepare();
        player.start();
        tellPrepared(true);
    }

    private void speechwordFromLocalFile(Object fileName) {
        cancel();
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            if (Config.needAdjustSystemVolume) {
                player.setVolume(1, 1);
            } else {
                player.setVolume(volume, volume);
            }
            if (fileName instanceof String) {
                player.setDataSource((String)fileName);
            } else {
                AssetFileDescriptor aFD = (AssetFileDescriptor)fileName;
                player.setDataSource(aFD.getFileDescriptor(), aFD.getStartOffset(), aFD.getLength());
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.start();
            // The completion listener is whatever asyncPronounceFile last stored, and it applies
            // to path plays as well. An error here reaches only the voice play listener.
            listenTo(player, onCompletionListener);
            tellPrepared(true);
        } catch (Exception e) {
            tellPrepared(false);
        }
    }

    /**
     * Play web sound via url directly
     * 
     * @param url
     *            url of the sound to be played;
     * @throws IllegalArgumentException
     *             IllegalArgumentException caught
     * @throws IllegalStateException
     *             IllegalStateException caught
     * @throws IOException
     *             IOException caught
     */
    private void speechWordViaUrl(String url) throws IllegalArgumentException,
            IllegalStateException, IOException {
        cancel();
        if (player == null) {
            player = new MediaPlayer();
        }

        // Clears the flag when the stream ends, so the same query can be played again.
        listenTo(player, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                isGettingSoundViaUrl = false;
            }
        });
        // Streaming always uses the player volume, whatever Config.needAdjustSystemVolume says.
        player.setVolume(volume, volume);
        player.setDataSource(url);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.prepare();
        player.start();
        tellPrepared(true);
    }

    /**
     * Set volume of system according to the speech volume
     */
    private void setSystemVolume() {
        if (Config.needAdjustSystemVolume) {
            // The current level is saved before it is overwritten, for resumeSystemVolume. A
            // second call saves the already adjusted level.
            currentAudioVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Truncates toward zero. For example, volume 0.5 with a maximum of 15 gives 7.
            int aimVolume = (int)(volume * maxAudioVolume);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, aimVolume, 0);
        }
    }

    /**
     * Query local big dictionary with offline voice packages;
     * 
     * @param word
     *            query word;
     * @param voiceType
     *            voice type;
     * @return true if the word is pronounced from an offline dict
     */
    private boolean queryLocalPronounceDict(String word, int voiceType) {
        // US_B and any other type use the general voice dict.
        int dictType;
        switch (voiceType) {
            case UK_VOICE:
                dictType = OfflineDictManager.getInstance().getUKVoiceDict();
                break;
            case US_A_VOICE:
                dictType = OfflineDictManager.getInstance().getUSVoiceDict();
                break;
            default:
                dictType = OfflineDictManager.getInstance().getVoiceDict();
                break;
        }
        boolean pronounceFromOfflineDict = false;

        // User has offline voice package
        if (dictType != -1) {
            // Query the dict immediately
            pronounceFromOfflineDict = OfflineDictManager.getInstance().findWord(word, dictType);
        }
        boolean returnFlag;
        if (!pronounceFromOfflineDict) {
            returnFlag = false;
        } else {
            // findWord answers synchronously, but playback is queued, so true means "queued", not
            // "played". If the queued query fails, the handler falls back to the remote voice.
            OfflinePronounceEventHandler offlineDictHandler = new OfflinePronounceEventHandler();
            offlineDictHandler.voiceType = voiceType;
            offlineDictHandler.word = word;
            OfflineDictManager.getInstance().asyncQuerywordInVoiceDict(word, dictType,
                    offlineDictHandler);
            returnFlag = true;
        }
        return returnFlag;
    }

    /**
     * This class is designed to implement <code>Pronouncer</code> like
     * interface. The <code>Pronouncer</code> will be built upon the operations
     * defined here.
     * 
     */
    private class WordPronouncerImplement {
        /**
         * One worker thread runs all downloads and playback in the order requested.
         */
        private Handler handler;

        /**
         * Create the worker thread used for pronouncing and downloading.
         */
        public WordPronouncerImplement() {
            HandlerThread handlerThread = new HandlerThread("PronouncerWorkerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == PRONOUNCE_MESSAGE) {
                        // The message type is passed on as arg1 of the download-start message, so
                        // the listener can show region-specific text.
                        doPronounceWord(message.obj.toString(), message.what);
                    } else if (message.what == PRONOUNCE_SENTENSE) {
                        doPronounceSentence(message.obj.toString());
                    } else if (message.what == PRONOUNCE_FILE) {
                        speechwordFromLocalFile(message.obj.toString());
                    } else if (message.what == PRONOUNCE_ASSET_FILE) {
                        speechwordFromLocalFile(message.obj);
                    } else if (message.what == PRONOUNCE_UK_MESSAGE) {
                        // The region mark keeps each region's URL and cache file name apart. For
                        // example, "apple" becomes "apple:uk".
                        doPronounceWord(message.obj.toString() + UK_MARK, message.what);
                    } else if (message.what == PRONOUNCE_US_A_MESSAGE) {
                        doPronounceWord(message.obj.toString() + US_A_MARK, message.what);
                    } else if (message.what == PRONOUNCE_US_B_MESSAGE) {
                        doPronounceWord(message.obj.toString() + US_B_MARK, message.what);
                    } else if (message.what == PREPARE_PRONOUNCE_FILE) {
                        // Built by prepareSentence as [word, callback].
                        Object[] objects = (Object[]) message.obj;
                        String word = objects[0].toString();
                        OnSentenceReadyCallback callback = (OnSentenceReadyCallback) objects[1];
                        doPrepareSentente(word, callback);
                    } else {
                        super.handleMessage(message);
                    }
                }
            };
        }

        public void pronounceWord(String word) {
            Message msg = new Message();
            msg.obj = word;
            msg.what = PRONOUNCE_MESSAGE;
            handler.sendMessage(msg);
        }

        public void pronounceWordUK(String word) {
            Message msg = new Message();
            msg.obj = word;
            msg.what = PRONOUNCE_UK_MESSAGE;
            handler.sendMessage(msg);
        }

        public void pronounceWordUS_A(String word) {
            Message msg = new Message();
            msg.obj = word;
            msg.what = PRONOUNCE_US_A_MESSAGE;
            handler.sendMessage(msg);
        }

        public void pronounceWordUS_B(String word) {
            Message msg = new Message();
            msg.obj = word;
            msg.what = PRONOUNCE_US_B_MESSAGE;
            handler.sendMessage(msg);
        }

        public void pronounceSentence(String word) {
            Message msg = new Message();
            msg.obj = word;
            msg.what = PRONOUNCE_SENTENSE;
            handler.sendMessage(msg);
        }

        public void pronounceFile(String filePath) {
            Message msg = new Message();
            msg.obj = filePath;
            msg.what = PRONOUNCE_FILE;
            handler.sendMessage(msg);
        }

        public void pronounceFile(AssetFileDescriptor fd) {
            Message msg = new Message();
            msg.obj = fd;
            msg.what = PRONOUNCE_ASSET_FILE;
            handler.sendMessage(msg);
        }

        public void prepareSentence(String word, OnSentenceReadyCallback callback) {
            Message msg = new Message();
            Object[] objs = new Object[] {
                    word,
                    callback };
            msg.obj = objs;
            msg.what = PREPARE_PRONOUNCE_FILE;
            handler.sendMessage(msg);
        }
    }

    /**
     * This class is aimed to implement the interfaces defined in
     * BigDictEventHandler;
     * 
     */
    private class OfflinePronounceEventHandler implements OfflineDictManager.BigDictEventHandler {
        public String word;
        public int voiceType;

        @Override
        public void beforeQuery(int operationType) {
        }

        @Override
        public void beforeLoadDict(int operationType) {
        }

        @Override
        public void endQuery(int operationType) {
        }

        @Override
        public void endLoadDict(int operationType, String dictName) {
        }

        @Override
        public void endDeleteDict(int operationType, String dictName) {
        }

        @Override
        public void getQueryResult(String msg, int operationType) {
            if (msg == "pronounce_success") {
                // Query succeed, then
                int stringID;
                // Only UK and US_A produce a success notice. Other voice types succeed silently.
                switch (voiceType) {
                    case UK_VOICE:
                        stringID = R.string.loading_local_speech_uk;
                        getListener().onPronounceOfflineDictFile(stringID);
                        break;
                    case US_A_VOICE:
                        stringID = R.string.loading_local_speech_us;
                        getListener().onPronounceOfflineDictFile(stringID);
                        break;
                }
            } else if (msg == "pronounce_failed") {
                // On failure the remote voice is used. This path also counts the voice statistics.
                pronounceWord(word, voiceType);
            }
        }
    }

    /**
     * Off by default, so the default listener stays silent until setShowToast(true) is called.
     */
    private boolean showToast = false;

    public void setShowToast(boolean bool) {
        showToast = bool;
    }
}
