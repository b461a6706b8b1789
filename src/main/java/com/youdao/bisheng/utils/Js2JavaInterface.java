/*
 * Exposes Java operations to the reader page's JavaScript through WebView's JavascriptInterface
 * bridge: book metadata and downloaded sibling volumes, audio control and captions, wordbook
 * lookup and additions, statistics, a key-value store, device info, offline dictionary checks and
 * decryption of paid pages. Bridge calls arrive on a WebView worker thread rather than the UI
 * thread, so most UI and player work is forwarded as numbered messages to commonHandler and
 * mediaHandler. State is shared with ReaderActivity directly through its fields (player,
 * sentenceMap, sentenceList, nowMediaPath), and several calls return early once that activity is
 * finishing. Results go back as hand-built JSON strings or as script fired through
 * Java2JsInterface.
 */
package com.youdao.bisheng.utils;

import com.youdao.dict.common.utils.NetworkUtils;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.youdao.bisheng.activity.ReaderActivity;
import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.database.KeyValueSQLiteDataBase;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.view.ReaderWebView;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.MobileInfoUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.SetWordbookDialog;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.QueryServerManager;
import com.youdao.dict.queryserver.offline.DictOfflineDictProvider;
import com.youdao.dict.queryserver.offline.OfflineDict;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.wordbook.task.AddToWordBookTask;
import com.youdao.wordbook.task.AddToWordBookTaskListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js call java 接口
 * 
 */
public class Js2JavaInterface {
    /**
     * The hosting WebView; it is only told here that the page script has loaded.
     */
    private ReaderWebView readerWebView;
    /**
     * Receives message 6 from isFunctionDefined and runs the wordbook flow that addNote posts to
     * it.
     */
    private Handler commonHandler;
    /**
     * Receives playback messages: 0 from show, 1 from dismiss, 3 with a media path, 4 to play
     * (with or without a caption id) and 7 with a seek position.
     */
    private Handler mediaHandler;
    private Context context;
    private ReaderActivity activity;
    private Java2JsInterface java2JsInterface;
    /** 图书的id */
    private String bookId;
    /**
     * Base64 text that decrypt mixes with the user id to unlock pages; openBook also passes it on
     * to the next reader.
     */
    private String key;

    public Js2JavaInterface(ReaderWebView readerWebView, Handler commonHandler, Handler mediaHandler,
            Context context, String bookId, ReaderActivity activity,String key, Java2JsInterface java2JsInterfaces) {
        this.readerWebView = readerWebView;
        this.commonHandler = commonHandler;
        this.mediaHandler = mediaHandler;
        this.context = context;
        this.activity = activity;
        this.bookId = bookId;
        this.key=key;
        this.java2JsInterface = java2JsInterfaces;
    }

    /**
     * js 加载完成
     */
    @JavascriptInterface
    public void feedBackJsLoaded() {
        readerWebView.setIsLoaded(true);
    };

    /**
     * 获得当前的图书信息的json字符串
     * 
     * @return 当前的图书信息的json字符串 resultReason可能为 1：图书元信息不存在 2:没有找到图书id
     */
    @JavascriptInterface
    public String getBook() {
        BookItem book;
        // A null or empty id and an unknown book both return a failure JSON instead of throwing;
        // otherwise the stored library info object is serialized as is.
        if (bookId == null || bookId.length() == 0) {
            return "{\"resultCode\":\"fail\", \"resultReason\":\"没有找到图书id\"}";
        }
        book = DataProvider.getBook(bookId);
        if (book == null) {
            return "{\"resultCode\":\"fail\", \"resultReason\":\"图书元信息不存在\"}";
        }
        return book.getLibInfo().toString();
    }

    /**
     * 获得当前的图书Id
     * 
     * @return
     */
    @JavascriptInterface
    public String currentBookId() {
        return bookId;
    }

