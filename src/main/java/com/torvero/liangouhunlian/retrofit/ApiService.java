/*
 * Declares the Retrofit contract for the app's backend, where each method maps one relative
 * endpoint path to an RxJava Observable of BaseEntity, whose payload is typed as a fastjson
 * JSONObject, JSONArray or plain String. Nearly every call is a form-encoded POST whose @Field
 * arguments become body fields, two are parameterless GETs and two are multipart uploads.
 * BaseObserver in this package is an Observer of the same BaseEntity type, so any of these
 * Observables can be subscribed with it to split success from error by status. Paged endpoints
 * take a page number and, on some paths, an explicit page_size.
 */
package com.torvero.liangouhunlian.retrofit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * Host root without a trailing slash; the two URLs below are derived from it, so changing it
     * moves both.
     */
    String BASE = "https://api.app.example";//请求地址

    /**
     * Ends in '/', which Retrofit requires of a base URL; since no path below starts with '/',
     * each is appended after it, e.g. login resolves to BASE + "/api/member/login".
     */
    String BASE_URL = BASE + "/";

    /**
     * Holds the same string as BASE_URL, so code building share links from it follows any change
     * to BASE.
     */
    String BASE_SHARED_URL = BASE + "/";//分享地址

    /**
     * Page length for callers of the paged endpoints; endpoints with a page_size field only send
     * it when the caller passes a value, and those taking just page send no size at all.
     */
    int PAGE_SIZE = 10;

    /**
     * Sends type as a decimal integer field; integral_config below posts to the same path with
     * type as a String but types the payload as raw String instead of a JSONArray, so pick by the
     * shape the caller wants to parse.
     */
    @FormUrlEncoded
    @POST("api/integral_config/index")
    Observable<BaseEntity<JSONArray>> integral_config_index(@Field("type") int type);

    @FormUrlEncoded
    @POST("api/member/login")
    Observable<BaseEntity<String>> login(@FieldMap Map<String, String> map);

    /**
     * 注册
     * String  phone    手机号码
     * String  password 密码
     * String  code     验证码
     */
    @FormUrlEncoded
    @POST("api/member/add")
    Observable<BaseEntity<String>> register(@Field("phone") String phone,@Field("password") String password,@Field("code")String code);

    /**
     忘记密码
     * String  phone
     * String  code
     * String  password
     */
    @FormUrlEncoded
    @POST("api/member/pw")
    Observable<BaseEntity<String>> forget(@Field("phone") String phone,@Field("password") String password,@Field("code")String code);

    /**
     获取验证码
     * String  phone 手机号码
     * String  type
     */
    @FormUrlEncoded
    @POST("api/Check_Code/getcode")
    Observable<BaseEntity<String>> getcode(@Field("phone") String phone,@Field("type") String type);


    /**
     * 上传一个文件
     */
    @Multipart
    @POST("api/upload/upload")
    Observable<BaseEntity<String>> uploadFile(@Part MultipartBody.Part file);

    /**
     * 上传多个文件
     */
    @Multipart
    @POST("api/upload/uploads")
    Observable<BaseEntity<JSONArray>> uploadFiles(@Part() List<MultipartBody.Part> files);

    /**
     * photo is sent as one plain text field, not a file part, so any image has to be reduced to a
     * string before this call; a null photo or option_id is omitted from the body rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("api/complaints/add")
    Observable<BaseEntity<String>> complaints_add(@Field("content") String content,@Field("option_id") String option_id,@Field("photo")String photo);

    /**
     投诉类型
     *String uid
     */
    @FormUrlEncoded
    @POST("api/complaints_option/index")
    Observable<BaseEntity<String>> complaints_option(@Field("uid") String uid);

    /*反馈意见*/
    @FormUrlEncoded
    @POST("api/feedback/add")
    Observable<BaseEntity<String>> feedback(@Field("content") String content);

    /*首页搜索*/
    @FormUrlEncoded
    @POST("api/home/search")
    Observable<BaseEntity<JSONObject>> home_search(@Field("type") String type,@Field("keyword")String keyword,@Field("page")int page,@Field("uid") String uid);

    /**
     * home_news, home_topic and home_knowledge share the same uid plus page shape and JSONObject
     * payload and differ only in path, so a paging helper written for one fits the others.
     */
    @FormUrlEncoded
    @POST("api/home/news")
    Observable<BaseEntity<JSONObject>> home_news(@Field("uid") String uid,@Field("page") int page);
    //话题秀
    @FormUrlEncoded
    @POST("api/home/topic")
    Observable<BaseEntity<JSONObject>> home_topic(@Field("uid") String uid,@Field("page") int page);
    //知识课
    @FormUrlEncoded
    @POST("api/home/knowledge")
    Observable<BaseEntity<JSONObject>> home_knowledge(@Field("uid") String uid,@Field("page") int page);
    //活动和知识下单
    @FormUrlEncoded
    @POST("api/order/index")
    Observable<BaseEntity<JSONObject>> order_index(@Field("page")int page,@Field("page_size") int page_size);
    //收藏知识和活动
    @FormUrlEncoded
    @POST("api/order/collect")
    Observable<BaseEntity<JSONObject>> order_collect(@Field("page")int page,@Field("page_size") int page_size);

    /**
     * The path segment is capitalised as written and sent verbatim; this list takes only page,
     * with no page_size field.
     */
    @FormUrlEncoded
    @POST("api/Integral/index")
    Observable<BaseEntity<JSONObject>> Integral_index(@Field("page")int page);

    /**
     * Paged list under credit_config; the unpaged credit_config method further down reads the same
     * resource prefix by GET and gets a JSONArray instead.
     */
    @FormUrlEncoded
    @POST("api/credit_config/credit_list")
    Observable<BaseEntity<JSONObject>> credit_list(@Field("page")int page,@Field("page_size") int page_size);

    /**
     * Same page and page_size fields as order_index and order_collect, but under the
     * knowledge_order prefix, so the two pairs are not interchangeable despite the matching
     * signatures.
     */
    @FormUrlEncoded
    @POST("api/knowledge_order/index")
    Observable<BaseEntity<JSONObject>> knowledge_order_index(@Field("page")int page,@Field("page_size") int page_size);

    /**
     * The method name drops "order" while the path keeps it: this posts to
     * knowledge_order/collect.
     */
    @FormUrlEncoded
    @POST("api/knowledge_order/collect")
    Observable<BaseEntity<JSONObject>> knowledge_collect(@Field("page")int page,@Field("page_size") int page_size);



    /*游戏列表游戏分类*/

    @FormUrlEncoded
    @POST("api/game/cats")
    Observable<BaseEntity<String>> game_cats(@Field("uid") String uid);

    /**
     * game_catid is the category filter sent as a string; page and page_size are both required
     * ints here, so callers must supply a size.
     */
    @FormUrlEncoded
    @POST("api/game/index")
    Observable<BaseEntity<JSONObject>> game_index(@Field("game_catid")String game_catid,@Field("page")int page,@Field("page_size")int page_size);

    /**
     * Takes only a game id and returns raw String data, not a parsed object.
     */
    @FormUrlEncoded
    @POST("api/game/starts")
    Observable<BaseEntity<String>> game_starts(@Field("game_id")String game_id);

    //话题秀列表
    @FormUrlEncoded
    @POST("api/topic/index")
    Observable<BaseEntity<JSONObject>> topic_index(@Field("cat_id")String cat_id,@Field("uid")String uid,@Field("page")int page);

    /*话题分类*/

    @FormUrlEncoded
    @POST("api/topic_cat/index")
    Observable<BaseEntity<JSONArray>> topic_cat_index(@Field("uid") String uid);


    /*轻课列表跟详情*/
    @FormUrlEncoded
    @POST("api/kn_cat/index")
    Observable<BaseEntity<JSONArray>> kn_cat_index(@Field("uid") String uid);

    /**
     * The category field is named kncat_id, not cat_id as in topic_index, so the two list calls
     * cannot share a field map.
     */
    @FormUrlEncoded
    @POST("api/knowledge/index")
    Observable<BaseEntity<JSONObject>> knowledge_index(@Field("kncat_id") String kncat_id,@Field("uid")String uid,@Field("page")int page);

    /**
     * Argument order is uid first, then id, the reverse of action_detail; both are Strings, so a
     * swapped call still compiles and silently sends the wrong ids.
     */
    @FormUrlEncoded
    @POST("api/knowledge/detail")
    Observable<BaseEntity<JSONObject>> knowledge_detail(@Field("uid") String uid,@Field("id")String id);

    //点赞
    @FormUrlEncoded
    @POST("api/home/likes")
    Observable<BaseEntity<String>> likes(@Field("id") String id,@Field("type") String type);
    //不喜欢
    @FormUrlEncoded
    @POST("api/home/dislike")
    Observable<BaseEntity<String>> dislike(@Field("id") String id,@Field("type") String type);

    /*    积分配置/搜索热词   */
    @FormUrlEncoded
    @POST("api/integral_config/index")
    Observable<BaseEntity<String>> integral_config(@Field("type") String type);
    /**
     * Paged by page alone under search_config, while the hot-word style config above lives under
     * integral_config.
     */
    @FormUrlEncoded
    @POST("api/search_config/index")
    Observable<BaseEntity<String>> search_index(@Field("page") int page);

    /*信用中心*/
    @GET("api/credit_config/index")
    Observable<BaseEntity<JSONArray>> credit_config();

    /*个人认证*/
    @GET("api/member/auth_detail")
    Observable<BaseEntity<JSONObject>> member_auth_detail();
    /**
     * Both ID card sides are sent as string fields, so images must already be turned into strings;
     * the matching read is the parameterless GET member_auth_detail.
     */
    @FormUrlEncoded
    @POST("api/member/auth")
    Observable<BaseEntity<JSONObject>> member_auth(@Field("card_positive")String card_positive,@Field("card_reverse")String card_reverse);

    //编辑个人资料
    @FormUrlEncoded
    @POST("api/member/edit")
    Observable<BaseEntity<String>> member_edit(@FieldMap Map<String, String> map);

    //支付
    @FormUrlEncoded
    @POST("api/pays/pay")
    Observable<BaseEntity<String>> pay(@Field("type") String type,@Field("order_num") String order_num);

    /*添加删除评论收藏*/

    // 收藏
    @FormUrlEncoded
    @POST("api/activity/collect")
    Observable<BaseEntity<JSONObject>> action_collect(@Field("id") String id,@Field("type") String type);

    // 报名
    @FormUrlEncoded
    @POST("api/activity/apply")
    Observable<BaseEntity<JSONObject>> action_apply(@Field("id") String id);

    // 提交评论
    @FormUrlEncoded
    @POST("api/activity/add_ful")
    Observable<BaseEntity<String>> add_ful(@Field("act_id") String act_id,@Field("content") String content,@Field("photo")String photo);

    // 取消收藏
    @FormUrlEncoded
    @POST("api/activity/del_collect")
    Observable<BaseEntity<JSONObject>> action_del_collect(@Field("id") String id,@Field("type") String type);

    // 浏览
    @FormUrlEncoded
    @POST("api/topic/browse")
    Observable<BaseEntity<JSONObject>> topic_browse(@Field("page") int page);

    // 活动评论列表
    @FormUrlEncoded
    @POST("api/Activity/ful")
    Observable<BaseEntity<JSONObject>> action_ful(@Field("page") int page, @Field("id") String id,@Field("uid") String uid);

    // 活动详情
    @FormUrlEncoded
    @POST("api/activity/detail")
    Observable<BaseEntity<JSONObject>> action_detail(@Field("id") String id,@Field("uid")String uid);

    // 点赞
    @FormUrlEncoded
    @POST("api/member/agree")
    Observable<BaseEntity<JSONObject>> agree(@Field("id") String id,@Field("type") String type);

    /**
     * type is a String field; the response is a JSONObject whatever type is sent.
     */
    @FormUrlEncoded
    @POST("api/platform/index")
    Observable<BaseEntity<JSONObject>> platform_index(@Field("type") String type);


    /*用户 --登录用户id*/
    @FormUrlEncoded
    @POST("api/member/info")
    Observable<BaseEntity<JSONObject>> member_info(@Field("uid") String uid, @Field("login_uid") String login_uid);

    //验证下列好友是否添加
    @FormUrlEncoded
    @POST("api/member/friend")
    Observable<BaseEntity<String>> member_friend(@Field("uid") String uid);

    /**
     * Looks up by a field named id, not uid as most member calls use.
     */
    @FormUrlEncoded
    @POST("api/member/referees")
    Observable<BaseEntity<JSONObject>> referees(@Field("id") String id);


    /*互助求助*/

    @FormUrlEncoded
    @POST("api/member/help_list")
    Observable<BaseEntity<JSONObject>> member_help_list(@Field("page") int page,@Field("page_size") int page_size);

    // 删除问答
    @FormUrlEncoded
    @POST("api/member/mess_del")
    Observable<BaseEntity<JSONObject>> mess_del(@Field("id") String id);
    // 已完成问答列表
    @FormUrlEncoded
    @POST("api/member/mess_com")
    Observable<BaseEntity<JSONObject>> mess_com(@Field("page")int page);


    /*首页活动列表*/
    @FormUrlEncoded
    @POST("api/home/activity")
    Observable<BaseEntity<JSONObject>> home_activity(@Field("page") int page);

    /*知识课报名*/
    @FormUrlEncoded
    @POST("api/Knowledge/apply")
    Observable<BaseEntity<JSONObject>> knowledge_apply(@Field("id") String id);

    /*消息通知跟详情   */

    @FormUrlEncoded
    @POST("api/message/lists")
    Observable<BaseEntity<JSONObject>> mess_lists(@Field("page") int page);

    /**
     * Detail and delete for messages both key on a single id field; mess_lists above supplies the
     * paged listing.
     */
    @FormUrlEncoded
    @POST("api/message/detail")
    Observable<BaseEntity<JSONObject>> message_detail(@Field("id") String id);


    /**
     * Sends exactly one id field despite the plural path; any batching is up to how the caller
     * formats that string.
     */
    @FormUrlEncoded
    @POST("api/message/dels")
    Observable<BaseEntity<JSONObject>> message_dels(@Field("id") String id);

    /*朋友坛评论与回复*/

    // 回复评论
    @FormUrlEncoded
    @POST("api/circle/reply")
    Observable<BaseEntity<JSONObject>> circle_reply(@Field("circle_id") String circle_id, @Field("ci_comment_id") String ci_comment_id, @Field("content") String content, @Field("ci_reply_id") String ci_reply_id);
    // 删除回复
    @FormUrlEncoded
    @POST("api/circle/replydel")
    Observable<BaseEntity<JSONObject>> circle_replydel(@Field("id") String id, @Field("uid") String uid);

    // 朋友坛评论列表
    @FormUrlEncoded
    @POST("api/circle/comlist")
    Observable<BaseEntity<JSONObject>> circle_comlist(@Field("id") String id, @Field("uid") String uid, @Field("page") int page);


    // 帖子详情 评论
    @FormUrlEncoded
    @POST("api/circle/adcomment")
    Observable<BaseEntity<JSONObject>> circle_comment(@Field("circle_id") String id, @Field("content") String content);
    // 朋友坛详情
    @FormUrlEncoded
    @POST("api/circle/detail")
    Observable<BaseEntity<JSONObject>> circle_detail(@Field("id") String id);

    // 朋友坛列表
    @FormUrlEncoded
    @POST("api/circle/index")
    Observable<BaseEntity<JSONObject>> circle_index(@Field("uid") String uid, @Field("page") int page);

    // 朋友坛发表
    @FormUrlEncoded
    @POST("api/circle/add")
    Observable<BaseEntity<String>> circle_add(@Field("content") String content,@Field("photo") String photo);

    /*朋友列表*/

    // 朋 友列表
    @FormUrlEncoded
    @POST("api/member/friend_list")
    Observable<BaseEntity<JSONObject>> friend_list(@Field("page")int page);

    // 联系人朋友列表
    @FormUrlEncoded
    @POST("api/member/users")
    Observable<BaseEntity<JSONArray>> users(@Field("ids") String ids);

    /**
     * Posts to member/index although the method is named friend_index; it pages by page only.
     */
    @FormUrlEncoded
    @POST("api/member/index")
    Observable<BaseEntity<JSONObject>> friend_index(@Field("page") int page);

    // 朋友 列表  消息
    @FormUrlEncoded
    @POST("api/member/friend_message")
    Observable<BaseEntity<JSONObject>> friend_message(@Field("page") int page);

    // 删除好友
    @FormUrlEncoded
    @POST("api/member/friend_del")
    Observable<BaseEntity<JSONObject>> friend_del(@Field("id") String id);


    /*话题详情*/
    // 话题详情
    @FormUrlEncoded
    @POST("api/topic/detail")
    Observable<BaseEntity<JSONObject>> topic_detail(@Field("id") String id, @Field("uid") String uid);

    // 评论列表
    @FormUrlEncoded
    @POST("api/topic/comlist")
    Observable<BaseEntity<JSONObject>> topic_comlist(@Field("id") String id, @Field("uid") String uid, @Field("page") int page);
    // 回复评论
    @FormUrlEncoded
    @POST("api/topic/reply")
    Observable<BaseEntity<JSONObject>> topic_reply(@Field("topic_id") String topic_id, @Field("comment_id") String comment_id, @Field("content") String content, @Field("reply_id") String reply_id);

    // 删除话题回复
    @FormUrlEncoded
    @POST("api/topic/replydel")
    Observable<BaseEntity<JSONObject>> topic_replydel(@Field("id") String id, @Field("uid") String uid);


    // 评论话题
    @FormUrlEncoded
    @POST("api/topic/comment")
    Observable<BaseEntity<JSONObject>> topic_comment(@Field("topic_id") String topic_id, @Field("content") String content);

    /**
     * Takes only page, with no uid, so the server decides whose recommendations apply.
     */
    @FormUrlEncoded
    @POST("api/topic/reme")
    Observable<BaseEntity<JSONObject>> topic_reme(@Field("page") int page);


    /**
     * member_topics, member_knowledges, member_circles and member_activitys all send uid and
     * login_uid as adjacent Strings, as do member_info and member_home, so swapping the two
     * arguments compiles and queries the wrong user.
     */
    @FormUrlEncoded
    @POST("api/member/topics")
    Observable<BaseEntity<JSONObject>> member_topics(@Field("uid") String uid,@Field("login_uid") String login_uid,@Field("page")int page);

    @FormUrlEncoded
    @POST("api/member/knowledges")
    Observable<BaseEntity<JSONObject>> member_knowledges(@Field("uid")String uid,@Field("login_uid") String login_uid,@Field("page")int page);

    /**
     * Same uid, login_uid and page shape as the other member content lists; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/member/circles")
    Observable<BaseEntity<JSONObject>> member_circles(@Field("uid") String uid,@Field("login_uid") String login_uid,@Field("page")int page);

    // 我参加的活动
    @FormUrlEncoded
    @POST("api/member/activitys")
    Observable<BaseEntity<JSONObject>> member_activitys(@Field("uid") String uid,@Field("login_uid") String login_uid,@Field("page")int page);

    /*公共请求*/
    //个人中心
    @FormUrlEncoded
    @POST("api/member/home")
    Observable<BaseEntity<JSONObject>> member_home(@Field("uid") String uid,@Field("login_uid") String login_uid);
    //轮播
    @FormUrlEncoded
    @POST("api/banner/index")
    Observable<BaseEntity<JSONObject>> banner(@Field("top") String top,@Field("page") String page,@Field("page_size") String page_size);

}
