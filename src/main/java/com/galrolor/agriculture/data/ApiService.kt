/*
 * Declares the HTTP calls the app makes to its agriculture backend as a Retrofit interface. They
 * cover expert questions, crop and soil checks, news, videos, cases, the shop with its cart,
 * orders and promotions, accounts and addresses, plus two OAuth calls. Retrofit builds the
 * implementation, and each method returns a cold RxJava 3 Observable, so a request is sent only
 * when a caller subscribes, and again on every new subscription. Replies are decoded into
 * BaseResponse when only the outcome matters, BaseDataResponse for one object, or
 * BaseDataListResponse for a list. The base URL and JSON converter come from whichever Retrofit
 * instance creates the implementation, and the interface keeps no state.
 */
package com.galrolor.agriculture.data

import com.galrolor.agriculture.entity.AddOrderBean
import com.galrolor.agriculture.entity.AddressBean
import com.galrolor.agriculture.entity.BaoGaoEntity
import com.galrolor.agriculture.entity.CaseDetailBean
import com.galrolor.agriculture.entity.CaseEntity
import com.galrolor.agriculture.entity.CaseIndexEntity
import com.galrolor.agriculture.entity.DiseaseListEntity
import com.galrolor.agriculture.entity.DuiHuanBean
import com.galrolor.agriculture.entity.ExpertListEntity
import com.galrolor.agriculture.entity.FileBean
import com.galrolor.agriculture.entity.GoodBean
import com.galrolor.agriculture.entity.GoodsDetailBean
import com.galrolor.agriculture.entity.HelperBean
import com.galrolor.agriculture.entity.ImageBean
import com.galrolor.agriculture.entity.IndexBean
import com.galrolor.agriculture.entity.InfoDetailBean
import com.galrolor.agriculture.entity.Information
import com.galrolor.agriculture.entity.InformationIndexBean
import com.galrolor.agriculture.entity.KanJiaBean
import com.galrolor.agriculture.entity.MiaoShaBean
import com.galrolor.agriculture.entity.OrderBean
import com.galrolor.agriculture.entity.OrderCommentBean
import com.galrolor.agriculture.entity.OrderDetailsBean
import com.galrolor.agriculture.entity.PointsBean
import com.galrolor.agriculture.entity.QianDaoBean
import com.galrolor.agriculture.entity.QuestionDetailEntity
import com.galrolor.agriculture.entity.QuestionDetailsEntity
import com.galrolor.agriculture.entity.QuestionsEntity
import com.galrolor.agriculture.entity.ReportDetailsBean
import com.galrolor.agriculture.entity.ShoppingCarBean
import com.galrolor.agriculture.entity.ShoppingIndexEntity
import com.galrolor.agriculture.entity.SnsEntity
import com.galrolor.agriculture.entity.SolveDetailBean
import com.galrolor.agriculture.entity.TeachingIndexBean
import com.galrolor.agriculture.entity.TuanGouBean
import com.galrolor.agriculture.entity.UserInfoBean
import com.galrolor.agriculture.entity.VersionBean
import com.galrolor.agriculture.entity.Video
import com.galrolor.agriculture.entity.VideoDetailsBean
import com.galrolor.agriculture.entity.WangDianEntity
import com.galrolor.agriculture.entity.WenTiEnity
import com.galrolor.agriculture.entity.WenZhenEntity
import com.galrolor.agriculture.entity.WxGoodsHuobaoBean
import com.galrolor.agriculture.entity.WxLoginBean
import com.galrolor.agriculture.entity.WxMyActivityBean
import com.galrolor.agriculture.entity.WxSignPost
import com.galrolor.agriculture.entity.XieYiDetaileBean
import com.galrolor.agriculture.entity.ZhiDetailsBean
import com.galrolor.agriculture.entity.ZpClassifyBean
import com.galrolor.agriculture.entity.ZuoWuClassify
import com.galrolor.agriculture.entity.base.BaseDataListResponse
import com.galrolor.agriculture.entity.base.BaseDataResponse
import com.galrolor.agriculture.entity.base.BaseResponse
import com.galrolor.quiz.entity.Oauth2Entity