    /**
     * 获取下载完成的兄弟图书列表
     * 
     * @return
     */
    @JavascriptInterface
    public String getDownloadedBrotherBookList() {
        String ids;
        if (bookId == null || bookId.length() == 0) {
            return "{\"resultCode\":\"fail\", \"resultReason\":\"没有找到图书id\", \"ids\":[]}";
        }
        // The text before the first hyphen is used as the parent book id, e.g. "123-2" gives
        // "123"; an id without a hyphen is its own parent.
        String fatherBookId = bookId.split("-")[0];
        BookItem book = DataProvider.getBook(fatherBookId);
        if (book == null) {
            return "{\"resultCode\":\"fail\", \"resultReason\":\"图书元信息不存在\", \"ids\":[]}";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"resultCode\":\"succ\",\"ids\":[");
        if (book.getSeries() != null) {
            for (BookItem member : book.getSeries()) {
                if (member.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED) {
                    // A comma is added only when the last character is not the opening bracket, so
                    // downloaded members a and b yield {"resultCode":"succ","ids":["a","b"]}, and
                    // none yield an empty array.
                    sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("\"").append(member.getId())
                            .append("\"");
                }
            }
        }
        sb.append("]}");
        ids = sb.toString();
        return ids;
    }

    /**
     * 打开一本书
     * 
     * @param bookId
     */
    @JavascriptInterface
    public void openBook(String bookId) {
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("com.youdao.bisheng.string", bookId);
        intent.putExtra("com.youdao.bisheng.bookKey", key);
        // The current reader is finished first, then the calling bridge thread sleeps 1.2 s before
        // the new reader is started for the given id with the same book key.
        activity.finish();
        try {
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }

    /**
     * js调用，用于获取js接口内所有方法
     * 
     * @return
     */
    @JavascriptInterface
    public String getAllMethods() {
        Class<?> clazz = Js2JavaInterface.class;
        // getMethods returns every public method, including those inherited from Object, and an
        // overloaded name such as play appears once per overload.
        Method[] methods = clazz.getMethods();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Method method : methods) {
            // A length over 1 means a name already follows the opening bracket, so a comma is
            // needed.
            sb.append(sb.length() > 1 ? "," : "").append("\"").append(method.getName()).append("\"");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * js 告诉java，js中某个方法是否已定义
     */
    @JavascriptInterface
    public void isFunctionDefined(String json) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Boolean.valueOf is true only for "true" in any case, so a missing or malformed
            // existed value reads as false.
            boolean isFunctionDefined = Boolean.valueOf(jsonObject.optString("existed"));
            Message message = commonHandler.obtainMessage();
            message.what = 6;
            message.obj = isFunctionDefined;
            commonHandler.sendMessage(message);
        } catch (JSONException e) {
            YLog.e(this, "", e);
        }
    };

    /**
     * js调用java方法直接关闭当前界面
     */
    @JavascriptInterface
    public void onBackPressed() {
        YLog.d(this, "onback pressed");
        activity.finish();
    }

    /**
     * js显示播放控制条
     */
    @JavascriptInterface
    public void show() {
        if (!activity.isFinishing()) {
            mediaHandler.sendEmptyMessage(0);
        }
    }

    /**
     * js 隐藏播放控制条
     */
    @JavascriptInterface
    public void dismiss() {
        if (!activity.isFinishing()) {
            mediaHandler.sendEmptyMessage(1);
        }
    }

    /**
     * js播放某句
     */
    @JavascriptInterface
    public void play(String captionId) {
        if (activity.isFinishing()) {
            return;
        }
        YLog.d(this, ">>>>play sentence " + captionId);
        // The caption id travels as the message object under what 4; the no-argument play sends 4
        // with no object.
        Message message = mediaHandler.obtainMessage();
        message.what = 4;
        message.obj = captionId;
        mediaHandler.sendMessage(message);
    }

    /**
     * js切换播放
     */
    @JavascriptInterface
    public void play() {
        if (activity.isFinishing()) {
            return;
        }
        mediaHandler.sendEmptyMessage(4);
    }

    /**
     * js调用java网当前页面写入语音状态 "{ "path": "http://127.0.0.1:8080/mp3/14.mp3", "time": "1002", //
     * 当前播放时间 "endTime": "197000", // 总时长 "isPaused": “false” // 是否是播放状态 "resultcode": "succ" }
     */
    @JavascriptInterface
    public String getAudioState() {
        // The player is not ready yet.
        if (!activity.isMediaPlayerPrepared || activity.player == null) {
            return "{\"resultCode\":\"fail\", \"resultReason\":\"还没有准备好播放器\"}";
        }
        StringBuffer sb = new StringBuffer();
        // Times are in milliseconds, and every value, the boolean included, is written as a quoted
        // string, e.g. "time":"1002".
        int durationInMs = activity.player.getDuration();
        int currPositionInMs = activity.player.getCurrentPosition();
        boolean isPaused = !activity.player.isPlaying();
        sb.append("{\"path\":\"").append(activity.nowMediaPath).append("\",");
        sb.append("\"time\":\"").append(currPositionInMs).append("\",");
        sb.append("\"endTime\":\"").append(durationInMs).append("\",");
        sb.append("\"isPaused\":\"").append(isPaused).append("\",");
        sb.append("\"resultcode\":\"succ\"}");
        return sb.toString();
    }

