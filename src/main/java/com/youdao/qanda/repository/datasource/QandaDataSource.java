/*
 * Declares every Q&A operation as a Retrofit endpoint description whose call returns an RxJava
 * Observable of a typed result. The repository types both its remote and local sources as this
 * interface, so each implementation must provide the whole set. Reads are GET requests whose
 * @Query parameters are appended to the URL. Writes either use GET with query parameters or use
 * form-encoded POST with @Field values. Lists page either by offset and len or by endTimestamp and
 * len.
 */
package com.youdao.qanda.repository.datasource;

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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 定义数据操作
 */
public interface QandaDataSource {

    /**
     * A question with a page of its answers, selected by post id. The same path is declared again
     * at getAskedQuestionInfo with a different result type.
     */
    @GET("json/post_v2")
    Observable<QuestionResult> getQuestionAndAnswersData(@Query("id") String id,
                                                         @Query("offset") int offset,
                                                         @Query("len") int len

    );

    /**
     * Replies under one root answer, paged by offset and len.
     */
    @GET("json/reply_v2")
    Observable<AnswerReplyResult> getAnswerReplyList(
            @Query("rootAns") String rootAns,
            @Query("offset") int offset,
            @Query("len") int len
    );

    /**
     * Recommended answers, paged by offset and len.
     */
    @GET("json/recomm_ans")
    Observable<RecommendAnswerResult> getRecommendAnswers(@Query("offset") int offset,
                                                          @Query("len") int len);

    /**
     * 热门问题
     */
    @GET("json/recomm_ques")
    Observable<QuestionListResult> getQuestions(@Query("offset") int offset,
                                                @Query("len") int len);

    /**
     * Questions asked by a user, paged backwards from endTimestamp with at most len items.
     */
    @GET("json/user/wenda_ask")
    Observable<AskListResult> getMyAsk(
            @Query("userId") String userId,
            @Query("endTimestamp") long endTimestamp,
            @Query("len") int len);

    /**
     * A single answer by id. The query parameter is still named id even though the Java parameter
     * is answerId.
     */
    @GET("json/answer_v2")
    Observable<AnswerResult> getAnswer(@Query("id") String answerId);

    /**
     * Subscribes to a question through a GET with its id as a query parameter. unsubObject
     * reverses this on the sibling path.
     */
    @GET("action/post_subscr/sub")
    Observable<SubResult> subObject(@Query("id") String questionId);

    @GET("action/post_subscr/unsub")
    Observable<SubResult> unsubObject(@Query("id") String questionId);

    /**
     * Likes an answer. unlikeIt reverses this; both return a SubResult.
     */
    @GET("action/vote/like")
    Observable<SubResult> likeIt(@Query("id") String answerId);

    @GET("action/vote/unlike")
    Observable<SubResult> unlikeIt(@Query("id") String answerId);

    /**
     * A user's subscribed questions, paged by offset and len.
     */
    @GET("json/user/subscr_list")
    Observable<QuestionConcernedResult> getSubscrList(@Query("userId") String userId,
                                                      @Query("offset") int offset,
                                                      @Query("len") int len);

    @GET("json/user/wenda_answer")
    Observable<MyAnswerResult> getMyAnswers(@Query("userId") String userId,
                                            @Query("endTimestamp") long endTimestamp,
                                            @Query("len") int len);

    @GET("json/notice")
    Observable<NoticeResult> getNotice();

    /**
     * Keyword search, paged by offset and len.
     */
    @GET("json/search")
    Observable<SearchResult> search(@Query("keyword") String keyword,
                                    @Query("offset") int offset,
                                    @Query("len") int len);

    @FormUrlEncoded
    @POST("action/ask")
    Observable<AskQuestionInfoResult> askQuestion(@Field("title") String title,
                                       @Field("content") String content,
                                       @Field("userTags") String userTags);

    @GET("json/allowAsk")
    Observable<CanAskResult> canAskQuestion();

    @GET("json/recomm_tags")
    Observable<RecommTagsResult> getRecommendTags();

    /**
     * The users string is sent unchanged as a single form field. unfollowSomeBody posts the same
     * field to the unfo path.
     */
    @FormUrlEncoded
    @POST("feed/action/fo")
    Observable<SubResult> followSomeBody(@Field("users") String users);

    @FormUrlEncoded
    @POST("feed/action/unfo")
    Observable<SubResult> unfollowSomeBody(@Field("users") String users);

    /**
     * Invites targetUser to answer the post postId, sending both as query parameters.
     */
    @GET("action/invite")
    Observable<InviteUserResult> inviteUserAnswer(@Query("targetUser") String targetUser,
                                                  @Query("postId") String postId);

    @GET("json/moreInvitee")
    Observable<MoreInviteeResult> getMoreinvitee(@Query("postId") String postId);

    /**
     * Shares the json/post_v2 path with getQuestionAndAnswersData but sends only id and parses the
     * response as AskQuestionInfoResult.
     */
    @GET("json/post_v2")
    Observable<AskQuestionInfoResult> getAskedQuestionInfo(@Query("id") String postId);

}
