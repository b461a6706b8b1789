/*
 * Loads question-and-answer data over HTTP through a Retrofit proxy of QandaDataSource. For some
 * reads it also copies the response into the shared QandaRepository cache that
 * LocalQandaDataSource reads back. The constructor builds the Retrofit instance and the proxy
 * once, and every override calls the proxy with the same arguments. Four reads attach a filter
 * whose predicate returns true, so it only serves as a hook that writes the cache entry plus a
 * write-time stamp under the same key. getNotice uses filter in its usual sense.
 */
package com.youdao.qanda.repository.datasource.remote;

import com.youdao.qanda.Config;
import com.youdao.qanda.Qanda;
import retrofit2.converter.gson.GsonConverterFactory;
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
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.repository.datasource.QandaDataSource;
import com.youdao.qanda.utils.PrefUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.Query;

import rx.Observable;
import rx.functions.Func1;

public class QandaDataService implements QandaDataSource {

    Retrofit mRetrofit = null;
    /**
     * The Retrofit-generated implementation. Retrofit reads the HTTP annotations from the
     * QandaDataSource interface passed to create, not from the parameter annotations repeated on
     * these overrides.
     */
    QandaDataSource mQandaDataSource = null;

    public QandaDataService(){
        // Uses the OkHttpClient held by the Qanda singleton, so that client's configuration
        // applies to every call here. Gson maps response bodies to the entity classes, and the
        // RxJava adapter lets the interface methods return Observable.
        mRetrofit = new Retrofit.Builder()
                .client(Qanda.getInstance().getOkHttpClient())
                .baseUrl(Config.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Must follow build(), since the proxy is created from the finished Retrofit instance.
        mQandaDataSource = mRetrofit.create(QandaDataSource.class);
    }

    /**
     * Only the first page is cached. With offset 0 and len 20 the result is stored under the key
     * for (questionId, 0, 20); with offset 20 the result passes through and nothing is written.
     */
    @Override
    public Observable<QuestionResult> getQuestionAndAnswersData(final String questionId, final int offset, final int len) {
        return mQandaDataSource.getQuestionAndAnswersData(questionId, offset, len)
                .filter(new Func1<QuestionResult, Boolean>() {
                    @Override
                    public Boolean call(QuestionResult result) {
                        if (offset == 0) {
                            // The key is built exactly as LocalQandaDataSource builds it, which is
                            // how a later local read finds this entry.
                            String key = Config.getQuestionAnswerKey(questionId, offset, len);
                            QandaRepository.getInstance().putCache(key, result);
                            // Stores the current time in preferences under the same key as the
                            // cache entry, recording when that entry was written.
                            PrefUtils.editor().putLong(key, System.currentTimeMillis()).apply();
                        }
                        // Returning true keeps every result in the stream; returning false would
                        // drop the network result after it had been cached.
                        return true;
                    }
                });
    }

    /**
     * Pass-through: the proxy's Observable is returned unchanged, with no caching, like the other
     * overrides that attach no filter.
     */
    @Override
    public Observable<SubResult> followSomeBody(@Field("users") String users) {
        return mQandaDataSource.followSomeBody(users);
    }

    @Override
    public Observable<SubResult> unfollowSomeBody(@Field("users") String users) {
        return mQandaDataSource.unfollowSomeBody(users);
    }

    @Override
    public Observable<AnswerReplyResult> getAnswerReplyList(@Query("rootAns") String rootAns, @Query("offset") int offset, @Query("len") int len) {
        return mQandaDataSource.getAnswerReplyList(rootAns, offset, len);
    }

    @Override
    public Observable<RecommendAnswerResult> getRecommendAnswers(@Query("offset") final int offset, @Query("len") final int len) {
        return mQandaDataSource.getRecommendAnswers(offset, len)
                .filter(new Func1<RecommendAnswerResult, Boolean>() {
                    @Override
                    public Boolean call(final RecommendAnswerResult recommendAnswerResult) {
                        // Only offset 0 is cached, as in getQuestionAndAnswersData. Here the cache
                        // and timestamp writes run on a new thread, so the filter returns at once
                        // and the subscriber can receive the item before the entry is stored.
                        if (offset == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String key = Config.getRecommendKey(offset,len);
                                    QandaRepository.getInstance().putCache(key, recommendAnswerResult);
                                    PrefUtils.editor().putLong(key, System.currentTimeMillis()).apply();
                                }
                            }).start();
                        }

                        return true;
                    }
                });
    }

    @Override
    public Observable<MyAnswerResult> getMyAnswers(String userId, @Query("endTimestamp") long endTimestamp, @Query("len") int len) {
        return mQandaDataSource.getMyAnswers(userId, endTimestamp, len);
    }

    /**
     * Caches the first page of the question list synchronously, on whichever thread delivers the
     * response, before the item moves downstream.
     */
    @Override
    public Observable<QuestionListResult> getQuestions(@Query("offset") final int offset, @Query("len") final int len) {
        return mQandaDataSource.getQuestions(offset, len)
                .filter(new Func1<QuestionListResult, Boolean>() {
                    @Override
                    public Boolean call(QuestionListResult questionListResult) {
                        if (offset == 0) {
                            String key = Config.getQuestionKey(offset, len);
                            QandaRepository.getInstance().putCache(key, questionListResult);
                            PrefUtils.editor().putLong(key, System.currentTimeMillis()).apply();
                        }
                        return true;
                    }
                });
    }

    @Override
    public Observable<AskListResult> getMyAsk(@Query("userId") String userId, @Query("endTimestamp") long endTimestamp, @Query("len") int len) {
        return mQandaDataSource.getMyAsk(userId, endTimestamp, len);
    }

    /**
     * Unlike the paged reads, this caches every answer without any offset check. The key depends
     * only on id, so fetching the same answer again overwrites both the entry and its timestamp.
     */
    @Override
    public Observable<AnswerResult> getAnswer(@Query("id") final String id) {
        return mQandaDataSource.getAnswer(id)
                .filter(new Func1<AnswerResult, Boolean>() {
                    @Override
                    public Boolean call(AnswerResult answerResult) {
                        String key = Config.getAnswerKey(id);
                        QandaRepository.getInstance().putCache(key, answerResult);
                        PrefUtils.editor().putLong(key, System.currentTimeMillis()).apply();
                        return true;
                    }
                });
    }

    @Override
    public Observable<SubResult> subObject(@Query("id") String id) {
        return mQandaDataSource.subObject(id);
    }

    @Override
    public Observable<SubResult> unsubObject(@Query("id") String id) {
        return mQandaDataSource.unsubObject(id);
    }

    @Override
    public Observable<SubResult> likeIt(@Query("id") String id) {
        return mQandaDataSource.likeIt(id);
    }

    @Override
    public Observable<SubResult> unlikeIt(@Query("id") String id) {
        return mQandaDataSource.unlikeIt(id);
    }

    @Override
    public Observable<QuestionConcernedResult> getSubscrList(String userId, @Query("offset") int offset, @Query("len") int len) {
        return mQandaDataSource.getSubscrList(userId, offset, len);
    }

    /**
     * A notice passes only when the result, its data and a real id (not -1) are all present, and
     * preferences hold no "has_close_id_" key for that id. For example, id 7 with "has_close_id_7"
     * stored is dropped, and the stream completes empty. Only the key's presence matters; its
     * value is never read.
     */
    @Override
    public Observable<NoticeResult> getNotice() {
        return mQandaDataSource.getNotice()
                .filter(new Func1<NoticeResult, Boolean>() {
                    @Override
                    public Boolean call(NoticeResult noticeResult) {
                        // 将已通知过的过滤掉，不再通知
                        return (noticeResult != null && noticeResult.getData() != null && noticeResult.getData().getId() != -1L)? (!PrefUtils.pref().contains("has_close_id_" + noticeResult.getData().getId())): false;
                    }
                });
    }

    @Override
    public Observable<SearchResult> search(String keyword, int offset, int len) {
        return mQandaDataSource.search(keyword, offset, len);
    }

    @Override
    public Observable<AskQuestionInfoResult> askQuestion(String title, String content, String userTags) {
        return mQandaDataSource.askQuestion(title, content, userTags);
    }

    @Override
    public Observable<CanAskResult> canAskQuestion() {
        return mQandaDataSource.canAskQuestion();
    }

    @Override
    public Observable<RecommTagsResult> getRecommendTags() {
        return mQandaDataSource.getRecommendTags();
    }

    @Override
    public Observable<InviteUserResult> inviteUserAnswer(String targetUser, String postId) {
        return mQandaDataSource.inviteUserAnswer(targetUser, postId);
    }

    @Override
    public Observable<MoreInviteeResult> getMoreinvitee(String postId) {
        return mQandaDataSource.getMoreinvitee(postId);
    }

    /**
     * Returned directly from the proxy, so request errors reach the subscriber unchanged.
     */
    @Override
    public Observable<AskQuestionInfoResult> getAskedQuestionInfo(String id) {
        return mQandaDataSource.getAskedQuestionInfo(id);
    }
}