    /**
     * 定位到特定时间播放
     * 
     * @param position
     */
    @JavascriptInterface
    public void playAudioAtTime(int position) {
        if (activity.isFinishing()) {
            return;
        }

        // The seek target is boxed into the message object, so the player is not touched from the
        // bridge thread.
        Message message = mediaHandler.obtainMessage();
        message.what = 7;
        message.obj = position;
        mediaHandler.sendMessage(message);

    }

    /**
     * js 设置当前页的音频路径
     */
    @JavascriptInterface
    public void setMediaPath(String mediaPath) {
        if (activity.isFinishing()) {
            return;
        }

        // The player is created before the empty-path check, so a page without audio still leaves
        // an initialized player.
        if (activity.player == null) {
            activity.initMediaPlayer();
        }
        if (StringUtils.isEmpty(mediaPath)) {
            // 音频不是每页都有的
            return;
        }
        Message message = mediaHandler.obtainMessage();
        message.what = 3;
        message.obj = mediaPath;
        mediaHandler.sendMessage(message);
    }

    /**
     * js 传递出 句子和播放时间的关系
     */
    @JavascriptInterface
    public synchronized void setCaption(String captionsJson) {
        if (activity.isFinishing()) {
            return;
        }
        // The collections are created lazily and then cleared, so each call replaces the previous
        // captions rather than adding to them; the method lock keeps two overlapping calls from
        // interleaving their clear and refill.
        if (activity.sentenceMap == null) {
            activity.sentenceMap = new HashMap<String, ReaderActivity.MediaSentence>();
        }
        if (activity.sentenceList == null) {
            activity.sentenceList = new ArrayList<ReaderActivity.MediaSentence>();
        }
        activity.sentenceMap.clear();
        activity.sentenceList.clear();
        try {
            // E.g. [{"id":"s1","time":"1000"}] yields one MediaSentence keyed by s1 in the map and
            // placed in the list; if parsing fails midway, the entries read before the failure
            // stay.
            JSONArray jsonArray = new JSONArray(captionsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ReaderActivity.MediaSentence sentence = new ReaderActivity.MediaSentence(jsonObject.optString("id"),
                        jsonObject.optString("time"));
                activity.sentenceMap.put(sentence.id, sentence);
                activity.sentenceList.add(sentence);
            }
        } catch (JSONException e) {
            YLog.e(this, "", e);
        }
    }

    /**
     * js调用java，停止播放声音
     */
    @JavascriptInterface
    public void pause() {
        // Unlike the other playback calls, this acts on the activity directly, with no finishing
        // check and no handler message.
        activity.pause();
    }

    private static final String Label_WORD = "word";
    private static final String Label_TRANSLATION = "translation";
    private static final String Label_PHONETIC = "phonetic";
    /**
     * Written by the wordbook callbacks on the handler thread and read by addNote after its latch
     * opens; countDown before await makes the write visible to the waiting thread.
     */
    boolean isAddSuccess = false;

    /**** 生词本相关方法 ************** BEGIN *******/
    @JavascriptInterface
    public String inNote(String key) {
        YLog.d(this, "in note " + key);
        // The boolean is returned as the text "true" or "false".
        return Boolean.toString(QueryServerManager.getNotesQueryServer().inNotes(key));
    }

