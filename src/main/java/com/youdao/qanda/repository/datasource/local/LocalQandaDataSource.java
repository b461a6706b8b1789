/*
 * Serves question, answer and recommendation data from the cache held by the QandaRepository
 * singleton. Each of the four reading methods builds a cache key through Config from its
 * arguments. That key matches the one QandaDataService in this document writes after a network
 * load, so a local read returns what an earlier remote read stored. Each lookup is wrapped in
 * Observable.create, so nothing is read until a subscriber arrives, and every new subscription
 * reads the cache again.
 */
package com.youdao.qanda.repository.datasource.local;

import com.youdao.qanda.Config;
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

import retrofit2.http.Field;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;

public class LocalQandaDataSource implements QandaDataSource {

    /**
     * Emits the cached QuestionResult for one page of a question's answers. The parameters are
     * final because the anonymous OnSubscribe captures them and reads them later, at subscription
     * time.
     */
    @Override
    public Observable<QuestionResult> getQuestionAndAnswersData(@Query("id") final String questionId, @Query("offset") final int offset, @Query("len") final int len) {
        Observable observable = Observable.create(new Observable.OnSubscribe<QuestionResult>() {
            @Override
            public void call(Subscriber<? super QuestionResult> subscriber) {
                // The arguments must match those QandaDataService used when writing. That service
                // stores question pages only when offset is 0, so with offset 20 and len 10 this
                // looks up a key that service never writes.
                String key = Config.getQuestionAnswerKey(questionId, offset, len);
                // A fresh instance is handed to getCache along with the key; the code below treats
                // a null return as a cache miss.
                QuestionResult questionResult = QandaRepository.getInstance().getCache(key, new QuestionResult());
                if (questionResult != null){
                    // One item followed by completion, so a subscriber sees either exactly one
                    // cached result or the error below.
                    subscriber.onNext(questionResult);
                    subscriber.onCompleted();
                } else {
                    // A miss ends the stream with onError rather than an empty completion, so a
                    // subscriber's error path, not its completion path, handles the absence of
                    // data.
                    subscriber.onError(new Exception("Load local data fail"));
                }
            }
        });
        return observable;
    }

    @Override
    public Observable<SubResult> followSomeBody(@Field("users") String users) {
        return null;
    }

    @Override
    public Observable<SubResult> unfollowSomeBody(@Field("users") String users) {
        return null;
    }

    @Override
    public Observable<AnswerReplyResult> getAnswerReplyList(@Query("rootAns") String rootAns, @Query("offset") int offset, @Query("len") int len) {
        return null;
    }

    /**
     * Same read-and-emit pattern, keyed on offset and len only. The remote writer stores this
     * entry on a separate thread, so a read made right after a network load may not see it yet.
     */
    @Override
    public Observable<RecommendAnswerResult> getRecommendAnswers(@Query("offset") final int offset, @Query("len") final int len) {
        Observable observable = Observable.create(new Observable.OnSubscribe<RecommendAnswerResult>() {
            @Override
            public void call(Subscriber<? super RecommendAnswerResult> subscriber) {
                String key = Config.getRecommendKey(offset, len);
                RecommendAnswerResult recommendAnswerResult = QandaRepository.getInstance().getCache(key, new RecommendAnswerResult());
                if (recommendAnswerResult != null){
                    subscriber.onNext(recommendAnswerResult);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("Load local data fail"));
                }
            }
        });
        return observable;
    }

    @Override
    public Observable<MyAnswerResult> getMyAnswers(@Query("id") String userId, @Query("endTimestamp") long endTimestamp, @Query("len") int len) {
        return null;
    }

    /**
     * Same pattern for the question list. It uses Config.getQuestionKey, so with equal offset and
     * len it reads a different entry than getRecommendAnswers.
     */
    @Override
    public Observable<QuestionListResult> getQuestions(@Query("offset") final int offset, @Query("len") final int len) {
        Observable observable = Observable.create(new Observable.OnSubscribe<QuestionListResult>() {
            @Override
            public void call(Subscriber<? super QuestionListResult> subscriber) {
                String key = Config.getQuestionKey(offset, len);
                QuestionListResult questionListResult = QandaRepository.getInstance().getCache(key, new QuestionListResult());
                if (questionListResult != null){
                    subscriber.onNext(questionListResult);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("Load local data fail"));
                }
            }
        });
        return observable;
    }

    @Override
    public Observable<AskListResult> getMyAsk(@Query("userId") String userId, @Query("endTimestamp") long endTimestamp, @Query("len") int len) {
        return null;
    }

    /**
     * Keyed on the answer id alone. QandaDataService caches every answer it fetches, whatever the
     * id, so any answer loaded once over the network can be served here.
     */
    @Override
    public Observable<AnswerResult> getAnswer(@Query("id") final String id) {
        Observable observable = Observable.create(new Observable.OnSubscribe<AnswerResult>() {
            @Override
            public void call(Subscriber<? super AnswerResult> subscriber) {
                String key = Config.getAnswerKey(id);
                AnswerResult answerResult = QandaRepository.getInstance().getCache(key, new AnswerResult());
                if (answerResult != null){
                    subscriber.onNext(answerResult);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("Load local data fail"));
                }
            }
        });
        return observable;
    }

    @Override
    public Observable<SubResult> subObject(@Query("id") String id) {
        return null;
    }

    @Override
    public Observable<SubResult> unsubObject(@Query("id") String id) {
        return null;
    }

    @Override
    public Observable<SubResult> likeIt(@Query("id") String id) {
        return null;
    }

    @Override
    public Observable<SubResult> unlikeIt(@Query("id") String id) {
        return null;
    }

    @Override
    public Observable<QuestionConcernedResult> getSubscrList(String userId, @Query("offset") int offset, @Query("len") int len) {
        return null;
    }

    @Override
    public Observable<NoticeResult> getNotice() {
        return null;
    }

    @Override
    public Observable<SearchResult> search(String keyword, int offset, int len) {
        return null;
    }

    @Override
    public Observable<AskQuestionInfoResult> askQuestion(String title, String content, String userTags) {
        return null;
    }

    @Override
    public Observable<CanAskResult> canAskQuestion() {
        return null;
    }

    @Override
    public Observable<RecommTagsResult> getRecommendTags() {
        return null;
    }

    @Override
    public Observable<InviteUserResult> inviteUserAnswer(String targetUser, String postId) {
        return null;
    }

    @Override
    public Observable<MoreInviteeResult> getMoreinvitee(String postId) {
        return null;
    }

    @Override
    public Observable<AskQuestionInfoResult> getAskedQuestionInfo(String id) {
        return null;
    }
}
