/*
 * Builds the store home screen from one shopping-index request. initData triggers fetch, which
 * sends the banners, categories and goods from the response to initBanner, initNavi and goodsView.
 * Taps on banner pages and category tiles each route to a different screen. The more and search
 * controls both open GoodsListActivity with an empty id.
 */
package com.galrolor.agriculture.ui.store

import android.view.View
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.BannerBean
import com.galrolor.agriculture.entity.Classify
import com.galrolor.agriculture.entity.CommonEntity
import com.galrolor.agriculture.entity.GoodBean
import com.galrolor.agriculture.entity.NaviEntity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_store.*
import kotlinx.android.synthetic.main.item_banner_device.view.*
import kotlinx.android.synthetic.main.item_navi.view.*
import org.jetbrains.anko.startActivity

class StoreFragment : BaseFragment() {
    override fun getLayoutId(): Int=R.layout.fragment_store

    /**
     * Assigned only in initNavi, so it stays uninitialised until the first successful response
     * arrives.
     */
    private lateinit var naviAdapter: BaseQuickAdapter<Classify,BaseViewHolder>
    private val navis= arrayListOf<NaviEntity>()
    private var bestSellerAdapter: BaseQuickAdapter<GoodBean, BaseViewHolder>?=null
    private val bestSellers= arrayListOf<CommonEntity>()
    override fun lazyLoad() {
    }

    override fun initView() {
    }

    override fun initData() {
        fetch()
    }

    override fun start() {
    }

    override fun initListener() {
        // Both controls open the same goods list with an empty id; only the title argument
        // differs.
        tv_more.click {
            GoodsListActivity.open(requireContext(),"","更多商品")
        }
        rl_search.click {
            GoodsListActivity.open(requireContext(),"","商品搜索")
        }
    }

    /**
     * Shows one banner page per entry in banars, using the two drawables as the normal and
     * selected indicator dots.
     */
    private fun initBanner(banars: List<BannerBean>) {
        convenientBanner
            .setPages(object : CBViewHolderCreator {
                override fun createHolder(itemView: View): Holder<BannerBean> {
                    return LocalImageHolderView(itemView)
                }

                override fun getLayoutId(): Int {
                    return R.layout.item_banner_device
                }
            }, banars)
            .setPageIndicator(intArrayOf(R.drawable.banner_indicator_normal, R.drawable.banner_indicator_selected))
        // Looping is turned off after the pages are set, so swiping past the last page does not
        // wrap back to the first.
        convenientBanner.setCanLoop(false)

    }
    class LocalImageHolderView (itemView: View) : Holder<BannerBean>(itemView) {
        override fun initView(itemView: View) {

        }

        /**
         * The image path is appended to RetrofitClient.baseUrl, so b_image is expected to be
         * relative; a failed load falls back to icon23.
         */
        override fun updateUI(data: BannerBean) {
            Glide.with(itemView.context)
                .load(RetrofitClient.baseUrl+data.b_image)
                .apply(Const.ROUND_5)
                .centerCrop()
                .error(R.drawable.icon23)
                .into(itemView.picture)

            // The listener is reset on every bind, so a recycled page forwards the model and
            // resource_id of the entry it currently shows.
            itemView.picture.click {
                PublicUtils.bannerSkip(itemView.context,data.model,data.resource_id) }
        }


    }
    /**
     * Builds a new category adapter on every call and attaches it to recycler_navi, replacing any
     * earlier one.
     */
    private fun initNavi(classes: ArrayList<Classify>) {
        naviAdapter=object :BaseQuickAdapter<Classify, BaseViewHolder>(R.layout.item_navi,classes){
            override fun convert(holder: BaseViewHolder, item: Classify) {
                Glide.with(this@StoreFragment).load(RetrofitClient.baseUrl+item.images)
                    .apply(Const.ROUND_5)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(holder.itemView.img_image)
                holder.itemView.tv_title.text=item.cla_name
                holder.itemView.setOnClickListener {
                   // Category ids 6, 7 and 8 each open their own activity; any other id, such as
                   // 12, becomes GoodsListActivity.open(context, "12", cla_name).
                   when(item.id){
                     "6"->{
                         requireContext().startActivity<TuanGouActivity>()
                     }
                       "7"->{
                         requireContext().startActivity<MiaoShaActivity>()
                     }
                       "8"->{
                         requireContext().startActivity<KanJiaActivity>()
                     }
                       else ->{
                           GoodsListActivity.open(context ,item.id,item.cla_name)
                       }
                   }
                }
            }
        }
        recycler_navi.adapter=naviAdapter

    }


    private fun fetch(){
        // subscribeOn moves the request to the IO scheduler wherever it sits in the chain, while
        // observeOn delivers results and errors on the main thread where views are touched.
        composite.add(api.appShoppingIndex()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Views are filled only when checkSucceed accepts the response; the cast requires
                // the host activity to be a BaseActivity.
                if (NetCheckUtils.checkSucceed(activity as BaseActivity,it)){
                    initBanner(it.data.banars)
                    initNavi(it.data.classify)
                    goodsView.setList(it.data.goods)
                }

            },{
                NetCheckUtils.errorWithToastCloseLoading(activity as BaseActivity,it)

            }))
    }

}
