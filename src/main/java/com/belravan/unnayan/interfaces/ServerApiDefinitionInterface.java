/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service interface. Each method
 * describes one request, and calling it returns an unexecuted Call that the caller runs with
 * execute() or enqueue(), reading the reply as a typed model or as a raw ResponseBody. Most
 * methods take the full endpoint address as an @Url argument, so the caller picks the server and
 * path; the few with a path in the annotation resolve it against the base URL of the Retrofit
 * instance that builds this interface. Form methods send their fields as a URL-encoded body in
 * parameter order, while @Body methods hand a request object to the converter registered on that
 * instance. Authentication is per call: account calls pass the x-access-token header and/or a tokn
 * field, course-progress calls pass x-access-crs-token instead, and the methods share no state.
 */
package com.belravan.unnayan.interfaces;

import com.arthursaveliev.autocachingconveter.Cacheable;
import com.belravan.unnayan.model.ExploreNew.ExploreNew;
import com.belravan.unnayan.model.ForceUpdate;
import com.belravan.unnayan.model.MediaToken;
import com.belravan.unnayan.model.PopUpResponse;
import com.belravan.unnayan.model.certificate_status.CertificateStatus;
import com.belravan.unnayan.model.course.CourseAuth;
import com.belravan.unnayan.model.course.CourseContent;
import com.belravan.unnayan.model.course.CourseGraduationRequest;
import com.belravan.unnayan.model.course.CourseGraduationStatus;
import com.belravan.unnayan.model.course.CoursePostRequest;
import com.belravan.unnayan.model.course.CourseProjectAssStatus;
import com.belravan.unnayan.model.course.CourseStatus;
import com.belravan.unnayan.model.deeplink.ShareRequest;
import com.belravan.unnayan.model.explore.Explore;
import com.belravan.unnayan.model.feed.AnswerBase;
import com.belravan.unnayan.model.feed.CommentBase;
import com.belravan.unnayan.model.feed.FeedBase;
import com.belravan.unnayan.model.feed.FeedEditorResponse;
import com.belravan.unnayan.model.feed.FeedMediaTokenBase;
import com.belravan.unnayan.model.feed.Reply.FeedReply;
import com.belravan.unnayan.model.groupdescription.GroupDescriptionBase;
import com.belravan.unnayan.model.groups.GroupBase;
import com.belravan.unnayan.model.ivqUserResponse.IVQResponse;
import com.belravan.unnayan.model.mycourses.MyCourseResponse;
import com.belravan.unnayan.model.onboarding.OnboardingAccountBase;
import com.belravan.unnayan.model.onboarding.UserInterestBase;
import com.belravan.unnayan.model.onboarding.UserInterestPostBody;
import com.belravan.unnayan.model.plugin.PluginBase;
import com.belravan.unnayan.model.plugin.SinglePluginBase;
import com.belravan.unnayan.model.quiz.QuizSingleCategory;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.quiz.QuizTopic;
import com.belravan.unnayan.model.requests.CreatePluginRequest;
import com.belravan.unnayan.model.requests.FeedPostRequest;
import com.belravan.unnayan.model.requests.UpdatePackageRequest;
import com.belravan.unnayan.model.share.ShareBase;
import com.belravan.unnayan.model.video.Tutorials;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.model.video.VideoTopics;
import com.belravan.unnayan.previousyear.model.prevyear.PreviousYearSuccessModel;
import com.belravan.unnayan.previousyear.model.selectBoard.BoardSuccessModel;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ServerApiDefinitionInterface {

    //ADMIN QUIZ API's

    @GET
    Call<BoardSuccessModel> getBoardSelectDetails(@Url String url, @Header("x-access-token") String token, @Query("timeStamp") long time);

    /**
     * Same shape as the board lookup above: a GET to the caller's URL with the token as a header
     * and timeStamp in the query string. The long is always appended, and each distinct value
     * yields a distinct URL, e.g. ?timeStamp=42 versus ?timeStamp=43. Responses stored under URL
     * keys are therefore not shared between calls that pass different values.
     */
    @GET
    Call<PreviousYearSuccessModel> getPreviousYearPaperDetails(@Url String url, @Header("x-access-token") String token, @Query("timeStamp") long time);


    /**
     * Admin listing of quiz topics. The token goes twice, as the x-access-token header and as the
     * tokn form field. The user key here is u_id, whereas the learner call getQuizTopics sends
     * user_id. The body reads tokn=…&g_id=…&pl_id=…&u_id=… in parameter order, and any null String
     * is dropped from it.
     */
    @FormUrlEncoded
    @POST
    Call<QuizTopic> adminQuizGetTopics(@Url String url,
                                       @Header("x-access-token") String access_token,
                                       @Field("tokn") String tokn,
                                       @Field("g_id") String g_id,
                                       @Field("pl_id") String pl_id,
                                       @Field("u_id") String u_id);

    /**
     * Adds catg_id to the topic-listing fields to scope the tests to one category. Unlike
     * getQuizTests it sends no start or ipp, so nothing in this request asks for a page.
     */
    @FormUrlEncoded
    @POST
    Call<QuizTest> adminQuizGetTests(@Url String url,
                                     @Header("x-access-token") String access_token,
                                     @Field("tokn") String tokn,
                                     @Field("g_id") String g_id,
                                     @Field("pl_id") String pl_id,
                                     @Field("u_id") String u_id,
                                     @Field("catg_id") String catg_id);
    /**
     * Creates a topic from nm and desc and parses the reply as a single QuizSingleCategory rather
     * than a list. Passing null for desc leaves the desc key out of the body entirely instead of
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST
    Call<QuizSingleCategory> adminQuizAddTopic(@Url String url,
                                               @Header("x-access-token") String access_token,
                                               @Field("tokn") String tokn,
                                               @Field("g_id") String g_id,
                                               @Field("pl_id") String pl_id,
                                               @Field("u_id") String u_id,
                                               @Field("nm") String nm,
                                               @Field("desc") String desc);
    /**
     * Creates a test and returns the raw ResponseBody, so the caller parses the result itself.
     * Primitive ints and booleans are always sent, as decimal text or true/false, e.g. lvl=2 and
     * ineg=false. timed is a boxed Boolean, so null omits the timed key, while the other flags can
     * never be left out. The parameter names q_order, submodel and is_flash_status differ from
     * their keys q_ord, sub_model and i_fl_st; only the annotated key reaches the server.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> adminQuizAddTests(@Url String url,
                                         @Header("x-access-token") String access_token,
                                         @Field("tokn") String tokn,
                                         @Field("g_id") String g_id,
                                         @Field("pl_id") String pl_id,
                                         @Field("u_id") String u_id,
                                         @Field("catg_id") String catg_id,
                                         @Field("nm") String name,
                                         @Field("typ") int type, //Quiz type
                                         @Field("lvl") int lvl,
                                         @Field("mpq") int mpq,
                                         @Field("timed") Boolean timed,
                                         @Field("max_tim") String max_tim,
                                         @Field("is_default") int is_default,
                                         @Field("desc") String desc,
                                         @Field("ineg") boolean ineg,
                                         @Field("negm") int negm,
                                         @Field("q_ord") int q_order,
                                         @Field("ssol") boolean ssol,
                                         @Field("model")int model,
                                         @Field("sub_model")int submodel,
                                         @Field("i_fl_st") boolean is_flash_status);


    /**
     * Carries the Cacheable annotation from the auto-caching converter library, and it is the only
     * method here that does, so only this call opts into that library's handling. Paging uses the
     * key first, not start as in getQuizTests, together with ipp. Both are ints and are always
     * present, e.g. first=0&ipp=20.
     */
    @Cacheable
    @FormUrlEncoded
    @POST
    Call<QuizTopic> getQuizTopics(@Url String url,
                                  @Header("x-access-token") String access_token,
                                  @Field("tokn") String tokn,
                                  @Field("g_id") String g_id,
                                  @Field("pl_id") String pl_id,
                                  @Field("user_id") String user_id,

                                  @Field("first") int first,
                                  @Field("ipp") int ipp);
    /**
     * Learner listing of tests in one category, paged by start and ipp. The user key is user_id
     * here but u_id in the admin variants, so the two families are not interchangeable even though
     * their other fields match.
     */
    @FormUrlEncoded
    @POST
    Call<QuizTest> getQuizTests(@Url String url,
                                @Header("x-access-token") String access_token,
                                @Field("tokn") String tokn,
                                @Field("g_id") String g_id,
                                @Field("pl_id") String pl_id,
                                @Field("user_id") String user_id,
                                @Field("catg_id") String catg_id,
                                @Field("start") int start,
                                @Field("ipp") int ipp);


    /**
     * Lists a group's plugins, authenticated only by the tokn field. Unlike the quiz calls there
     * is no x-access-token header, and the profile goes under p_id.
     */
    @FormUrlEncoded
    @POST
    Call<PluginBase> fetchPluginListOfGroup(@Url String url, @Field("tokn") String token, @Field("g_id") String groupId,
                                            @Field("p_id") String profileId);

    /**
     * Fetches one notification. type is a primitive int, so it is always sent, even as type=0. A
     * null deviceId or playerId simply drops d_id or p_id from the body. The reply is left
     * unparsed as a ResponseBody.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> fetchSpecificNotification(@Url String url,
                                                 @Header("x-access-token") String access_token,
                                                 @Field("n_id") String notificationId,
                                                 @Field("d_id") String deviceId,
                                                 @Field("type") int type,
                                                 @Field("p_id") String playerId);

    /**
     * Reads one plugin, identified by pl_id within group g_id for profile p_id. The same four
     * keys, tokn, g_id, p_id and pl_id, make up the whole body of the activate, deactivate and
     * delete calls that follow, so only the URL tells those requests apart.
     */
    @FormUrlEncoded
    @POST
    Call<SinglePluginBase> fetchSinglePluginDetail(@Url String url,
                                                   @Field("tokn") String token,
                                                   @Field("g_id") String groupId,
                                                   @Field("p_id") String pId,
                                                   @Field("pl_id") String plId);

    /**
     * Activation and the next two calls send identical bodies and all return a raw ResponseBody.
     * The url argument is the only thing that selects which action the server is asked for.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> activateFreePlugin(@Url String url,
                                          @Field("tokn") String token,
                                          @Field("g_id") String groupId,
                                          @Field("p_id") String pId,
                                          @Field("pl_id") String plId);

    /**
     * Mirror of activateFreePlugin with the same four keys. The caller must pass the deactivation
     * endpoint as url.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> deactivateFreePlugin(@Url String url,
                                            @Field("tokn") String token,
                                            @Field("g_id") String groupId,
                                            @Field("p_id") String pId,
                                            @Field("pl_id") String plId);

    /**
     * Same four-key body as activation. Which operation is requested depends on the address passed
     * in, not on any field.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> deletePlugin(@Url String url,
                                    @Field("tokn") String token,
                                    @Field("g_id") String groupId,
                                    @Field("p_id") String pId,
                                    @Field("pl_id") String plId);

    /**
     * Adds pkg_id to the plugin keys to name one package within plugin pl_id. A null pkgId would
     * drop that key and leave a body identical to deletePlugin's.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> deletePaidPackage(@Url String url,
                                         @Field("tokn") String token,
                                         @Field("g_id") String groupId,
                                         @Field("p_id") String pId,
                                         @Field("pl_id") String plId,
                                         @Field("pkg_id") String pkgId);

    /**
     * Sends CreatePluginRequest as the request body through the Retrofit instance's converter, so
     * there are no form fields. No token parameter is declared; any authentication has to come
     * from the body object or from outside this interface. The created plugin returns as
     * SinglePluginBase, the same type fetchSinglePluginDetail reads.
     */
    @POST
    Call<SinglePluginBase> createPlugin(@Url String url,
                                        @Body CreatePluginRequest createPluginRequest);

    /**
     * Like createPlugin, this sends a converter-serialized body with no form fields. The parameter
     * is named createPluginRequest, but its type is UpdatePackageRequest. The reply parses as
     * SinglePluginBase.
     */
    @POST
    Call<SinglePluginBase> updatePaidPackages(@Url String url,
                                              @Body UpdatePackageRequest createPluginRequest);

    /**
     * Updates a plugin's name, description and two URLs in one form post. Each value is a String,
     * so a null one leaves its key out. For example, when both URLs are null only tokn, g_id,
     * p_id, pl_id, nm and dsc are sent.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> updatePluginStaticFields(@Url String url,
                                                @Field("tokn") String token,
                                                @Field("g_id") String groupId,
                                                @Field("p_id") String pId,
                                                @Field("pl_id") String plId,
                                                @Field("nm") String pluginName,
                                                @Field("dsc") String pluginDesc,
                                                @Field("t_url") String thumbnailUrl,
                                                @Field("s_url") String source_url);

    /**
     * Edits group name and description, with ah sent alongside tokn. The reply is parsed as
     * GroupDescriptionBase rather than left raw.
     */
    @FormUrlEncoded
    @POST
    Call<GroupDescriptionBase> changeGroupDetails(@Url String url,
                                                  @Field("tokn") String token,
                                                  @Field("g_id") String groupId,
                                                  @Field("p_id") String pId,
                                                  @Field("ah") String ah,
                                                  @Field("desc") String description,
                                                  @Field("name") String name);

    /**
     * vsbl is a boxed Integer, so null leaves the key out of the body, while a value such as 0 or
     * 1 is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> changeGroupVisibility(@Url String url,
                                             @Field("tokn") String token,
                                             @Field("g_id") String groupId,
                                             @Field("p_id") String pId,
                                             @Field("vsbl") Integer vsbl);


    /**
     * Creates a profile under account a_id. A null childname or email drops only that pair. role
     * is an int and is always present.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> createProfile(@Url String url,
                                     @Field("tokn") String token,
                                     @Field("a_id") String accountId,
                                     @Field("ah") String ah,
                                     @Field("name") String name,
                                     @Field("role") int role,
                                     @Field("childname") String childName,
                                     @Field("email") String email);

    /**
     * Sends country code and number as separate fields, c_code and p_no. No token header or tokn
     * field is declared, unlike most calls here. The reply model OnboardingAccountBase is shared
     * with resendOtp. The client name goes under client here but under cl in verifyOtp.
     */
    @FormUrlEncoded
    @POST
    Call<OnboardingAccountBase> requestOtp(@Url String url,
                                           @Field("c_code") String countryCode,
                                           @Field("p_no") String phoneNumber,
                                           @Field("vrsn") String version, @Field("client") String client, @Field("rf_link") String rf_link);

    /**
     * Sends otp with aid and device id d_id. The reply is left as a raw ResponseBody, so the
     * caller parses whatever comes back. The client goes under cl and its version under clv, while
     * vrsn carries the version as in requestOtp.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> verifyOtp(@Url String url,
                                 @Field("otp") String otp,
                                 @Field("aid") String aid,
                                 @Field("d_id") String d_id, @Field("cl") String client, @Field("clv") String clv, @Field("vrsn") String version);

    /**
     * Reports a notification's status for account a_id: 3 opened, 4 dismissed.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postNotificationStatus(@Url String url,
                                              @Header("x-access-token") String token,
                                              @Field("n_id") String notificationId,
                                              @Field("a_id") String accountId,
                                              @Field("status") int status);

    /**
     * Asks for the one-time code by phone call instead of SMS, for account aid on device d_id.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> requestOtpOnCall(@Url String url,
                                        @Field("aid") String aid,
                                        @Field("d_id") String d_id,
                                        @Field("vrsn") String version,
                                        @Field("cl") String client,
                                        @Field("lng") String language);

    /**
     * Sends only tokn and aid. The reply parses into the same OnboardingAccountBase type that
     * requestOtp returns, so one handler can read both.
     */
    @FormUrlEncoded
    @POST
    Call<OnboardingAccountBase> resendOtp(@Url String url,
                                          @Field("tokn") String token,
                                          @Field("aid") String aid);

    /**
     * A GET, so everything travels in the query string. Here the token goes as the x-access-token
     * query parameter rather than as a header, unlike getCourseMediaUrl below, which puts the same
     * name in a header. Retrofit percent-encodes m_url, so a media address containing & or = still
     * arrives as one value.
     */
    @GET
    Call<FeedMediaTokenBase> getFeedMediaToken(@Url String url,
                                               @Query("x-access-token") String token,
                                               @Query("p_id") String playerId,
                                               @Query("g_id") String groupId,
                                               @Query("m_url") String mediaUrl);

    // --------------- FEED ------------------

    @FormUrlEncoded
    @POST
    Call<FeedBase> fetchTagDetail(@Url String url,
                                  @Header("x-access-token") String token,
                                  @Field("p_id") String playerId,
                                  @Field("g_id") String groupId,
                                  @Field("tg_id") String tagId,
                                  @Field("start") int start,
                                  @Field("ipp") int itemsPerPage,
                                  @Field("tz") double timeZone,
                                  @Field("lng") String language);

    /**
     * Pages the group feed with start and ipp. The zone offset is sent as a double written as
     * decimal text, e.g. 5.5 becomes tz=5.5 and -4 becomes tz=-4.0. The tag call above sends the
     * same fields plus tg_id, and both parse into FeedBase.
     */
    @FormUrlEncoded
    @POST
    Call<FeedBase> fetchFeeds(@Url String url,
                              @Header("x-access-token") String token,
                              @Field("p_id") String playerId,
                              @Field("g_id") String groupId,
                              @Field("start") int start,
                              @Field("ipp") int itemsPerPage,
                              @Field("tz") double timeZone,
                              @Field("lng") String language);

    /**
     * Same body and same FeedBase result as fetchFeeds, so list screens can share parsing. Only
     * the URL makes this a bookmarks request.
     */
    @FormUrlEncoded
    @POST
    Call<FeedBase> fetchMyBookmarks(@Url String url,
                                    @Header("x-access-token") String token,
                                    @Field("p_id") String playerId,
                                    @Field("g_id") String groupId,
                                    @Field("start") int start,
                                    @Field("ipp") int itemsPerPage,
                                    @Field("tz") double timeZone,
                                    @Field("lng") String language);

    /**
     * Adds f_id to the paging fields to page the answers of one feed item. The reply parses into
     * AnswerBase, not FeedBase.
     */
    @FormUrlEncoded
    @POST
    Call<AnswerBase> fetchAnswersForFeed(@Url String url,
                                         @Header("x-access-token") String token,
                                         @Field("p_id") String playerId,
                                         @Field("g_id") String groupId,
                                         @Field("f_id") String feedId,
                                         @Field("start") int start,
                                         @Field("ipp") int itemsPerPage,
                                         @Field("tz") double timeZone,
                                         @Field("lng") String language);

    /**
     * Needs both the feed id and the answer id, the latter sent as cm_id, to page the comments
     * under one answer. cm_id is the same key the answer vote and delete calls use.
     */
    @FormUrlEncoded
    @POST
    Call<CommentBase> fetchCommentsForAnswer(@Url String url,
                                             @Header("x-access-token") String token,
                                             @Field("p_id") String playerId,
                                             @Field("g_id") String groupId,
                                             @Field("f_id") String feedId,
                                             @Field("cm_id") String answerId,
                                             @Field("start") int start,
                                             @Field("ipp") int itemsPerPage,
                                             @Field("tz") double timeZone,
                                             @Field("lng") String language);

    /**
     * Bookmark and unbookmark of a question send identical three-key bodies (p_id, g_id and f_id)
     * and return a raw ResponseBody. Only the URL selects which action is requested.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> bookmarkQuestion(@Url String url,
                                        @Header("x-access-token") String token,
                                        @Field("p_id") String playerId,
                                        @Field("g_id") String groupId,
                                        @Field("f_id") String feedId);

    /**
     * Twin of bookmarkQuestion. The body holds no add or remove flag, so passing that method's URL
     * here would send a bookmark request.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> removeBookmarkQuestion(@Url String url,
                                              @Header("x-access-token") String token,
                                              @Field("p_id") String playerId,
                                              @Field("g_id") String groupId,
                                              @Field("f_id") String feedId);

    /**
     * One signature serves both directions. The body names only tg_id, with no flag saying which
     * way, so the request itself cannot tell following from unfollowing.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> followUnfollowTag(@Url String url,
                                         @Header("x-access-token") String token,
                                         @Field("p_id") String playerId,
                                         @Field("g_id") String groupId,
                                         @Field("tg_id") String tagId);

    /**
     * Bookmarks an answer keyed as c_id, whereas voting, deleting and comment fetching name an
     * answer with cm_id. The key must match the call, not the concept.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> bookmarkAnswer(@Url String url,
                                      @Header("x-access-token") String token,
                                      @Field("p_id") String playerId,
                                      @Field("g_id") String groupId,
                                      @Field("f_id") String feedId,
                                      @Field("c_id") String answerId);

    /**
     * Uses the same c_id key as bookmarkAnswer. The pair differs only by URL.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> removeBookmarkAnswer(@Url String url,
                                            @Header("x-access-token") String token,
                                            @Field("p_id") String playerId,
                                            @Field("g_id") String groupId,
                                            @Field("f_id") String feedId,
                                            @Field("c_id") String answerId);
    /**
     * Up- and down-votes on a question carry identical bodies with f_id as the item. The URL alone
     * decides the direction, and the reply is raw.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> upVoteQuestion(@Url String url,
                                      @Header("x-access-token") String token,
                                      @Field("p_id") String playerId,
                                      @Field("g_id") String groupId,
                                      @Field("f_id") String feedId);

    /**
     * Answer votes add cm_id to the question-vote keys. The up and down variants again differ only
     * by URL.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> upVoteFeedAnswer(@Url String url,
                                        @Header("x-access-token") String token,
                                        @Field("p_id") String playerId,
                                        @Field("g_id") String groupId,
                                        @Field("f_id") String feedId,
                                        @Field("cm_id") String answerId);

    /**
     * Mirror of upVoteQuestion with the same three keys.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> downVoteQuestion(@Url String url,
                                        @Header("x-access-token") String token,
                                        @Field("p_id") String playerId,
                                        @Field("g_id") String groupId,
                                        @Field("f_id") String feedId);

    /**
     * Mirror of upVoteFeedAnswer, sending f_id and cm_id.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> downVoteFeedAnswer(@Url String url,
                                          @Header("x-access-token") String token,
                                          @Field("p_id") String playerId,
                                          @Field("g_id") String groupId,
                                          @Field("f_id") String feedId,
                                          @Field("cm_id") String answerId);    // --------------- EDITOR ------------------
    /**
     * Editor calls post one FeedPostRequest serialized by the converter, with the token in the
     * header. Posting and editing questions and answers all share this request type and parse into
     * FeedEditorResponse. The URL and the object's contents decide what is asked of the server.
     */
    @POST
    Call<FeedEditorResponse> postQuestion(@Url String url,
                                          @Header("x-access-token") String token,
                                          @Body FeedPostRequest feedPostRequestModel);

    /**
     * Same signature as postQuestion. An edit is told apart only by the URL passed and whatever
     * the request object carries.
     */
    @POST
    Call<FeedEditorResponse> editQuestion(@Url String url,
                                          @Header("x-access-token") String token,
                                          @Body FeedPostRequest feedPostRequestModel);

    /**
     * Answer post; it shares request and response types with the question calls.
     */
    @POST
    Call<FeedEditorResponse> postAnswer(@Url String url,
                                        @Header("x-access-token") String token,
                                        @Body FeedPostRequest feedPostRequestModel);

    /**
     * Answer edit, with the same shape as editQuestion.
     */
    @POST
    Call<FeedEditorResponse> editAnswer(@Url String url,
                                        @Header("x-access-token") String token,
                                        @Body FeedPostRequest feedPostRequestModel);

    /**
     * Comments reuse FeedPostRequest but parse into FeedReply rather than FeedEditorResponse. A
     * handler written for the editor calls cannot read this reply.
     */
    @POST
    Call<FeedReply> postComment(@Url String url,
                                @Header("x-access-token") String token,
                                @Body FeedPostRequest feedPostRequestModel);


    //------------Delete Answer and Question---------------

    @FormUrlEncoded
    @POST
    Call<ResponseBody> deleteFeedQuestion(@Url String url,
                                          @Header("x-access-token") String token,
                                          @Field("p_id") String playerId,
                                          @Field("g_id") String groupId,
                                          @Field("f_id") String feedId);

    /**
     * Deletes an answer named by cm_id inside feed f_id. The question delete above sends only
     * f_id, and the reply delete below adds ds_id, so each level of the thread needs every id
     * above it.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> deleteFeedAnswer(@Url String url,
                                        @Header("x-access-token") String token,
                                        @Field("p_id") String playerId,
                                        @Field("g_id") String groupId,
                                        @Field("f_id") String feedId,
                                        @Field("cm_id") String commentId);

    /**
     * Deleting a reply needs three ids: f_id, cm_id and ds_id. A null in any of them drops that
     * key from the body; nothing on this side fails.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> deleteFeedReply(@Url String url,
                                       @Header("x-access-token") String token,
                                       @Field("p_id") String playerId,
                                       @Field("g_id") String groupId,
                                       @Field("f_id") String feedId,
                                       @Field("cm_id") String commentId,
                                       @Field("ds_id") String replyId);

    /**
     * Course calls from here on authenticate with x-access-crs-token instead of x-access-token.
     * The address is split over six fields: two lines, city, state, country and postal code. Each
     * is a String, so a null second line omits adrs2 rather than sending it empty.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> updateShippingAddress(@Url String url,
                                             @Header("x-access-crs-token") String courseToken,
                                             @Field("crs_id") String courseId,
                                             @Field("a_id") String accountId,
                                             @Field("p_id") String playerId,
                                             @Field("adrs1") String addressLine1,
                                             @Field("adrs2") String addressLine2,
                                             @Field("adrs_cty") String city,
                                             @Field("adrs_ste") String state,
                                             @Field("adrs_cnty") String country,
                                             @Field("adrs_p_code") String postalCode);

    /**
     * Stores one delivery number under delvy_num for course crs_id. Fields go in p_id, a_id,
     * crs_id order here, unlike the address call, but order does not change the key names.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> saveDeliveryPhoneNumber(@Url String url,
                                               @Header("x-access-crs-token") String courseToken,
                                               @Field("p_id") String playerId,
                                               @Field("a_id") String accountId,
                                               @Field("crs_id") String courseId,
                                               @Field("delvy_num") String phoneNumber);

    /**
     * Reads course progress into CourseStatus. The three ids crs_id, a_id and p_id are the set
     * every course call here sends, with the course token in the header.
     */
    @FormUrlEncoded
    @POST
    Call<CourseStatus> getCourseProgress(@Url String url,
                                         @Header("x-access-crs-token") String courseToken,
                                         @Field("crs_id") String courseId,
                                         @Field("a_id") String accountId,
                                         @Field("p_id") String playerId);

    /**
     * Project and assignment lookups share the CourseProjectAssStatus reply and differ by key:
     * pj_id here, ag_id in getAssignmentDetails. Each method declares only one of the two ids.
     */
    @FormUrlEncoded
    @POST
    Call<CourseProjectAssStatus> getProjectDetails(@Url String url,
                                                   @Header("x-access-crs-token") String courseToken,
                                                   @Field("p_id") String playerId,
                                                   @Field("a_id") String accountId,
                                                   @Field("crs_id") String courseId,
                                                   @Field("pj_id") String projectId);

    /**
     * Same reply type as getProjectDetails, with the id sent under ag_id.
     */
    @FormUrlEncoded
    @POST
    Call<CourseProjectAssStatus> getAssignmentDetails(@Url String url,
                                                      @Header("x-access-crs-token") String courseToken,
                                                      @Field("p_id") String playerId,
                                                      @Field("a_id") String accountId,
                                                      @Field("crs_id") String courseId,
                                                      @Field("ag_id") String assignmentId);

    /**
     * Fetches course content with vrsn added to the three course ids. vrsn is a String, so null
     * omits it.
     */
    @FormUrlEncoded
    @POST
    Call<CourseContent> getCourseContent(@Url String url,
                                         @Header("x-access-crs-token") String courseToken,
                                         @Field("crs_id") String courseId,
                                         @Field("a_id") String accountId,
                                         @Field("p_id") String playerId,
                                         @Field("vrsn") String version);

    /**
     * The status calls below each report one item and return a raw ResponseBody. They share p_id,
     * a_id, crs_id and cp_id, then add one key naming the item. The chapter level sends just those
     * four, e.g. p_id=…&a_id=…&crs_id=…&cp_id=….
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCourseChapterStatus(@Url String url,
                                               @Header("x-access-crs-token") String courseToken,
                                               @Field("p_id") String playerId,
                                               @Field("a_id") String accountId,
                                               @Field("crs_id") String courseId,
                                               @Field("cp_id") String chapterId);

    /**
     * Adds pd_id to the chapter keys to name one PDF within chapter cp_id.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCoursePdfStatus(@Url String url,
                                           @Header("x-access-crs-token") String courseToken,
                                           @Field("p_id") String playerId,
                                           @Field("a_id") String accountId,
                                           @Field("crs_id") String courseId,
                                           @Field("cp_id") String chapterId,
                                           @Field("pd_id") String pdfId);

    /**
     * Adds lc_id to name a lecture within the chapter. The lecture-level assignment and quiz calls
     * build on these same five keys.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCourseLectureStatus(@Url String url,
                                               @Header("x-access-crs-token") String courseToken,
                                               @Field("p_id") String playerId,
                                               @Field("a_id") String accountId,
                                               @Field("crs_id") String courseId,
                                               @Field("cp_id") String chapterId,
                                               @Field("lc_id") String lectureId);

    /**
     * An assignment inside a lecture needs cp_id, lc_id and ag_id together. The chapter-level
     * counterpart below sends ag_id without lc_id.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCourseLectureAssignmentStatus(@Url String url,
                                                         @Header("x-access-crs-token") String courseToken,
                                                         @Field("p_id") String playerId,
                                                         @Field("a_id") String accountId,
                                                         @Field("crs_id") String courseId,
                                                         @Field("cp_id") String chapterId,
                                                         @Field("lc_id") String lectureId,
                                                         @Field("ag_id") String assignmentId);

    /**
     * A quiz inside a lecture, keyed qz_id alongside cp_id and lc_id.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCourseLectureQuizStatus(@Url String url,
                                                   @Header("x-access-crs-token") String courseToken,
                                                   @Field("p_id") String playerId,
                                                   @Field("a_id") String accountId,
                                                   @Field("crs_id") String courseId,
                                                   @Field("cp_id") String chapterId,
                                                   @Field("lc_id") String lectureId,
                                                   @Field("qz_id") String quizId);

    /**
     * Chapter-level assignment. In the request it differs from the lecture variant only by the
     * absence of lc_id.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCourseChapterAssignmentStatus(@Url String url,
                                                         @Header("x-access-crs-token") String courseToken,
                                                         @Field("p_id") String playerId,
                                                         @Field("a_id") String accountId,
                                                         @Field("crs_id") String courseId,
                                                         @Field("cp_id") String chapterId,
                                                         @Field("ag_id") String assignmentId);

    /**
     * Chapter-level quiz, keyed qz_id with no lc_id.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCourseChapterQuizStatus(@Url String url,
                                                   @Header("x-access-crs-token") String courseToken,
                                                   @Field("p_id") String playerId,
                                                   @Field("a_id") String accountId,
                                                   @Field("crs_id") String courseId,
                                                   @Field("cp_id") String chapterId,
                                                   @Field("qz_id") String quizId);

    /**
     * Chapter link status, keyed ln_id alongside the four shared course keys.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postCourseLinkStatus(@Url String url,
                                            @Header("x-access-crs-token") String courseToken,
                                            @Field("p_id") String playerId,
                                            @Field("a_id") String accountId,
                                            @Field("crs_id") String courseId,
                                            @Field("cp_id") String chapterId,
                                            @Field("ln_id") String linkId);

    /**
     * Sends just the three course ids. The parameter is named token, but it sits in
     * x-access-crs-token like the other course calls. Graduation details travel separately through
     * postGraduationDetails.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> applyCouseGraduation(@Url String url,
                                            @Header("x-access-crs-token") String token,
                                            @Field("p_id") String playerId,
                                            @Field("a_id") String accountId,
                                            @Field("crs_id") String courseId);

    /**
     * Reads certificate state into CertificateStatus, sending crs_id, a_id and p_id in that order.
     */
    @FormUrlEncoded
    @POST
    Call<CertificateStatus> getCertificateStatus(@Url String url,
                                                 @Header("x-access-crs-token") String token,
                                                 @Field("crs_id") String courseId,
                                                 @Field("a_id") String accountId,
                                                 @Field("p_id") String playerId);

    /**
     * Sends the same ids as applyCouseGraduation and parses the reply into CourseGraduationStatus.
     */
    @FormUrlEncoded
    @POST
    Call<CourseGraduationStatus> getCourseGraduationStatus(@Url String url,
                                                           @Header("x-access-crs-token") String token,
                                                           @Field("p_id") String playerId,
                                                           @Field("a_id") String accountId,
                                                           @Field("crs_id") String courseId);

    /**
     * Same query keys and result type as getFeedMediaToken, but the token is sent as an
     * x-access-token header, not a query parameter. The two cannot be swapped without changing
     * where the server receives the token.
     */
    @GET
    Call<FeedMediaTokenBase> getCourseMediaUrl(@Url String url,
                                               @Header("x-access-token") String accountToken,
                                               @Query("p_id") String playerId,
                                               @Query("g_id") String groupId,
                                               @Query("m_url") String mediaUrl);

    @POST
    Call<ResponseBody> postGraduationDetails(@Url String url,
                                             @Header("x-access-crs-token") String token,
                                             @Body CourseGraduationRequest courseGraduationRequestModel);

    /**
     * Sends CoursePostRequest as a converter-serialized body, with the course token in the header
     * and a raw reply.
     */
    @POST
    Call<ResponseBody> submitCourseAssigProject(@Url String url,
                                                @Header("x-access-crs-token") String token,
                                                @Body CoursePostRequest coursePostRequestModel);


    /**
     * A GET with a_id as a query parameter and the token in the header.
     */
    @GET
    Call<Explore> fetchExploreData(@Url String url,
                                   @Header("x-access-token") String token,
                                   @Query("a_id") String accountId);

    @FormUrlEncoded
    @POST("popup/rd")
    Call<PopUpResponse> fetchPopUpWindowData(@Header("x-access-token") String token,
                                             @Field("pp_id") String popupId,
                                             @Field("g_id") String groupId,
                                             @Field("p_id") String playerId);

    /**
     * Headers come from two places: every entry of headerMaps plus the x-access-token header.
     * Retrofit rejects a null map, so callers pass an empty map when no extra headers are needed.
     * The ShareRequest body is converter-serialized.
     */
    @POST
    Call<ShareBase> generateCommonShareLink(@Url String url,
                                            @HeaderMap Map<String, String> headerMaps,
                                            @Header("x-access-token") String token,
                                            @Body ShareRequest shareRequest);

    /**
     * All inputs are query parameters, including the token as tokn. start, ipp and tz are
     * primitives and so always appear, e.g. ?tokn=…&a_id=…&start=0&ipp=10&tz=5.5&lng=….
     */
    @GET
    Call<UserInterestBase> fetchUserInterests(@Url String url,
                                              @Query("tokn") String token,
                                              @Query("a_id") String accountId,
                                              @Query("start") int start,
                                              @Query("ipp") int itemsPerPage,
                                              @Query("tz") double time_zone,
                                              @Query("lng") String language);

    /**
     * Posts a converter-serialized UserInterestPostBody; no separate token parameter is declared.
     */
    @POST
    Call<ResponseBody> submitUserInterests(@Url String url, @Body UserInterestPostBody userInterestPostBody);


    /**
     * A POST with no body parameter and no form fields, carrying only the token header. Retrofit
     * sends an empty request body for such a POST.
     */
    @POST
    Call<ExploreNew> fetchExploreNew(@Url String url,
                                     @Header("x-access-token") String token);

    /**
     * Fixed path logger/log, with no token header or tokn field. The five values go as s_id, e, b,
     * rf and u, and any null among them is left out of the body.
     */
    @FormUrlEncoded
    @POST("logger/log")
    Call<ResponseBody> logSessionEvent(@Field("s_id") String sess_id,
                                       @Field("e") String sess_event,
                                       @Field("b") String sess_body,
                                       @Field("rf") String sess_referrer,
                                       @Field("u") String sess_uuid);

    /**
     * As in generateCommonShareLink, headers merge from the map and the token. Here the group and
     * profile go as form fields instead of a ShareRequest body.
     */
    @FormUrlEncoded
    @POST
    Call<ShareBase> generateGroupShareLink(@Url String url,
                                           @HeaderMap Map<String, String> headerMaps,
                                           @Header("x-access-token") String token,
                                           @Field("g_id") String groupId,
                                           @Field("p_id") String profileId);

    /**
     * Sends a shared code and sec and parses the reply into GroupBase. Apart from the header map
     * no token is declared, so those extra headers are the only credentials this call carries.
     */
    @FormUrlEncoded
    @POST
    Call<GroupBase> groupDetailsShareLink(@Url String url,
                                          @HeaderMap Map<String, String> headerMaps,
                                          @Field("code") String code,
                                          @Field("sec") String sec);

    /**
     * Sends code with tokn and ah as form fields and no header token; the reply is raw.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> joinGroup(@Url String url,
                                 @Field("tokn") String token,
                                 @Field("p_id") String profileId,
                                 @Field("ah") String ah,
                                 @Field("code") String code);

    /**
     * Sends the build number bld_num and os_v, both as Strings, and parses the reply into
     * ForceUpdate.
     */
    @FormUrlEncoded
    @POST
    Call<ForceUpdate> checkForForcedUpdate(@Url String url, @Header("x-access-token") String token, @Field("bld_num") String buildNum, @Field("os_v") String os_v);

    /**
     * qus_res is the only field here that is neither a String nor a primitive. The text it becomes
     * is decided by Retrofit's parameter converters, not by this declaration, so check them before
     * changing its type.
     */
    @FormUrlEncoded
    @POST
    Call<IVQResponse> ivqUserResponse(@Url String url,
                                      @Header("x-access-token") String token,
                                      @Field("qus_id")String questionId,
                                      @Field("p_id")String playerId,
                                      @Field("a_id")String accountId,
                                      @Field("qus_res")JSONArray questionResponse,
                                      @Field("lec_id")String lectureId) ;

    /**
     * One call with p_id, g_id and pl_id, parsed into VideoRegister, the same reply type as the
     * user/init and user/register calls below.
     */
    @FormUrlEncoded
    @POST
    Call<VideoRegister> singleShotRegisterForQuiz(@Url String url,
                                                  @Header("x-access-token") String token,
                                                  @Field("p_id")String playerId,
                                                  @Field("g_id")String groupId,
                                                  @Field("pl_id")String pl_id);



    /**
     * File name nm, mode and ftype are all query parameters. Every value appears in the URL,
     * percent-encoded by Retrofit, and the reply parses into MediaToken.
     */
    @GET
    Call<MediaToken> getUploadCourseAttachmentToken(@Url String url, @Header("x-access-token") String token,
                                                    @Query("p_id") String p_id, @Query("g_id") String g_id,@Query("nm")String name,
                                                    @Query("mode") String mode, @Query("ftype") String ftype);

    /**
     * Fixed path user/init. The token is a header and the ids are form fields; user_idnt and
     * user_id are separate keys, and both are sent.
     */
    @FormUrlEncoded
    @POST("user/init")
    Call<VideoRegister> initiateUserForVideo(@Header("x-access-token") String token, @Field("user_idnt") String user_idnt,
                                             @Field("srv_id")String srv_id,@Field("g_id") String g_id,@Field("user_id") String user_id);

    /**
     * Fixed path user/register, sending user_idnt and i_adm. i_adm is a String, so a flag must be
     * passed as text, and null omits it.
     */
    @FormUrlEncoded
    @POST("user/register")
    Call<VideoRegister> registerUserForVideo(@Header("x-access-token") String token, @Field("user_idnt") String user_idnt,@Field("i_adm")String i_adm);

    /**
     * The chapter add, edit and delete calls use fixed paths and send the token twice, as header
     * and as tokn. Edit and delete name the chapter by cpt_id, while add sends only the name nm.
     */
    @FormUrlEncoded
    @POST("chapter/ad")
    Call<ResponseBody> addVideoTutorials(@Header("x-access-token") String token,
                                         @Field("tokn") String tokn, @Field("g_id") String g_id,
                                         @Field("user_id") String user_id, @Field("nm") String nm,
                                         @Field("pl_id") String pl_id);

    /**
     * Sends chapter cpt_id with the new nm within plugin pl_id.
     */
    @FormUrlEncoded
    @POST("chapter/ed")
    Call<ResponseBody> editVideoTutorials(@Header("x-access-token") String token,
                                          @Field("tokn") String tokn, @Field("g_id") String g_id,
                                          @Field("user_id") String user_id,
                                          @Field("cpt_id") String cpt_id, @Field("nm") String nm,
                                          @Field("pl_id") String pl_id);

    /**
     * Same keys as the edit call, minus nm.
     */
    @FormUrlEncoded
    @POST("chapter/dl")
    Call<ResponseBody> deleteVideoTutorials(@Header("x-access-token") String token,
                                            @Field("tokn") String tokn, @Field("g_id") String g_id,
                                            @Field("user_id") String user_id,
                                            @Field("cpt_id") String cpt_id,
                                            @Field("pl_id") String pl_id);

    /**
     * Reads the chapter list into Tutorials. The path prefix here is userchapter rather than
     * chapter.
     */
    @FormUrlEncoded
    @POST("userchapter/g_uchp")
    Call<Tutorials> getVideoTutorials(@Header("x-access-token") String token,
                                      @Field("tokn") String tokn, @Field("g_id") String g_id,
                                      @Field("user_id") String user_id,
                                      @Field("pl_id") String pl_id);


    /**
     * The chapter key is chap_id here, whereas the chapter add, edit and delete calls send cpt_id.
     */
    @FormUrlEncoded
    @POST("userchapter/open")
    Call<ResponseBody> acknowledgeVideoTutorials(@Header("x-access-token") String token,
                                                 @Field("tokn") String tokn, @Field("g_id") String g_id,
                                                 @Field("user_id") String user_id,
                                                 @Field("chap_id") String chap_id,
                                                 @Field("pl_id") String pl_id);

    //Add topic under tutorials
    @FormUrlEncoded
    @POST("topic/ad")
    Call<ResponseBody> addVideoTopic(@Header("x-access-token") String token,
                                     @Field("tokn") String tokn, @Field("g_id") String g_id,
                                     @Field("user_id") String user_id, @Field("cpt_id") String chapterId,
                                     @Field("nm") String nm, @Field("v_url") String videoUrl,
                                     @Field("p_url") String posterUrl, @Field("desc") String desc,
                                     @Field("pl_id") String pl_id);

    /**
     * Topic edits send the chapter as cpt_id and the topic as tpc_id, along with the name, video
     * URL, poster URL and description. Each is a String, so a null one is simply absent from the
     * body.
     */
    @FormUrlEncoded
    @POST("topic/ed")
    Call<ResponseBody> editVideoTopic(@Header("x-access-token") String token,
                                      @Field("tokn") String tokn, @Field("g_id") String g_id,
                                      @Field("user_id") String user_id, @Field("cpt_id") String chapterId,
                                      @Field("tpc_id") String tpc_id, @Field("nm") String nm,
                                      @Field("v_url") String videoUrl, @Field("p_url") String posterUrl,
                                      @Field("desc") String desc, @Field("pl_id") String pl_id);

    /**
     * Sends topic tpc_id in chapter cpt_id. Unlike the add and edit calls it sends no name or
     * URLs.
     */
    @FormUrlEncoded
    @POST("topic/dl")
    Call<ResponseBody> deleteVideoTopic(@Header("x-access-token") String token,
                                        @Field("tokn") String tokn, @Field("g_id") String g_id,
                                        @Field("user_id") String user_id, @Field("cpt_id") String chapterId,
                                        @Field("tpc_id") String tpc_id, @Field("pl_id") String pl_id);

    /**
     * The parameter is named cpt_id but is sent under chap_id, the key the userchaptertopic paths
     * use. The reply parses into VideoTopics.
     */
    @FormUrlEncoded
    @POST("userchaptertopic/g_tpc")
    Call<VideoTopics> getVideoTopics(@Header("x-access-token") String token,
                                     @Field("tokn") String tokn, @Field("g_id") String g_id,
                                     @Field("user_id") String user_id,
                                     @Field("chap_id") String cpt_id,
                                     @Field("pl_id") String pl_id);

    /**
     * Sends only the token header, g_id, tpc_id, chap_id and pl_id, without the tokn and user_id
     * fields its sibling calls carry. The raw reply is left for the caller to read.
     */
    @FormUrlEncoded
    @POST("userchaptertopic/g_rsc_vl")
    Call<ResponseBody> checkVideoAvailability(@Header("x-access-token") String token,
                                              @Field("g_id") String g_id,
                                              @Field("tpc_id") String tpc_id,
                                              @Field("chap_id") String cpt_id,
                                              @Field("pl_id") String pl_id);

    /**
     * Needs both chap_id and tpc_id, plus tokn and user_id, with a raw reply.
     */
    @FormUrlEncoded
    @POST("userchaptertopic/open")
    Call<ResponseBody> acknowledgeVideoTopic(@Header("x-access-token") String token,
                                             @Field("tokn") String tokn, @Field("g_id") String g_id,
                                             @Field("user_id") String user_id,
                                             @Field("chap_id") String cpt_id, @Field("tpc_id") String tpc_id,
                                             @Field("pl_id") String pl_id);

    /**
     * Uses the account x-access-token header rather than the course token header the course calls
     * use. It sends device d_id and client cl with the course, account, group and profile ids, and
     * the reply parses into CourseAuth.
     */
    @FormUrlEncoded
    @POST
    Call<CourseAuth> authenticateCourse(@Url String url,
                                        @Header("x-access-token") String token,
                                        @Field("crs_id") String courseId,
                                        @Field("a_id") String accountId,
                                        @Field("g_id") String groupId,
                                        @Field("p_id") String profileId,
                                        @Field("d_id") String deviceId,
                                        @Field("cl") String client);

    /**
     * The profile key here is pid without an underscore, unlike p_id everywhere else, so the
     * server sees the two as distinct keys.
     */
    @FormUrlEncoded
    @POST
    Call<MyCourseResponse> fetchMyCourses(@Url String url,
                                          @Header("x-access-token") String token,
                                          @Field("pid")String profileId);

}