import io.reactivex.rxjava3.core.Observable

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * GET methods put their arguments in the query string. FormUrlEncoded POSTs send them as form
 * fields, and FieldMap methods send whatever keys the caller puts in the map. Multipart methods
 * send each map entry as a named part. Kotlin default values are filled in at the call site, so
 * omitted arguments are still sent: expertList(2) requests
 * type=2&class_id=&disease_id=&time=&page=1. JvmSuppressWildcards keeps the Java signature as
 * Map<String, RequestBody> or Map<String, Object> without a wildcard, so Retrofit sees the plain
 * value type. The second editAddress overload posts to the same path but sends only default,
 * address_id and status, with the first two as strings.
 */
interface ApiService {
    /**
     * Exchanges an OAuth2 authorization code for an access token, sending appid, secret, code and
     * grant_type as query parameters. The leading slash makes Retrofit resolve the path against
     * the root of the base URL's host, dropping any path segment the base URL carries. The
     * relative paths further down are appended to the base URL instead. The reply is decoded
     * straight into Oauth2Entity rather than one of the backend envelopes, so its shape follows
     * that token service and not the app server.
     */
    @GET("/sns/oauth2/access_token")
    fun accessToken(
        @Query("appid") appid: String,
        @Query("secret") secret: String,
        @Query("code") code: String,
        @Query("grant_type") grant: String): Observable<Oauth2Entity>

    /**
     * Requests the user profile for an access_token and openid, the values an OAuth2 token
     * exchange issues, so accessToken has to succeed before this call has anything to send. It
     * uses the same root-relative path handling as accessToken, so it resolves to the base host's
     * /sns/userinfo. Its SnsEntity reply likewise bypasses BaseResponse and its subclasses, so
     * nothing here reads a backend status code for it. An error surfaces only through the
     * Observable's error path.
     */
    @GET("/sns/userinfo")
    fun snsUserInfo(
        @Query("access_token") access_token: String,
        @Query("openid") openid: String
    ): Observable<SnsEntity>

    //分类资讯
    @GET("app_classify_info")
    fun classifyInfo(@Query("classify_id") classifyId: String, @Query("page") page: Int,@Query("type") type: Int=0): Observable<BaseDataListResponse<Information>>

    //专家列表
    @GET("app_expert_list")
    fun expertList(@Query("type") type: Int, @Query("class_id") classifyId: String="", @Query("disease_id") diseaseId: String="",@Query("time") time: String="",@Query("page") page: Int=1): Observable<BaseDataListResponse<ExpertListEntity>>

    //我的提问
    @GET("app_mine_questions")
    fun mineQuestions( @Query("type") type: String, @Query("class_id") classifyId: String, @Query("disease_id") diseaseId: String, @Query("time") time: String): Observable<BaseDataListResponse<QuestionsEntity>>

    //专家回答
    @FormUrlEncoded
    @POST("app_expert_answer")
    fun expertAnswer( @Field("one_id") id: Int, @Field("content") content: String="", @Field("resource") resource: String="",@Field("audio") audio: String=""): Observable<BaseResponse>

    //我的提问详情
    @FormUrlEncoded
    @POST("app_mine_question_detail")
    fun mineQuestionDetail( @Field("id") id: Int=0, @Field("type") type: Int): Observable<BaseDataResponse<QuestionDetailsEntity>>