    @JavascriptInterface
    public String addNote(String jsonStr) {
        YLog.d(this, "add note " + jsonStr);

        // The bridge thread blocks on this latch until one of the three callbacks below counts it
        // down, which lets addNote give JavaScript a synchronous answer.
        CountDownLatch countdownLatch = new CountDownLatch(1);
        try {
            JSONObject json = new JSONObject(jsonStr);
            String word = json.optString(Label_WORD);
            String translation = json.optString(Label_TRANSLATION);
            String phonetic = json.optString(Label_PHONETIC);
            isAddSuccess = false;
            // The task, its toasts and any dialog run on commonHandler's thread rather than on the
            // bridge thread.
            commonHandler.post(new Runnable() {
                @Override
                public void run() {
                    AddToWordBookTask addToWordBookTask = new AddToWordBookTask(new AddToWordBookTaskListener() {

                        @Override
                        public void onAddToWordbook(String lastTag) {
                            // Direct path: the task supplies a tag and the note is saved under it.
                            QueryServerManager.getNotesQueryServer().addNote(word, translation, phonetic, lastTag);
                            isAddSuccess = true;
                            SingleToast.show(context, context.getString(R.string.wordbook_add_success,
                                    WordbookHelper.getHumanReadableTagName(lastTag)));
                            countdownLatch.countDown();
                        }

                        @Override
                        public void onShowWordbookList() {
                            // Chooser path: the note is saved only if the user confirms a
                            // wordbook; the dialog is non-cancelable and the latch opens from
                            // addSuccess or addCancel.
                            SetWordbookDialog dialog = new SetWordbookDialog(context, null);
                            dialog.setCancelable(false);
                            dialog.setAddToWordbookListener(new SetWordbookDialog.AddToWordbookListener() {

                                @Override
                                public void addSuccess(String result, boolean isNew) {
                                    QueryServerManager.getNotesQueryServer().addNote(word, translation, phonetic,
                                            result);
                                    isAddSuccess = true;
                                    // The chosen tag is stored as the last used wordbook, and a
                                    // newly created one is also registered in WordbookDataStore.
                                    PreferenceUtil.putString("wordbook.last_tag", result);
                                    SingleToast.show(context, context.getResources().getText(
                                            R.string.add_to_group_success));

                                    if (isNew) {
                                        WordbookDataStore.getInstance().addNewWordbook(result);
                                    }
                                    countdownLatch.countDown();
                                }

                                @Override
                                public void addCancel() {
                                    isAddSuccess = false;
                                    countdownLatch.countDown();
                                }
                            });
                            dialog.show();
                        }
                    });
                    addToWordBookTask.addToWordbook();

                }

            });
            countdownLatch.await();
            return String.valueOf(isAddSuccess);
        } catch (Exception e) {

            // Any failure, such as malformed JSON or an interrupted wait, answers false.
            return String.valueOf(false);
        }
    }

    @JavascriptInterface
    public String deleteNote(String key) {
        YLog.d(this, "delete note " + key);
        // A toast confirms only a successful deletion; the result is returned as text either way.
        boolean result = QueryServerManager.getNotesQueryServer().deleteNote(key);
        if (result) {
            Toaster.toast(context, R.string.delete_from_note_success);
        }
        return String.valueOf(result);
    }

    /**
     * query word，no popup
     */
    @JavascriptInterface
    public String queryWord(String key) {
        YLog.d(this, "query word " + key);
        // Empty input and words with no local entry both return an empty string rather than JSON.
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        YDLocalDictEntity result = QueryServerManager.getLocalQueryServer().queryWord(key);
        return wordToJSON(result);
    }

    /**
     * Closes the quick-query popup that queryWordNative opens and returns null.
     */
    public String closeNativeQueryWord() {
        QuickQueryService.close(context);
        return null;
    }

