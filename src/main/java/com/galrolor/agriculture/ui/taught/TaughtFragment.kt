/*
 * Loads the teaching index once and builds the screen from that single response: a banner
 * carousel, a list of category tiles, and a two-column video grid. initData calls fetch, which
 * runs the API request on an IO thread and delivers the result on the main thread to
 * handleTeachingIndex. Only a response that NetCheckUtils.checkSucceed accepts fills the three
 * sections; failures go to handleError. All images are loaded with Glide from
 * RetrofitClient.baseUrl joined to a path taken from the response.
 */
package com.galrolor.agriculture.ui.taught

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.BannerBean
import com.galrolor.agriculture.entity.Classify
import com.galrolor.agriculture.entity.CommonEntity
import com.galrolor.agriculture.entity.NaviEntity
import com.galrolor.agriculture.entity.TeachingIndexBean
import com.galrolor.agriculture.entity.Video
import com.galrolor.agriculture.entity.base.BaseDataResponse
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class TaughtFragment : BaseFragment() {
    /**
     * Both adapters are assigned only by initVideo and initNavi after a successful response, so
     * reading either one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var videosAdapter: BaseQuickAdapter<Video, BaseViewHolder>
    private lateinit var naviAdapter: BaseQuickAdapter<Classify, BaseViewHolder>
    private var bestSellers = java.util.ArrayList<CommonEntity>()

    override fun initListener() {
        // The search bar and the "more" link open the same list with an empty id and a fixed
        // title, while the category tiles in initNavi pass their own id and name.
        view?.findViewById<RelativeLayout>(R.id.rl_search).click {
            VideoListActivity.open(requireContext(), "", "更多视频")
        }
        view?.findViewById<TextView>(R.id.tv_more).click {
            VideoListActivity.open(requireContext(), "", "更多视频")
        }
    }

    override fun getLayoutId() = R.layout.fragment_taught

    override fun initView() {
    }

    private var navis = java.util.ArrayList<NaviEntity>()
    override fun initData() {
        // This is the only place the request starts, so the three sections stay empty until the
        // response arrives.
        fetch()
    }

    override fun lazyLoad() {
    }

    override fun start() {
    }

    /**
     * setPages creates one LocalImageHolderView per page from item_banner_device, and the
     * indicator drawables are the unselected and selected dots.
     */
    private fun initBanner(list: List<BannerBean>) {
        view?.findViewById<ConvenientBanner<BannerBean>>(R.id.convenientBanner)
            ?.setPages(object : CBViewHolderCreator {
                override fun createHolder(itemView: View): Holder<BannerBean> {
                    return LocalImageHolderView(itemView)
                }

                override fun getLayoutId(): Int {
                    return R.layout.item_banner_device
                }
            }, list)!!
            .setPageIndicator(intArrayOf(R.drawable.banner_indicator_normal, R.drawable.banner_indicator_selected))
        // The view is looked up again here, and looping is switched off after the pages and
        // indicator are set.
        view?.findViewById<ConvenientBanner<BannerBean>>(R.id.convenientBanner)!!.setCanLoop(false)

    }

    class LocalImageHolderView(itemView: View) : Holder<BannerBean>(itemView) {
        override fun initView(itemView: View) {
        }

        /**
         * The image address is plain string concatenation of baseUrl and b_image with no separator
         * added, so the slash between them must come from one of the two values; a failed load
         * shows icon23.
         */
        override fun updateUI(data: BannerBean) {
            Glide.with(itemView.context)
                .load(RetrofitClient.baseUrl+data.b_image)
                .apply(Const.ROUND_5)
                .centerCrop()
                .error(R.drawable.icon23)
                .into(itemView.findViewById<ImageView>(R.id.picture))
        }
    }

    private fun initNavi(classifys: java.util.ArrayList<Classify>) {
        naviAdapter = object : BaseQuickAdapter<Classify, BaseViewHolder>(R.layout.item_navi, classifys) {
            override fun convert(holder: BaseViewHolder, item: Classify) {
                // Passing the fragment to Glide.with ties these requests to the fragment's
                // lifecycle, so they stop when the fragment does.
                Glide.with(this@TaughtFragment)
                    .load(RetrofitClient.baseUrl+item.images)
                    .apply(Const.ROUND_5)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(holder.itemView.findViewById<ImageView>(R.id.img_image))

                holder.itemView.findViewById<TextView>(R.id.tv_title).setText(item.cla_name)

                // Each tile opens the video list filtered by its own id, with its name as the
                // title.
                holder.itemView.setOnClickListener {
                    VideoListActivity.open(context, item.id,item.cla_name)

                }
            }

        }
        view?.findViewById<RecyclerView>(R.id.recycler_navi)!!.adapter = naviAdapter
    }

    private fun initVideo(videos: java.util.ArrayList<Video>) {
        videosAdapter = object : BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_video, videos) {
            override fun convert(holder: BaseViewHolder, item: Video) {
                Glide.with(this@TaughtFragment)
                    .load(RetrofitClient.baseUrl+item.fen_image)
                    .apply(Const.ROUND_5)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(holder.itemView.findViewById<ImageView>(R.id.img_video))
                holder.itemView.findViewById<TextView>(R.id.video_name).text = item.title
                holder.itemView.findViewById<TextView>(R.id.looks).text = "${item.looks}人浏览"
                holder.itemView.findViewById<TextView>(R.id.tv_zan).text = item.zan_counts
                holder.itemView.findViewById<TextView>(R.id.tv_star).text = item.collect_counts
                holder.itemView.setOnClickListener {
                    // A tap opens the detail screen for this video's id.
                    VideoDetailsActivity.open(context,item.id)
                }
            }
        }
        view?.findViewById<RecyclerView>(R.id.recycler)!!.adapter = videosAdapter
        // GridLayoutManager with a span count of 2 lays the videos out in two columns.
        view?.findViewById<RecyclerView>(R.id.recycler)!!.layoutManager = GridLayoutManager(context, 2)
    }

    private fun fetch() {
        // subscribeOn moves the request onto the IO scheduler, and observeOn delivers both
        // callbacks on the main thread, which the view updates in handleTeachingIndex need. The
        // subscription is kept in composite.
        composite.add(
            api.teachingIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { handleTeachingIndex(it) },
                    { handleError(it) }
                )
        )
    }

    private fun handleTeachingIndex(teachingIndexBean: BaseDataResponse<TeachingIndexBean>) {
        // requireContext throws if the fragment is no longer attached when the response arrives,
        // unlike handleError, which checks context for null.
        if (NetCheckUtils.checkSucceed(requireContext(), teachingIndexBean)) {
            initBanner(teachingIndexBean.data.banars)
            initNavi(teachingIndexBean.data.classify)
            initVideo(teachingIndexBean.data.videos)
        }
    }

    private fun handleError(it: Throwable) {
        // run skips the toast when context is null, so an error that arrives after the fragment is
        // detached is dropped quietly.
        context?.run {
            NetCheckUtils.errorWithToastCloseLoading(this, it)
        }

    }
}
