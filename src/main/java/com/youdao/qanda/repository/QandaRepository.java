/*
 * Picks, for each request, whether Q&A data comes from the network service or from the on-device
 * source, and keeps a size-limited RAM and disk cache of results stored as Gson JSON strings. The
 * first page of three paged reads, and every single-answer read, share one rule. Offline uses the
 * local source. A no-cache option uses the remote source. Otherwise the local source is used only
 * while the entry is both fresh and present in the cache, where freshness comes from a timestamp
 * in shared preferences under the same key. Every other call is forwarded unchanged to the remote
 * source.
 */
package com.youdao.qanda.repository;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.youdao.qanda.Config;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.common.StringCacheSerializer;
import com.youdao.qanda.entity.AnswerReplyResult;
import com.youdao.qanda.entity.AnswerResult;
import com.youdao.qanda.entity.AskListResult;
import com.youdao.qanda.entity.AskQuestionInfoResult;
import com.youdao.qanda.entity.CanAskResult;
import com.youdao.qanda.entity.InviteUserResult;
import com.youdao.qanda.entity.MoreInviteeResult;
import com.youdao.qanda.entity.MyAnswerResult;
import com.youdao.qanda.entity.NoticeResult;
import com.youdao.qanda.entity.QuestionConcernedResult;
import com.youdao.qanda.entity.QuestionListResult;
import com.youdao.qanda.entity.QuestionResult;
import com.youdao.qanda.entity.RecommTagsResult;
import com.youdao.qanda.entity.RecommendAnswerResult;
import com.youdao.qanda.entity.SearchResult;
import com.youdao.qanda.entity.SubResult;
import com.youdao.qanda.repository.datasource.QandaDataSource;
import com.youdao.qanda.repository.datasource.local.LocalQandaDataSource;
import com.youdao.qanda.repository.datasource.remote.QandaDataService;
import com.youdao.qanda.utils.NetworkHelper;
import com.youdao.qanda.utils.PrefUtils;

import retrofit2.http.Field;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 数据来源管理类
 */
public class QandaRepository {
    /**
     * Disk limit for the cache: 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    protected static final int DISK_MAX_SIZE = 20 * 1024 * 1024;
    /**
     * RAM limit for the cache: 1024 * 1024 = 1,048,576 bytes.
     */
    protected static final int RAM_MAX_SIZE = 1024 * 1024;
    /**
     * Shared instance returned by getInstance; it stays null until the first call.
     */
    private static QandaRepository INSTANCE = null;
    private QandaDataSource mRemote;
    private QandaDataSource mLocal;
    /**
     * Values are JSON text produced by putCache, so one cache can hold any result type.
     */
    private DualCache<String> mCache;
    private Gson mGson;