    private String wordToJSON(YDLocalDictEntity word) {
        JSONObject json = new JSONObject();
        if (word == null || word.isEmpty()) {
            return "";
        }
        // Each translation is followed by a newline, and phonetics are joined as UK;US, so UK "a"
        // and US "b" give "a;b" while only UK gives "a;".
        try {
            json.put(Label_WORD, word.word);
            StringBuilder translations = new StringBuilder();
            for (String t : word.translations) {
                translations.append(t).append("\n");
            }
            json.put(Label_TRANSLATION, translations.toString());
            StringBuilder phonetics = new StringBuilder();
            if (word.phoneticUK != null && word.phoneticUK.length() > 0) {
                phonetics.append(word.phoneticUK).append(";");
            }
            if (word.phoneticUS != null && word.phoneticUS.length() > 0) {
                phonetics.append(word.phoneticUS);
            }
            json.put(Label_PHONETIC, phonetics.toString());
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * query word, popup native UI
     */
    @JavascriptInterface
    public String queryWordNative(String key, float xR, float yR) {
        YLog.d(this, "query word " + key);
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        // 转换到绝对像素单位， 下同
        float x = xR * Env.agent().screenWidth();
        float y = yR * Env.agent().screenHeight();
        // E.g. xR 0.5 on a 1080-pixel-wide screen gives x 540; the fraction is truncated to whole
        // pixels for the popup position.
        QuickQueryService.show(context, key, (int) x, (int) y, QuickQueryService.QuickQueryType.UNKNOWN_REQ_POPUP);
        return null;
    }

    /**** 生词本相关方法与接口 ************ END *******/

    /**** 电子书统计 */
    @JavascriptInterface
    public void serverLog(String bookId, String action, String extra) {
        // The bookId parameter shadows the field, so the page chooses which book the action is
        // logged against.
        StatisticAgent.addBookInnerAction(bookId, action, extra);
    }

    // extra info
    @JavascriptInterface
    public boolean storeIntoLocal(String key, String value) {
        // Delegates to the shared key-value SQLite singleton and returns its success flag.
        return KeyValueSQLiteDataBase.getInstance().store(key, value);
    }

    @JavascriptInterface
    public String getFromLocal(String key) {
        return KeyValueSQLiteDataBase.getInstance().getValue(key);
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        // Fields are concatenated as quoted strings in a fixed order; userName is the literal text
        // null when logged out, and any exception discards the partial text and returns {}.
        StringBuilder result = new StringBuilder();
        try {
            result.append("{");
            // network state
            String netState = NetworkUtils.getNetName(context);
            result.append("\"netstate\":").append("\"").append(netState).append("\",");
            result.append("\"imei\":").append("\"").append(Env.agent().imei()).append("\",");

            boolean isLoginUser = User.getInstance().isLogin();
            result.append("\"isLoginUser\":").append("\"").append(isLoginUser).append("\",");
            result.append("\"userName\":").append("\"");
            if (isLoginUser) {
                result.append(User.getInstance().getUsername());
            } else {
                result.append("null");
            }
            result.append("\",");
            result.append("\"userId\":").append("\"").append(User.getInstance().getUserid()).append("\",");
            result.append("\"model\":").append("\"").append(Env.agent().model()).append("\",");
            result.append("\"abtest\":").append("\"").append(Env.agent().abtest()).append("\",");
            result.append("\"keyfrom\":").append("\"").append(Env.agent().keyFrom()).append("\",");
            result.append("\"mid\":").append("\"").append(Env.agent().mid()).append("\",");
            result.append("\"network\":").append("\"").append(Env.agent().network()).append("\",");
            result.append("\"screen\":").append("\"").append(Env.agent().screen()).append("\",");
            result.append("\"vendor\":").append("\"").append(Env.agent().vendor()).append("\",");
            result.append("\"version\":").append("\"").append(Env.agent().version()).append("\",");
            result.append("\"ip\":").append("\"").append(MobileInfoUtils.getLocalIpAddress()).append("\"");
            result.append("}");
            return result.toString();
        } catch (Exception e) {
        }

        return "{}";

    }

    @JavascriptInterface
    /**
     * 检查词典是否被下载
     * 
     * @param dicId
     * @return
     */
    public boolean isDictDownloaded(String dicId) {
        Cursor cursor = null;

        try {
            // The row is looked up by id, and status, path and name are then read by column
            // positions 9, 7 and 2, so they follow the provider's column order.
            cursor = DictOfflineDictProvider.getInstance().query(OfflineDict.Dict.CONTENT_URI, null, "id=?",
                    new String[] { dicId }, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // status column
                int status = cursor.getInt(9);
                // Checks whether the dicts exist or not.
                if (status == 2) {
                    // Check the file existence.
                    String dictPath = cursor.getString(7);
                    File dictPathFile = new File(dictPath);
                    // A status-2 row whose file is missing counts as not downloaded and triggers
                    // asynchronous deletion of that dictionary.
                    if (!dictPathFile.exists()) {
                        // File not exist
                        String name = cursor.getString(2);
                        // Integer.parseInt throws on a non-numeric id, which the catch turns into
                        // false.
                        OfflineDictManager.getInstance().asyncDeleteOneDict(name, Integer.parseInt(dicId), null);
                        return false;
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            // Runs on every exit, including the early returns and exceptions, so the cursor is
            // always released.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @JavascriptInterface
    /**
     * 跳到下载词典的界面
     */
    public void jumpToDownloadDict() {
        // Opens the offline dictionary download list from this context.
        OfflineDictDownloadManageListActivity.startActivity(context);
    }

    /**
     * 在线解码阅读
     * 
     * @param filePathInOps
     * @param id
     */
    @JavascriptInterface
    public void loadEncryptJsData(String filePathInOps, String id, String excuteJsAfterSucc) {
        if (key == null || key.length() == 0) {
            java2JsInterface
                    .fireJsCommandDirectly("alert('找不到书的本书的证书，请确定您已经购买本书，如果已购买请联网后重新打开图书介绍页面，会自动下载密钥.');");
        }
        // The book directory, its ops folder and the requested page must all exist; each missing
        // step alerts the page and stops.
        String baseDir = FileUtils.getBookDir(id);
        if (baseDir == null) {
            java2JsInterface.fireJsCommandDirectly("alert('没有找到文件夹" + baseDir + "');");
            return;
        }

        File ops = new File(baseDir.concat("/ops/"));
        if (!ops.exists()) {
            java2JsInterface.fireJsCommandDirectly("alert('没有找到文件夹" + ops.getAbsoluteFile() + "');");
            return;
        }
        File page = new File(ops.getAbsolutePath() + "/" + filePathInOps);
        // Paths such as ../../x that resolve outside ops are rejected before the existence check.
        if (!isInsideDir(ops, page)) {
            java2JsInterface.fireJsCommandDirectly("alert('没有找到文件');");
            return;
        }

        if (!page.exists()) {
            java2JsInterface.fireJsCommandDirectly("alert('没有找到文件" + page.getAbsoluteFile() + "');");
            return;
        }
        // 解码
        User user = User.getInstance();
        if (!user.isLogin()) {
            java2JsInterface.fireJsCommandDirectly("alert('登录后才能阅读付费资料');");
        }
        // On success the decrypted text runs as script, followed by the caller's excuteJsAfterSucc
        // command after a semicolon.
        String content = decrypt(page, java2JsInterface, user);
        if (content == null) {
            java2JsInterface.fireJsCommandDirectly("alert('登录后才能阅读付费资料');");
        } else {
            java2JsInterface.fireJsCommandDirectly(content + ";" + excuteJsAfterSucc);
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve .. and links; appending the separator keeps a sibling such
            // as /b/ops2/a from matching the directory /b/ops.
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String decrypt(File file, Java2JsInterface java2, User user) {
        if (key == null || key.length() < 1) {
            java2JsInterface.fireJsCommandDirectly("alert('找不到书的本书的证书，如果已购买重新登录后才能阅读付费资料');");
        }

        try {
            byte[] filePage;
            // The whole page file is read into memory before decryption.
            filePage = FileUtils.readByte(file);

            // 解密
            byte[] bytes = Base64.decode(this.key, Base64.DEFAULT);
            // byte to int[]
            int[] temp = AESTool.toIntArray(bytes);
            // 获得当前登录用户id
            String uid = user.getUserid();

            // 将用户id重复扩展到至少16个字符
            while (uid.length() < 16) {
                // Doubling, not padding: uid "12345" becomes 10 and then 20 characters, so the
                // final length is the original times a power of two and at least 16.
                uid = uid.concat(uid);
            }
            // getBytes and the later new String both use the platform default charset.
            byte[] bytes1 = uid.getBytes();
            int[] temp1 = AESTool.init1(bytes1, bytes1.length);

            int[] temp2 = AESTool.init2(temp1, temp, temp.length);

            // This local key shadows the field; the field was already consumed through this.key
            // above.
            String key = AESTool.toString(temp2);
            byte[] keyByte = AESTool.toByte(key);

            byte[] Block = AESTool.decrypt(keyByte, filePage);

            String text = new String(Block);

            return text;
        } catch (IOException e) {
            e.printStackTrace();
            java2JsInterface.fireJsCommandDirectly("alert('读取文件失败,请确定您没有用别的工具打开过这个文件\');");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
