/*
 * Builds the home screen from one index request and a fixed two-slide banner. fetch() calls
 * api.appIndex() on an IO thread and handles the reply on the main thread. On success it fills the
 * image banner, the icon grid, the goods view, the hot-question list and the case list, stores the
 * unread report count, and may show a popup. initData() starts the fetch and the fixed banner, and
 * initListener() wires the "more" links. A "refresh_target" String event runs fetch() again, which
 * rebuilds every adapter from the new reply.
 */
package com.galrolor.agriculture.ui.home

import android.widget.ImageView
import android.widget.TextView
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.dialog.DialogUtils
import com.galrolor.agriculture.entity.BannerBean
import com.galrolor.agriculture.entity.CaseEntity
import com.galrolor.agriculture.entity.IndexBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.home.example.ExampleActivity
import com.galrolor.agriculture.ui.home.example.ExampleDetailsActivity
import com.galrolor.agriculture.ui.home.info.InformationActivity
import com.galrolor.agriculture.ui.home.info.InformationDetailsActivity
import com.galrolor.agriculture.ui.home.inquiry.InquiryActivity
import com.galrolor.agriculture.ui.home.report.MyReportActivity
import com.galrolor.agriculture.ui.home.request.RequestActivity
import com.galrolor.agriculture.ui.mine.CommonWebViewActivity
import com.galrolor.agriculture.ui.mine.question.QuestionDetailsActivity
import com.galrolor.agriculture.ui.mine.task.TaskActivity
import com.galrolor.agriculture.ui.store.GoodsListActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.view.MyPointTextView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.util.BannerUtils
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {

    private lateinit var hotIssueAdapter: BaseQuickAdapter<IndexBean.Question, BaseViewHolder>
    private lateinit var naviAdapter: BaseQuickAdapter<IndexBean.IndexIcon, BaseViewHolder>
    /**
     * fetch() sets this after initNavi() has built the grid, and the grid reads it only when a row
     * is bound.
     */
    var report_msg =0//我的报案未读数量
    override fun start() {
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
    }

    override fun lazyLoad() {
    }

    /**
     * The fixed banner uses only local drawables, so it is set up at once rather than waiting for
     * the network reply.
     */
    override fun initData() {
        fetch()
        initBannerChouJiang(arrayListOf(R.drawable.icon22,  R.drawable.zhuan_pan))
    }

    /**
     * Each "more" link opens a full list screen; the goods list gets an empty first argument and a
     * fixed title.
     */
    override fun initListener() {
        ll_more.click {
            GoodsListActivity.open(requireContext(),"","更多商品")
        }
        ll_more_issue.click {
            requireContext().startActivity<InquiryActivity>()
        }
        ll_more_an_li.click {
            requireContext().startActivity<ExampleActivity>()
        }
    }

    /**
     * The cast gives the layout's banner view the BannerBean item type so this adapter can be
     * attached. Each slide image is loaded from baseUrl plus the slide's relative path.
     */
    private fun initBanner(banars: List<BannerBean>){
        (banner as Banner<BannerBean, BannerImageAdapter<BannerBean>>).setAdapter(object : BannerImageAdapter<BannerBean>(banars) {
            override fun onBindView(holder: BannerImageHolder, data: BannerBean, position: Int, size: Int) {
                Glide.with(holder.itemView).load(RetrofitClient.baseUrl+data.b_image).into(holder.imageView)
                holder.imageView.click {
                    // The slide's model and resource_id are passed to PublicUtils.bannerSkip,
                    // which picks the target screen.
                    PublicUtils.bannerSkip(requireContext(),data.model,data.resource_id)
                }
            }
        })
        // Ties the banner to this fragment's lifecycle.
        banner.addBannerLifecycleObserver(this)
        banner.setIndicator(RectangleIndicator(context))
        // Normal and selected indicator widths are both 15dp, and the spacing is 0. The indicators
        // therefore sit edge to edge and differ only in how they are drawn.
        banner.setIndicatorNormalWidth(BannerUtils.dp2px(15f).toInt())
        banner.setIndicatorSelectedWidth(BannerUtils.dp2px(15f).toInt())
        banner.setIndicatorSpace(BannerUtils.dp2px(0f).toInt())
        banner.setIndicatorRadius(3)
    }

    /**
     * Slides are matched to pages by position, not by drawable. Position 0 opens baseUrl +
     * "wx_choujiang?token=…" and position 1 opens baseUrl + "wx_zhuanpan?token=…", with the user's
     * LocalData.token added as a query parameter. Any other position does nothing on click.
     */
    private fun initBannerChouJiang(banars: List<Int>){
        (banner_chou_jiang as Banner<Int, BannerImageAdapter<Int>>).setAdapter(object : BannerImageAdapter<Int>(banars) {
            override fun onBindView(holder: BannerImageHolder, data: Int, position: Int, size: Int) {
                // FIT_XY stretches each drawable to fill the slide without keeping its aspect
                // ratio.
                holder.imageView.scaleType=ImageView.ScaleType.FIT_XY
                Glide.with(holder.itemView).load(data).into(holder.imageView)
                holder.imageView.click {
                    when(position){
                        0 -> CommonWebViewActivity.open(context,"抽奖","", RetrofitClient.baseUrl+"wx_choujiang?token=${LocalData.token}")
                        1 -> CommonWebViewActivity.open(context,"抽奖","", RetrofitClient.baseUrl+"wx_zhuanpan?token=${LocalData.token}")
                    }
                }
            }
        })
        banner_chou_jiang.addBannerLifecycleObserver(this)
    }

    /**
     * Builds the icon grid from the server list. Each icon's image path is relative to baseUrl.
     */
    private fun initNavi(navis: ArrayList<IndexBean.IndexIcon>){
        naviAdapter = object : BaseQuickAdapter<IndexBean.IndexIcon, BaseViewHolder>(R.layout.item_navi, navis) {
            override fun convert(holder: BaseViewHolder, item: IndexBean.IndexIcon) {
                Glide.with(holder.itemView).load(RetrofitClient.baseUrl+item.images).into(holder.itemView.findViewById(R.id.img_image))
                holder.itemView.findViewById<TextView>(R.id.tv_title).text=item.cla_name
                // Only the icon with id 6 shows the unread report count. For example, report_msg =
                // 3 gives "3" on that badge, and every other icon is set to "0". Because the text
                // is set on every bind, recycled rows never keep another row's count.
                if (item.id ==6){//我的报案未读数量
                    holder.itemView.findViewById<MyPointTextView>(R.id.countNew1).text = report_msg.toString()+""
                }else{
                    holder.itemView.findViewById<MyPointTextView>(R.id.countNew1).text = "0"
                }

                holder.itemView.setOnClickListener {
                    // Ids 1–6 each open one screen, and any other id does nothing when tapped.
                    when(item.id){
                        1->requireContext().startActivity<TaskActivity>()//任务
                        2->context.startActivity<InformationActivity>() //热点资讯
                        3->context.startActivity<ExampleActivity>()//案例
                        4->context.startActivity<RequestActivity>()//报案
                        5->context.startActivity<InquiryActivity>()//问诊
                        6->context.startActivity<MyReportActivity>()//我的报案
                    }
                }
            }
        }
        recycler_navi.adapter=naviAdapter
    }

    /**
     * Builds the hot-question list, one row per question with title, description, time and avatar.
     */
    private fun initHotIssue(questions: ArrayList<IndexBean.Question>){
        hotIssueAdapter = object : BaseQuickAdapter<IndexBean.Question, BaseViewHolder>(R.layout.item_hot_issue,questions){
            override fun convert(holder: BaseViewHolder, item: IndexBean.Question) {
                holder.setText(R.id.title,item.name)
                holder.setText(R.id.content,item.describe)
                holder.setText(R.id.time,item.add_time)
                // Unlike the other images on this screen, the avatar is loaded as given, without
                // the baseUrl prefix.
                Glide.with(context).load(item.avatar).into(holder.itemView.findViewById<CircleImageView>(R.id.avatar))
                // User types 0 and 1 both label the button "详情". Any other type keeps the layout's
                // own text.
                if(LocalData.myType == 0){
                    holder.setText(R.id.bt_jie_da,"详情")
                }else if(LocalData.myType == 1){
                    holder.setText(R.id.bt_jie_da,"详情")
                }
                holder.itemView.findViewById<Button>(R.id.bt_jie_da).click {
                    // The first argument is the fixed value 1, and the second is this question's
                    // id.
                    QuestionDetailsActivity.open(context,1,item.id)
                }
            }

        }
        recycler_hot_issue.adapter=hotIssueAdapter
        recycler_hot_issue.layoutManager=LinearLayoutManager(context)
    }

    private lateinit var qualityCaseAdapter: BaseQuickAdapter<CaseEntity, BaseViewHolder>
    private fun initQualityCase(cases: ArrayList<CaseEntity>){
        qualityCaseAdapter = object : BaseQuickAdapter<CaseEntity, BaseViewHolder>(R.layout.item_quality_case,cases){
            override fun convert(holder: BaseViewHolder, item: CaseEntity) {

               // Only the first image of a case is shown. When a case has no images the view is
               // cleared, so a recycled row does not keep the previous case's picture.
               if(PublicUtils.isNotEmpty(item.images)) Glide.with(context).load(RetrofitClient.baseUrl+item.images[0]).into(holder.itemView.findViewById(R.id.image_view))
               else Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.image_view))
                holder.setText(R.id.text_view,item.content)
                holder.setText(R.id.zai_xian,item.title)
                holder.itemView.click {
                    ExampleDetailsActivity.open(context,item.id.toString())
                }
            }

        }
        recycler_quality_case.adapter=qualityCaseAdapter
        recycler_quality_case.layoutManager=LinearLayoutManager(context)
    }

    /**
     * subscribeOn runs the request on the IO scheduler, and observeOn delivers the result to the
     * main thread, where the views are touched. The subscription is added to composite.
     */
    private fun fetch(){
        composite.add(
                api.appIndex()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // Nothing on screen is rebuilt unless checkSucceed accepts the
                            // response. On a failed check the previous content stays.
                            if (NetCheckUtils.checkSucceed(activity as BaseActivity, it)){
                                initBanner(it.data.banars)
                                initNavi(it.data.index_icon)
                                goodsView.setList(it.data.goods)
                                initHotIssue(it.data.questions)
                                initQualityCase(it.data.cases)
                                report_msg = it.data.report_msg
                                // The popup appears only when tan_set is 1 and tan_content is
                                // non-empty. Tapping it opens the information details for that
                                // content's resource_id.
                                if (it.data.tan_set==1&&PublicUtils.isNotEmpty(it.data.tan_content)){
                                    val data=it.data.tan_content
                                    val dialog = DialogUtils().initInformationDialog(activity as BaseActivity, data.image) {
                                        InformationDetailsActivity.open(requireContext(), data.resource_id)
                                    }
                                    dialog.show()
                                }
                            }

                        }){NetCheckUtils.errorWithToastCloseLoading(activity as BaseActivity, it)}
        )
    }

    /**
     * Receives String events on the main thread. Only "refresh_target" triggers a new fetch, and
     * any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(string: String) {
        if ("refresh_target" == string) {
            fetch()
        }
    }

}