    /**
     * Creates the repository lazily on the first call and returns that same object on later calls.
     */
    public static QandaRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new QandaRepository();
        }
        return INSTANCE;
    }

    /**
     * Needs Qanda's application context to exist already, because the disk layer of the cache is
     * built with it.
     */
    public QandaRepository() {
        mRemote = new QandaDataService();
        mLocal = new LocalQandaDataSource();
        mGson = new Gson();
        CacheSerializer<String> stringSerializer = new StringCacheSerializer();
        // The cache will not be more than 1 Mb in RAM and 20Mb in disk
        mCache = new Builder<String>("quanda_cache", 1)
                .enableLog()
                .useSerializerInRam(RAM_MAX_SIZE, stringSerializer)
                .useSerializerInDisk(DISK_MAX_SIZE, true, stringSerializer, Qanda.getInstance().getApplicationContext())
                .build();
    }

    /**
     * Clears the cached entries but not the preference timestamps. Afterwards contains(key) is
     * false, so the freshness checks below fall through to the remote source.
     */
    public void resetCache() {
        mCache.invalidate();
    }

    /**
     * Serializes obj to JSON and stores it under key. A null obj is ignored, and any serialization
     * or storage error is printed and swallowed, so callers are never told that a write failed.
     */
    public <T> void putCache(String key, T obj) {
        if (obj != null) {
            try {
                String jsonInstance = mGson.toJson(obj);
                mCache.put(key, jsonInstance);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the JSON for key and parses it into the runtime class of obj, so obj only supplies
     * the target type; for example, passing a new QuestionResult yields a QuestionResult. Returns
     * null on a miss, on an empty string, or when parsing fails.
     */
    public <T> T getCache(String key, T obj) {
        String jsonString = mCache.get(key);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return (T) mGson.fromJson(jsonString, obj.getClass());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The id, offset and len values pass positionally to the chosen source. The Retrofit
     * annotations on these parameters have no effect on a direct call to this class.
     */
    public Observable<QuestionResult> getQuestionAndAnswersData(CacheControlOption option,
                                                                @Query("id") String id,
                                                                @Query("offset") int offset,
                                                                @Query("len") int len) {
        Observable<QuestionResult> observable = null;
        // Only the first page can come from the local source; later pages skip every cache check.
        if (offset == 0) {
            // When no network is active, the local source is used whatever the option says.
            if (!NetworkHelper.isNetworkActive(Qanda.getInstance().getApplicationContext())) {
                observable = mLocal.getQuestionAndAnswersData(id, offset, len);
            } else {
                if (option.noCache()) {
                    observable = mRemote.getQuestionAndAnswersData(id, offset, len);
                } else {
                    // The same key names both the cache entry and its save-time preference, so the
                    // two must be written together for the local path to be taken.
                    String key = Config.getQuestionAnswerKey(id, offset, len);
                    // A missing timestamp reads as 0, which makes the interval the full current
                    // epoch time, so the remote source is chosen unless maxAge is enormous.
                    long lastTime = PrefUtils.pref().getLong(key, 0);
                    long interval = System.currentTimeMillis() - lastTime;
                    // For example, with maxAgeSeconds 60 and a save 30 s ago, 30000 < 60000, so a
                    // cached entry is served locally; at 90 s the remote source is used. The 1000L
                    // keeps the product in long arithmetic.
                    if (interval < option.maxAgeSeconds() * 1000L
                            && mCache.contains(key)) {
                        observable = mLocal.getQuestionAndAnswersData(id, offset, len);
                    } else {
                        observable = mRemote.getQuestionAndAnswersData(id, offset, len);
                    }
                }
            }
        } else {
            observable = mRemote.getQuestionAndAnswersData(id, offset, len);
        }
        return observable;
    }

    public Observable<SubResult> followSomeBody(@Field("users") String users) {
        return mRemote.followSomeBody(users);
    }

    public Observable<SubResult> unfollowSomeBody(@Field("users") String users) {
        return mRemote.unfollowSomeBody(users);
    }

    public Observable<AnswerReplyResult> getAnswerReplyList(
            @Query("rootAns") String rootAns,
            @Query("offset") int offset,
            @Query("len") int len
    ) {
        return mRemote.getAnswerReplyList(rootAns, offset, len);
    }

    /**
     * Uses the same first-page, offline, no-cache and freshness rule as the question-and-answers
     * read, keyed by Config.getRecommendKey.
     */
    public Observable<RecommendAnswerResult> getRecommendAnswers(CacheControlOption option,
                                                                 @Query("offset") int offset,
                                                                 @Query("len") int len) {
        Observable<RecommendAnswerResult> observable = null;
        if (offset == 0) {
            if (!NetworkHelper.isNetworkActive(Qanda.getInstance().getApplicationContext())) {
                observable = mLocal.getRecommendAnswers(offset, len);
            } else {
                if (option.noCache()) {
                    observable = mRemote.getRecommendAnswers(offset, len);
                } else {
                    String key = Config.getRecommendKey(offset, len);
                    long lastTime = PrefUtils.pref().getLong(key, 0);
                    long interval = System.currentTimeMillis() - lastTime;
                    if (interval < option.maxAgeSeconds() * 1000L
                            && mCache.contains(key)) {
                        observable = mLocal.getRecommendAnswers(offset, len);
                    } else {
                        observable = mRemote.getRecommendAnswers(offset, len);
                    }
                }
            }
        } else {
            observable = mRemote.getRecommendAnswers(offset, len);
        }
        return observable;
    }

    /**
     * Pages by endTimestamp rather than offset and always reads from the remote source.
     */
    public Observable<MyAnswerResult> getMyAnswers(String userId, @Query("endTimestamp") long endTimestamp,
                                                   @Query("len") int len) {
        return mRemote.getMyAnswers(userId, endTimestamp, len);
    }

    /**
     * Uses the same selection rule as the other paged reads, keyed by Config.getQuestionKey.
     */
    public Observable<QuestionListResult> getQuestions(CacheControlOption option,
                                                       @Query("offset") int offset,
                                                       @Query("len") int len) {
        Observable<QuestionListResult> observable = null;
        if (offset == 0) {
            if (!NetworkHelper.isNetworkActive(Qanda.getInstance().getApplicationContext())) {
                observable = mLocal.getQuestions(offset, len);
            } else {
                if (option.noCache()) {
                    observable = mRemote.getQuestions(offset, len);
                } else {
                    String key = Config.getQuestionKey(offset, len);
                    long lastTime = PrefUtils.pref().getLong(key, 0);
                    long interval = System.currentTimeMillis() - lastTime;
                    if (interval < option.maxAgeSeconds() * 1000L
                            && mCache.contains(key)) {
                        observable = mLocal.getQuestions(offset, len);
                    } else {
                        observable = mRemote.getQuestions(offset, len);
                    }
                }
            }
        }  else {
            observable = mRemote.getQuestions(offset, len);
        }
        return observable;
    }

    /**
     * The option is not consulted; every call goes to the remote source.
     */
    public Observable<AskListResult> getMyAsk(CacheControlOption option,
                                              @Query("userId") String userId,
                                              @Query("endTimestamp") long endTimestamp,
                                              @Query("len") int len) {
        return mRemote.getMyAsk(userId, endTimestamp, len);
    }

    /**
     * This read has no paging, so the offline, no-cache and freshness rule applies to every call,
     * keyed by Config.getAnswerKey(id).
     */
    public Observable<AnswerResult> getAnswer(CacheControlOption option, @Query("id") String id) {
        Observable<AnswerResult> observable = null;
        if (!NetworkHelper.isNetworkActive(Qanda.getInstance().getApplicationContext())) {
            observable = mLocal.getAnswer(id);
        } else {
            if (option.noCache()) {
                observable = mRemote.getAnswer(id);
            } else {
                String key = Config.getAnswerKey(id);
                long lastTime = PrefUtils.pref().getLong(key, 0);
                long interval = System.currentTimeMillis() - lastTime;
                if (interval < option.maxAgeSeconds() * 1000L
                        && mCache.contains(key)) {
                    observable = mLocal.getAnswer(id);
                } else {
                    observable = mRemote.getAnswer(id);
                }
            }
        }
        return observable;
    }

    public Observable<SubResult> subObject(@Query("id") String id) {
        return mRemote.subObject(id);
    }

    public Observable<SubResult> unsubObject(@Query("id") String id) {
        return mRemote.unsubObject(id);
    }

    public Observable<SubResult> likeIt(@Query("id") String id) {
        return mRemote.likeIt(id);
    }

    public Observable<SubResult> unlikeIt(@Query("id") String id) {
        return mRemote.unlikeIt(id);
    }

    /**
     * Always goes to the remote source; the option is not read.
     */
    public Observable<QuestionConcernedResult> getSubscrList(CacheControlOption option,
                                                             String userId,
                                                             @Query("offset") int offset,
                                                             @Query("len") int len) {
        return mRemote.getSubscrList(userId, offset, len);
    }

    public Observable<NoticeResult> getNotice() {
        return mRemote.getNotice();
    }

    public Observable<SearchResult> search(@Query("keyword") String keyword,
                                           @Query("offset") int offset,
                                           @Query("len") int len) {
        return mRemote.search(keyword, offset, len);
    }

    public Observable<AskQuestionInfoResult> askQuestion(String title, String content, String tags) {
        return mRemote.askQuestion(title, content, tags);
    }

    public Observable<CanAskResult> canAskQuestion() {
        return mRemote.canAskQuestion();
    }

    public Observable<RecommTagsResult> getRecommendTags() {
        return mRemote.getRecommendTags();
    }

    public Observable<InviteUserResult> inviteUserAnswer(String targetUser, String postId) {
        return mRemote.inviteUserAnswer(targetUser, postId);
    }

    public Observable<MoreInviteeResult> getMoreinvitee(String postId) {
        return mRemote.getMoreinvitee(postId);
    }

    public Observable<AskQuestionInfoResult> getAskedQuestionInfo(String postId) {
        return mRemote.getAskedQuestionInfo(postId);
    }

}
