/*
 * Shows one product's details. The activity reads an id and a mode from its intent and fetches the
 * matching detail endpoint on every resume. The response fills a picture banner, price and name
 * texts, an info tab and a comments tab, a cart badge, a collect icon and the action buttons for
 * the mode. The mode picks both the endpoint in fetch and which buttons the response turns
 * visible. requestId keeps the id that was asked for, while goodsId takes the product id from the
 * response and is used for collecting, sharing, the marquee, comments and ordering.
 */
package com.galrolor.agriculture.ui.store.goods

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.bumptech.glide.Glide
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.CommonFragmentAdapter
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.ApiService
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.dialog.SpecificationView
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.mine.shopping_car.ShoppingCarActivity
import com.galrolor.agriculture.ui.store.order.ConfirmOrderActivity
import com.galrolor.agriculture.ui.taught.VideoIntroductionFragment
import com.galrolor.agriculture.utils.MarqueeViewUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.ShareUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_goods_details.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class GoodsDetailsActivity : BaseActivity() {

    private lateinit var commentFragment: GoodsCommentFragment

    private lateinit var introductionFragment: VideoIntroductionFragment

    /**
     * Starts as the intent id and is replaced in fetch by the response's good_id when that is
     * nonzero, so after opening id 7 with a response good_id of 42 it holds 42.
     */
    var goodsId = 0

    /**
     * Stays the intent id for every detail request, so repeated fetch calls ask for the same
     * record even after goodsId has changed.
     */
    private var requestId = 0

    /**
     * Last is_collect value from the detail response; shouChang sends it unchanged to the collect
     * call, and the icon shows as selected when it is 1.
     */
    private var is_collect = 0

    /**
     * Mode from the intent's "type" extra; fetch uses it to choose both the endpoint and the
     * visible buttons.
     */
    var model = 0


    override fun initData() {
        // Missing extras fall back to 0, which gives mode 0 and the goodsDetail endpoint.
        requestId = intent.getIntExtra("id", 0)
        goodsId = requestId
        model = intent.getIntExtra("type", 0)
    }

    override fun initView() {
        initTab()
    }

    private fun initTab() {
        // After a re-creation (e.g. rotation) the pager shows the fragments the fragment manager
        // restored, so those are the ones fetch fills.
        introductionFragment = supportFragmentManager.fragments.filterIsInstance<VideoIntroductionFragment>().firstOrNull() ?: VideoIntroductionFragment()
        commentFragment = supportFragmentManager.fragments.filterIsInstance<GoodsCommentFragment>().firstOrNull() ?: GoodsCommentFragment()
        val mTitles = arrayListOf("商品信息", "商品评论")
        var mFrag =
            arrayListOf<Fragment>(introductionFragment, commentFragment)

        val adapter = CommonFragmentAdapter(
            mTitles,
            mFrag,
            supportFragmentManager
        )
        view_pager.adapter = adapter
        // open in the companion passes no "position" extra, so pages started through it show the
        // first tab.
        val position = intent.getIntExtra("position", 0)
        view_pager.setCurrentItem(position, true)

        tabs.setupWithViewPager(view_pager)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, so returning from another screen such as the cart refreshes the
        // badge, the collection state and the buttons.
        fetch()
    }

    override fun initListener() {
        title_bar.leftImageButton.click { finish() }
        ll_collection.click {
            shouChang()
        }
        rl_car.click {
            startActivity<ShoppingCarActivity>()
        }
        tv_share.click {
            var shareUtil = ShareUtil(this)
            shareUtil.systemShare(goodsId,5)
        }
    }

    /**
     * Sends the current is_collect with goodsId. On success it reloads the details, which read the
     * new is_collect and update the icon, and it posts "refresh_page" on the default EventBus for
     * any subscriber.
     */
    private fun shouChang() {
        showDialog(getString(R.string.submit_data))
        composite.add(
            RetrofitClient.getInstance().create(ApiService::class.java)
                .collect(goodsId, is_collect, 2)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        fetch()
                        EventBus.getDefault().post("refresh_page")
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    private fun initBanner(p: List<String>) {
        // The counter starts at page one, while onPageSelected gets a zero-based index, so with 3
        // images selecting index 2 shows 3/3.
        tv_cur_page.text = "1/${p.size}"
        convenientBanner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): Holder<String> {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_banner_goods_details
            }
        }, p)
        // The object implements the page-change interfaces of both banner libraries, and only
        // onPageSelected has a body.
        convenientBanner.setOnPageChangeListener(object :
            com.youth.banner.listener.OnPageChangeListener, OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                tv_cur_page.text = "${position + 1}/${p.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

            }

        })
        convenientBanner.setCanLoop(false)
    }

    /** 详情接口 **/
    fun fetch() {
        // Modes 1, 2 and 3 have their own endpoints, and 0, 4 or any other value uses goodsDetail;
        // each request is keyed by requestId.
        val observable = when (model) {
            1 -> getApi().wxDetailassemble(requestId)
            2 -> getApi().wxDetailseckill(requestId)
            3 -> getApi().appBargainDetail(requestId)
            else -> getApi().goodsDetail(requestId)
        }
        composite.add(
            observable
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        val good = it.data.good
                        // An empty or zero good_id keeps the previous goodsId, so the intent id
                        // stays in use.
                        if (PublicUtils.isNotEmpty(good.good_id) && good.good_id != 0) goodsId =
                            good.good_id
                        // Runs after goodsId may have been updated, so the marquee request uses
                        // the response's id.
                        wxGoodsHuobao()
                        initBanner(good.images)
                        tvPrice.text = good.price
                        market_price.text = "${good.market_price}金象币"
                        g_name.text = good.g_name
                        // The isInitialized guards avoid an UninitializedPropertyAccessException
                        // if a response arrives before initTab has set the fragments.
                        if (::introductionFragment.isInitialized) {
                            introductionFragment.setData(good.detail)
                        }
                        if (::commentFragment.isInitialized) {
                            commentFragment.setAdapterData(it.data.comments, goodsId)
                        }
                        is_collect = it.data.is_collect
                        // A cart count of 0 hides the badge, and any other value is shown as its
                        // number.
                        if (it.data.carts == 0) {
                            tv_point.visibility = View.GONE
                        } else {
                            tv_point.visibility = View.VISIBLE
                            tv_point.text = "${it.data.carts}"
                        }
                        img_collect.isSelected = (it.data.is_collect == 1)
                        // This when only makes buttons visible and never hides them: mode 0 shows
                        // cart and exchange, 1 shows the group button with pin_price, 2 to 4 show
                        // exchange, and other values show none here.
                        when (model) {
                            0 -> {
                                bt_shopping_car.visibility = View.VISIBLE
                                bt_exchange.visibility = View.VISIBLE
                            }
                            1 -> {
                                bt_tuan_gou.visibility = View.VISIBLE
                                tv_pin_price.text = "${good.pin_price}金象币"
                            }
                            2, 3, 4 -> {
                                bt_exchange.visibility = View.VISIBLE
                            }
                        }
                        // An is_up of 0 overrides the mode choice: all three buttons are hidden
                        // and tv_is_up is shown.
                        if (it.data.good.is_up == 0) {
                            bt_exchange.visibility = View.GONE
                            bt_shopping_car.visibility = View.GONE
                            bt_tuan_gou.visibility = View.GONE

                            tv_is_up.visibility = View.VISIBLE
                        } else {
                            tv_is_up.visibility = View.GONE
                        }
                        // The listeners are set again on each fetch, and each one captures the
                        // latest goodsId, response and good.
                        bt_tuan_gou.click { ConfirmOrderActivity.open(this, 0, goodsId,good.unit_id, 1, model) }
                        // The callback of the cart dialog re-runs fetch, which refreshes the badge
                        // count; the buy dialog below gets an empty callback.
                        bt_shopping_car.click { _ ->
                            SpecificationView("type_shop_car", it.data, model) {
                                fetch()
                            }.show(supportFragmentManager, "")
                        }
                        bt_exchange.click { _ ->
                            SpecificationView("type_buy", it.data, model) {
                            }.show(supportFragmentManager, "")
                        }

                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    /**
     * Loads data for marqueeView using goodsId and hands it to MarqueeViewUtils; every successful
     * fetch repeats this.
     */
    private fun wxGoodsHuobao() {
        composite.add(
            getApi().wxGoodsHuobao(goodsId).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        MarqueeViewUtils().setMarqueView(
                            this, marqueeView,
                            it.data
                        )
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }


    override fun onStart() {
        super.onStart()
        // Pairs with stopFlipping in onDestroy; wxGoodsHuobao fills the view after each fetch.
        marqueeView.startFlipping()
    }

    override fun onDestroy() {
        super.onDestroy()
        marqueeView.stopFlipping()
    }

    override fun layoutId(): Int {
        return R.layout.activity_goods_details
    }

    override fun start() {
    }

    // 轮播图的holder，加载商品图片
    class LocalImageHolderView(itemView: View) : Holder<String>(itemView) {
        override fun updateUI(data: String) {
            // The image path from the response is appended directly to RetrofitClient.baseUrl, and
            // a failed load shows icon23.
            Glide.with(itemView.context).load(RetrofitClient.baseUrl + data).apply(Const.ROUND_5)
                .centerCrop()
                .error(R.drawable.icon23)
                .into(itemView.findViewById<ImageView>(R.id.picture))
        }

        override fun initView(itemView: View) {
        }

    }

    companion object {

        /**
         * Passes id as the "id" extra and model as "type", the two keys initData reads.
         */
        fun open(context: Context, id: Int, model: Int) {
            context.startActivity<GoodsDetailsActivity>("id" to id, "type" to model)
        }
    }


}
