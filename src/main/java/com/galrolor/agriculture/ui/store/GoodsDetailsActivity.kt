/*
 * Shows one store item's detail screen. It reads an id and a mode from the launching intent and
 * reloads the item each time the screen resumes. The reply fills a non-looping image banner, the
 * price and name fields, an HTML description, a cart-count badge and the favourite icon. The mode
 * picks which detail endpoint is called and which action buttons are made visible. Toggling the
 * favourite sends the current state, then reloads the item and posts "refresh_page" over EventBus.
 */
package com.galrolor.agriculture.ui.store

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.bumptech.glide.Glide
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.ApiService
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.dialog.SpecificationView
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.mine.shopping_car.ShoppingCarActivity
import com.galrolor.agriculture.ui.store.order.ConfirmOrderActivity
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.ShareUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_goods_details.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class GoodsDetailsActivity : BaseActivity() {
    /**
     * Read from the "id" extra, falling back to 0 when it is absent; sent unchanged in every
     * request.
     */
    private var goodsId = 0
    /**
     * Mode from the "type" extra: 0 calls goodsDetail, 1 wxDetailassemble, 2 wxDetailseckill and 3
     * appBargainDetail; any other value falls back to goodsDetail.
     */
    var model = 0
    /**
     * Favourite state from the last successful load, passed as-is to collect; it stays 0 until a
     * load succeeds.
     */
    private var is_collect = 0

    companion object {
        /**
         * Puts the id and mode under the same "id" and "type" keys that initData reads back.
         */
        fun open(context: Context, id: Int, model: Int) {
            context.startActivity<GoodsDetailsActivity>(
                "id" to id,
                "type" to model
            )
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_goods_details
    }

    override fun initView() {

    }

    override fun start() {

    }

    override fun initData() {
        goodsId = intent.getIntExtra("id", 0)
        model = intent.getIntExtra("type", 0)
    }

    /**
     * Reloading on every resume refreshes the cart badge and favourite state after the user
     * returns from another screen, such as the shopping cart.
     */
    override fun onResume() {
        super.onResume()
        fetch()
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
        ll_collection.click {
            shouChang()

        }
        rl_car.click {
            startActivity<ShoppingCarActivity>()
        }
        tv_share.click {
            // The shared link is the API base URL plus wx_user_share, with the stored token as its
            // query parameter.
            ShareUtil(this).systemShare(RetrofitClient.baseUrl + "wx_user_share?token=${LocalData.token}")
        }
    }

    /**
     * Sends goodsId with the current is_collect. On success it reloads the item so the icon
     * matches the server, then notifies EventBus subscribers.
     */
    private fun shouChang() {
        showDialog(getString(R.string.submit_data))
        getComposite().add(
            RetrofitClient.getInstance().create(ApiService::class.java)
                .collect(goodsId, is_collect, 2)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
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

    /**
     * The counter starts at "1/N". An empty list shows "1/0".
     */
    private fun initBanner(images: List<String>) {
        tv_cur_page.text = "1/${images.size}"
        convenientBanner.setPages(object : CBViewHolderCreator {
            override fun getLayoutId(): Int {
                return R.layout.item_banner_goods_details
            }

            override fun createHolder(itemView: View): Holder<String> {
                return LocalImageHolderView(itemView)
            }
        }, images)
        // The object implements two OnPageChangeListener interfaces, and only onPageSelected does
        // any work.
        convenientBanner.setOnPageChangeListener(object : com.youth.banner.listener.OnPageChangeListener,
            OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Position is zero-based, so the third of five pages shows "3/5".
            override fun onPageSelected(position: Int) {
                tv_cur_page.text = "${position + 1}/${images.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

            }

        })
        // With looping off, the counter never wraps from N back to 1.
        convenientBanner.setCanLoop(false)
    }

    fun fetch() {
        // A new request object is built on every call, so the mode is read again each time.
        val call = when (model) {
            0 -> getApi().goodsDetail(goodsId)
            1 -> getApi().wxDetailassemble(goodsId)
            2 -> getApi().wxDetailseckill(goodsId)
            3 -> getApi().appBargainDetail(goodsId)
            else -> getApi().goodsDetail(goodsId)
        }
        showDialog(getString(R.string.fetch_data))
        getComposite().add(
            call.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        val good = it.data.good
                        initBanner(good.images)
                        tvPrice.text = good.price
                        market_price.text = "${good.market_price}积分"
                        g_name.text = good.g_name
                        val webView = findViewById<WebView>(R.id.web_view)
                        PublicUtils.loadDataWith(webView, good.detail)
                        is_collect = it.data.is_collect
                        // A count of 0 hides the badge. A count of 3 shows "3".
                        if (it.data.carts == 0) {
                            tv_point.visibility = View.GONE
                        } else {
                            tv_point.visibility = View.VISIBLE
                            tv_point.text = it.data.carts.toString()
                        }
                        // The icon is selected only when is_collect is exactly 1.
                        img_collect.isSelected = it.data.is_collect == 1
                        // Buttons are only ever made visible here, never hidden. Mode 4 is loaded
                        // through goodsDetail and shows only the exchange button. Any other
                        // unlisted mode shows no button.
                        when (model) {
                            0 -> {
                                bt_shopping_car.visibility = View.VISIBLE
                                bt_exchange.visibility = View.VISIBLE
                            }
                            1 -> {
                                bt_tuan_gou.visibility = View.VISIBLE
                                tv_pin_price.text = "${good.pin_price}积分"
                            }
                            //秒杀商品
                            2 -> {
                                bt_exchange.visibility = View.VISIBLE
                            }
                            3 -> {
                                bt_exchange.visibility = View.VISIBLE
                            }
                            4 -> {
                                bt_exchange.visibility = View.VISIBLE
                            }
                        }
                        // Handlers are bound again on each successful load, so they capture the
                        // latest good and reply.
                        bt_tuan_gou.click {
                            // Passes the loaded item's id and unit_id together with the current
                            // mode.
                            ConfirmOrderActivity.open(
                                this,
                                0,
                                good.id,
                                good.unit_id,
                                1,
                                model
                            )
                        }
                        bt_shopping_car.click { _ ->

                            SpecificationView("type_shop_car", it.data, model) {
                                fetch()
                            }.show(supportFragmentManager, "")

                        }
                        bt_exchange.click { _ ->
                            SpecificationView("type_buy", it.data, model) {}.show(
                                supportFragmentManager,
                                ""
                            )
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    class LocalImageHolderView(itemView: View) : Holder<String>(itemView) {
        override fun initView(itemView: View) {

        }


        /**
         * Banner paths are relative and are prefixed with the API base URL. Each image is rounded
         * with Const.ROUND_5, centre-cropped, and replaced by icon23 if loading fails.
         */
        override fun updateUI(data: String) {
            Glide.with(itemView.context)
                .load("${RetrofitClient.baseUrl}${data}")
                .apply(Const.ROUND_5)
                .centerCrop()
                .error(R.drawable.icon23)
                .into(itemView.findViewById<ImageView>(R.id.picture))
        }
    }


}