    //文件上传
    @Multipart
    @POST("app_file_upload")
    fun uploadFileAPP(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<BaseDataResponse<FileBean>>

    //直通专家提交
    @FormUrlEncoded
    @POST("app_one_wen")
    fun appOneWen( @Field("w_title") w_title: String, @Field("w_classify_id") w_classify_id: Int, @Field("zheng_id") zheng_id: Int, @Field("num") num: Int, @Field("describe") describe: String,@Field("resource") resource: String,@Field("audio") audio: String): Observable<BaseResponse>

    //病虫害鉴定提交
    @FormUrlEncoded
    @POST("app_fruit_check")
    fun appFruitCheck( @FieldMap params: Map<String,@JvmSuppressWildcards Any>): Observable<BaseResponse>

    //土壤检测提交
    @FormUrlEncoded
    @POST("app_soil_check")
    fun appSoilCheck( @FieldMap params: Map<String,@JvmSuppressWildcards Any>): Observable<BaseResponse>

    //追问
    @FormUrlEncoded
    @POST("app_zhui_post")
    fun appZhuiPost( @Field("one_id") zhui_id: Int, @Field("content") content: String="", @Field("resource") resource: String="",@Field("audio") audio: String="",@Field("mem_id") mem_id: Int=0,@Field("type") type: Int=0): Observable<BaseResponse>

    //直之详情
    @FormUrlEncoded
    @POST("app_zhi_detail")
    fun appZhiDetail( @Field("id") id: Int, @Field("zhi_id") zhi_id: Int): Observable<BaseDataResponse<ZhiDetailsBean>>

    //上传图片
    @Multipart
    @POST("app_more_upload")
    fun uploadImgAPP(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<BaseDataResponse<ImageBean>>

    //签到列表
    @GET("wx_sign_index")
    fun wxSignIndex(): Observable<BaseDataListResponse<QianDaoBean>>

    //拼团商品
    @GET("wx_assemble")
    fun wxAssemble(): Observable<BaseDataResponse<TuanGouBean>>

    //拼团详情
    @FormUrlEncoded
    @POST("wx_Detailassemble")
    fun wxDetailassemble(@Field("assemble_id") assemble_id: Int): Observable<BaseDataResponse<GoodsDetailBean>>

    //商城首页
    @GET("app_shopping_index")
    fun appShoppingIndex(): Observable<BaseDataResponse<ShoppingIndexEntity>>

    //秒杀商品
    @GET("wx_seckill")
    fun wxSeckill(): Observable<BaseDataResponse<MiaoShaBean>>

    //秒杀详情
    @FormUrlEncoded
    @POST("wx_Detailseckill")
    fun wxDetailseckill(@Field("seckill_id") seckill_id: Int): Observable<BaseDataResponse<GoodsDetailBean>>

    //搜索商品
    @GET("app_classify_goods")
    fun appClassifyGoods(@Query("classify_id") classify_id: String, @Query("keywords") keywords: String="", @Query("is_tui") is_tui: Int=1,@Query("sales") sort: Int=1,@Query("price") price: Int=1,@Query("page") page: Int=1): Observable<BaseDataListResponse<GoodBean>>

    //病害列表
    @GET("app_disease_list")
    fun appDiseaseList( @Query("id") id: Int=0): Observable<BaseDataListResponse<DiseaseListEntity>>

    //商品详情
    @FormUrlEncoded
    @POST("app_goods_detail")
    fun goodsDetail( @Field("good_id") good_id: Int): Observable<BaseDataResponse<GoodsDetailBean>>

    /**
     * The method has no FormUrlEncoded annotation and no parameters, so Retrofit sends this POST
     * with a zero-length body. Whatever the server needs to act on the call cannot come from this
     * declaration itself. Only the BaseResponse envelope is decoded, so a caller learns whether
     * the server accepted the request and receives no data back. wxSignPost below is declared the
     * same way but decodes a WxSignPost payload.
     */
    @POST("wx_app_down")
    fun wxAppDown(): Observable<BaseResponse>

    //版本检查
    @FormUrlEncoded
    @POST("wx_ban_replace")
    fun wxBanReplace( @Field("banben") banben: String="",@Field("model") model: String="android"): Observable<BaseDataResponse<VersionBean>>

    //意见反馈
    @FormUrlEncoded
    @POST("wx_opinion_save")
    fun wxOpinionSave( @Field("content") content: String,@Field("qq") qq: String,@Field("images") images: String): Observable<BaseDataResponse<WxSignPost>>

    //发送短信
    @FormUrlEncoded
    @POST("app_sendmsg")
    fun sendMsg( @Field("phone") phone: String="",@Field("type") type: String=""): Observable<BaseDataResponse<Any>>

    //手机登录
    @FormUrlEncoded
    @POST("app_login")
    fun login( @Field("phone") phone: String="",@Field("password") password: String=""): Observable<BaseDataResponse<Any>>

    //注册
    @FormUrlEncoded
    @POST("app_register")
    fun register( @Field("phone") phone: String="",@Field("code") code: String="",@Field("password") password: String="",@Field("password1") password1: String=""): Observable<BaseDataResponse<Any>>

    //签到
    @POST("wx_sign_post")
    fun wxSignPost(): Observable<BaseDataResponse<WxSignPost>>

    //我的积分记录
    @GET("app_mine_points")
    fun appMinePoints(): Observable<BaseDataResponse<PointsBean>>

    //微信登录
    @FormUrlEncoded
    @POST("app_wxlogin")
    fun wxlogin( @Field("name") name: String,@Field("wx_avatar") wxAvatar: String,@Field("unionid") unionid: String): Observable<BaseDataResponse<WxLoginBean>>

    //订单详情
    @FormUrlEncoded
    @POST("wx_order_detail")
    fun wxOrderDetail( @Field("order_id") order_id: Int): Observable<BaseDataResponse<OrderDetailsBean>>

    //发货订单
    @FormUrlEncoded
    @POST("app_wuliu_post")
    fun appWuliuPost( @Field("id") id: Int, @Field("wu_comp") company: String,@Field("wu_order") orderNo: String,@Field("type") type: Int): Observable<BaseResponse>

    //提交订单评论
    @FormUrlEncoded
    @POST("wx_Commentsave")
    fun wxCommentsave( @Field("id") id: Int, @Field("content") content: String,@Field("images") images: String): Observable<BaseDataListResponse<OrderBean>>

    //加入购物车
    @FormUrlEncoded
    @POST("wx_add_cart")
    fun addCart( @Field("good_id") good_id: Int, @Field("unit_id") unit_id: Int,@Field("num") num: Int): Observable<BaseResponse>

    //购物车加减
    @GET("wx_cart_num")
    fun wxCartNum( @Query("cart_id") cart_id: Int, @Query("type") type: Int): Observable<BaseResponse>

    //删除购物车
    @FormUrlEncoded
    @POST("wx_del_cart")
    fun wxDelCart( @Field("ids") ids: String): Observable<BaseResponse>

    //确认订单
    @FormUrlEncoded
    @POST("wx_que_order")
    fun wx_que_order( @Field("order_id") order_id: Int): Observable<BaseDataListResponse<OrderBean>>

    //退款
    @FormUrlEncoded
    @POST("wx_refund")
    fun wxRefund( @Field("order_id") order_id: Int, @Field("msg") msg: String): Observable<BaseDataListResponse<OrderBean>>

    //商城订单列表
    @GET("wx_type_orders")
    fun wxTypeOrders( @Query("type_id") type_id: Int): Observable<BaseDataListResponse<OrderBean>>

    //购物车列表
    @GET("wx_cart_list")
    fun wxCartList( ): Observable<BaseDataListResponse<ShoppingCarBean>>

    //绑定手机号
    @FormUrlEncoded
    @POST("wx_appBinding_phone")
    fun wxAppBindingPhone( @FieldMap params: Map<String,@JvmSuppressWildcards Any>): Observable<BaseDataResponse<Any>>

    //添加地址
    @FormUrlEncoded
    @POST("app_add_address")
    fun addAddress( @Field("phone") phone: String, @Field("address_name") name: String="", @Field("province") province: String="",
                    @Field("city") city: String="", @Field("area") area: String="", @Field("ragion") ragion: String="",
                    @Field("default") defaultA: Int=0): Observable<BaseDataListResponse<GoodBean>>

    //修改地址
    @FormUrlEncoded
    @POST("app_edit_address")
    fun editAddress( @Field("phone") phone: String, @Field("address_name") name: String="", @Field("province") province: String="",
                    @Field("city") city: String="", @Field("area") area: String="", @Field("ragion") ragion: String="",
                    @Field("default") defaultA: Int=0,@Field("address_id") addressID: Int=0,@Field("status") status: Int=0): Observable<BaseDataListResponse<GoodBean>>

    //修改默认地址
    @FormUrlEncoded
    @POST("app_edit_address")
    fun editAddress( @Field("default") defaultA: String="",@Field("address_id") addressID: String="",@Field("status") status: Int=0): Observable<BaseDataListResponse<GoodBean>>

    //地址列表
    @GET("app_address_list")
    fun addressList(): Observable<BaseDataListResponse<AddressBean>>

    //我的活动
    @GET("wx_my_activity")
    fun wxMyActivity(): Observable<BaseDataListResponse<WxMyActivityBean>>

    /**
     * A parameterless GET that decodes a list envelope of HelperBean. Unlike classifyInfo,
     * classifyCase or appWangAll, it takes no page argument, so the server alone decides how many
     * entries one reply holds. A caller cannot ask for more than that reply. Because the call
     * carries no arguments, every subscription asks for the same resource.
     */
    @GET("wx_helping")
    fun wxHelping(): Observable<BaseDataListResponse<HelperBean>>

    //下单
    @FormUrlEncoded
    @POST("wx_add_order")
    fun wxAddOrder( @FieldMap params: Map<String,@JvmSuppressWildcards Any>): Observable<BaseDataResponse<AddOrderBean>>

    //修改订单地址
    @FormUrlEncoded
    @POST("app_edit_order_address")
    fun appEditOrderAddress( @Field("order_id") id: Int, @Field("address_id") address_id: Int): Observable<BaseDataResponse<OrderDetailsBean>>

    //保存订单
    @FormUrlEncoded
    @POST("wx_save_order")
    fun wxSaveOrder( @FieldMap params: Map<String,@JvmSuppressWildcards Any>): Observable<BaseResponse>

    //资讯首页
    @GET("app_info_index")
    fun infoIndex(): Observable<BaseDataResponse<InformationIndexBean>>

    //问答详情
    @FormUrlEncoded
    @POST("app_question_detail")
    fun appQuestionDetail( @Field("id") id: Int): Observable<BaseDataResponse<QuestionDetailEntity>>

    //更多问答
    @GET("app_question_list")
    fun appQuestionList( @Query("wen_class") type: Int): Observable<BaseDataListResponse<WenTiEnity>>

    //问诊列表
    @GET("app_wenzhen_index")
    fun appWenzhenIndex(): Observable<BaseDataListResponse<WenZhenEntity>>

    //搜索网点列表
    @GET("app_wang_all")
    fun appWangAll( @Query("lnt") lnt: String,@Query("lat") lat: String, @Query("keywords") keywords: String, @Query("page") page: Int): Observable<BaseDataListResponse<WangDianEntity>>

    //互宝赚
    @FormUrlEncoded
    @POST("wx_goods_huobao")
    fun wxGoodsHuobao( @Field("good_id") good_id: Int): Observable<BaseDataListResponse<WxGoodsHuobaoBean>>

    //开通会员
    @FormUrlEncoded
    @POST("wx_open_vip")
    fun wxOpenVip( @Field("code") info_id: String): Observable<BaseResponse>

    //协议详情
    @GET("wx_xieyi_detail")
    fun wxXieyiDetail(): Observable<BaseDataResponse<XieYiDetaileBean>>

    //资讯详情
    @FormUrlEncoded
    @POST("app_info_detail")
    fun infoDetail( @Field("info_id") info_id: String): Observable<BaseDataResponse<InfoDetailBean>>

    //分类视频
    @GET("app_classify_videos")
    fun classifyVideos(@Query("classify_id") classifyId: String, @Query("keywords") keywords: String, @Query("page") page: Int): Observable<BaseDataListResponse<Video>>

    //视频详情
    @FormUrlEncoded
    @POST("app_video_detail")
    fun videoDetail( @Field("video_id") video_id: String): Observable<BaseDataResponse<VideoDetailsBean>>

    /**
     * A parameterless GET that returns a single ZpClassifyBean inside BaseDataResponse rather than
     * a list envelope, so the whole reply decodes as one object. appZuoClassify, just below, has
     * the same shape. Callers read the data field for the result instead of iterating a list.
     */
    @GET("app_zp_classify")
    fun appZpClassify( ): Observable<BaseDataResponse<ZpClassifyBean>>

    //作物分类
    @GET("app_zuo_classify")
    fun appZuoClassify( ): Observable<BaseDataResponse<ZuoWuClassify>>

    //首页
    @GET("app_index")
    fun appIndex( ): Observable<BaseDataResponse<IndexBean>>

    //我的邀请
    @GET("app_mine_yao")
    fun appMineYao( ): Observable<BaseDataResponse<InviteBean>>

    //保存邀请码
    @FormUrlEncoded
    @POST("app_yao_code_save")
    fun appYaoCodeSave( @Field("yao_code") yao_code: String): Observable<BaseDataResponse<InviteBean>>

    //个人信息
    @GET("app_mine_index")
    fun appMineIndex( ): Observable<BaseDataResponse<UserInfoBean>>

    //修改密码
    @FormUrlEncoded
    @POST("app_edit_password")
    fun appEditPassword( @FieldMap params:Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse>

    //修改个人信息
    @FormUrlEncoded
    @POST("app_mine_edit")
    fun appMineEdit( @FieldMap params:Map<String, @JvmSuppressWildcards Any>): Observable<BaseDataResponse<WxSignPost>>

    //我的收藏
    @GET("app_mine_collection")
    fun appMineCollection(@Query("type") type: String): Observable<BaseDataListResponse<Any>>

    //分类案例
    @GET("app_classify_case")
    fun classifyCase(@Query("classify_id") classify_id: String, @Query("page") page: Int): Observable<BaseDataListResponse<CaseEntity>>

    //参与活动
    @FormUrlEncoded
    @POST("app_join_activity")
    fun appJoinActivity( @Field("info_id") info_id: String): Observable<BaseDataResponse<WxSignPost>>

    //案例首页
    @GET("app_case_index")
    fun caseIndex( ): Observable<BaseDataResponse<CaseIndexEntity>>

    //案例详情
    @FormUrlEncoded
    @POST("app_case_detail")
    fun caseDetail( @Field("case_id") case_id: String): Observable<BaseDataResponse<CaseDetailBean>>

    //点赞
    @FormUrlEncoded
    @POST("app_dian_zan")
    fun dianZan( @Field("case_id") case_id: Int,@Field("model") model: Int,@Field("type") type: Int=1): Observable<BaseDataResponse<WxSignPost>>

    //评论
    @FormUrlEncoded
    @POST("app_comments_save")
    fun comments( @Field("case_id") case_id: Int,@Field("comments") content: String,@Field("type") type: Int=1): Observable<BaseDataResponse<WxSignPost>>

    //收藏
    @FormUrlEncoded
    @POST("app_collect_save")
    fun collect( @Field("recourse_id") recourse_id: Int,@Field("model") model: Int,@Field("type") type: Int=1): Observable<BaseDataResponse<Any>>

    //我的报告
    @GET("app_mine_report")
    fun mineReport( @Query("type") type: String, @Query("model") model: Int): Observable<BaseDataListResponse<BaoGaoEntity>>

    //订单评论
    @GET("wx_Commentindex")
    fun wxCommentIndex( @Query("id") id: Int): Observable<BaseDataListResponse<OrderCommentBean>>

    //教学视频首页
    @GET("app_teaching_index")
    fun teachingIndex( ): Observable<BaseDataResponse<TeachingIndexBean>>

    //报告详情
    @FormUrlEncoded
    @POST("app_report_detail")
    fun appReportDetail( @Field("id") id: Int,@Field("model") model: Int): Observable<BaseDataResponse<ReportDetailsBean>>

    //全部评论
    @GET("app_all_comments")
    fun appAllComments( @Query("good_id") good_id: Int, @Query("page") page: Int=1): Observable<BaseDataListResponse<QuestionDetailEntity.Comment>>

    //兑换首页
    @GET("app_ingood_index")
    fun appIngoodIndex( ): Observable<BaseDataResponse<DuiHuanBean>>

    //砍价首页
    @GET("app_bargain_index")
    fun appBargainIndex( ): Observable<BaseDataResponse<KanJiaBean>>

    //砍价详情
    @FormUrlEncoded
    @POST("app_bargain_detail")
    fun appBargainDetail( @Field("good_id") good_id: Int): Observable<BaseDataResponse<GoodsDetailBean>>

    //解决方案
    @FormUrlEncoded
    @POST("app_solve_detail")
    fun appSolveDetail( @Field("id") id: Int,@Field("model") model: Int): Observable<BaseDataResponse<SolveDetailBean>>

}
