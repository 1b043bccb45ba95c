/*
 * Shows one kind of saved item in a pull-to-refresh list, with the kind fixed by the
 * collectionType string passed to the constructor. initCollection registers the single binder and
 * layout manager for that kind on a shared BaseBinderAdapter. The refresh layout's onRefresh runs
 * fetch, which loads the list for the same type and converts each element into the class that
 * binder was registered for. Refreshes come from autoRefresh in initData, from the user's pull
 * gesture, or from a "refresh_page" string event. Each nested binder fills one row layout and
 * opens a details screen for the row's id on tap.
 */
package com.galrolor.agriculture.ui.mine.collection

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.binder.QuickItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.CaseEntity
import com.galrolor.agriculture.entity.GoodBean
import com.galrolor.agriculture.entity.Information
import com.galrolor.agriculture.entity.Video
import com.galrolor.agriculture.entity.WenTiEnity
import com.galrolor.agriculture.entity.base.BaseDataListResponse
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.home.example.ExampleDetailsActivity
import com.galrolor.agriculture.ui.home.info.InformationDetailsActivity
import com.galrolor.agriculture.ui.home.inquiry.IssueDetailsActivity
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.ui.taught.VideoDetailsActivity
import com.galrolor.agriculture.utils.GsonUtil
import com.galrolor.agriculture.utils.NotDataView
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.picture.MyGridSpacingItemDecoration
import com.galrolor.agriculture.view.SquareImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * collectionType selects both the binder in initCollection and the parsing branch in fetch, so the
 * two when blocks must keep the same keys; the adapter draws an item only through the binder
 * registered for its class. Values other than "0" to "4" get no binder and no layout manager, and
 * for them fetch changes the list only in its empty branch.
 */
class CollectionFragment(val collectionType: String) : BaseFragment(),
    OnRefreshLoadMoreListener {
    /**
     * One adapter for the fragment's lifetime; it gets exactly one item binder, chosen in
     * initCollection, and setList replaces its whole content on every refresh.
     */
    private val adapter = BaseBinderAdapter()
    override fun getLayoutId(): Int {
        return R.layout.fragment_collection
    }

    override fun initData() {
        // The refresh layout is looked up on each call because the fragment keeps no reference to
        // it; when the view is absent nothing is wired and no load starts.
        if (view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout) != null) {
            view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                ?.setOnRefreshLoadMoreListener(this)
            // autoRefresh shows the refresh header and calls onRefresh on this listener, so the
            // first load goes through fetch just like a manual pull.
            view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)?.autoRefresh()
        }
    }

    override fun initListener() {
    }

    override fun initView() {
        initCollection()
        // Only whole-list refreshes exist here: fetch always replaces the list and onLoadMore is
        // empty, so load more stays switched off.
        view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)?.setEnableLoadMore(false)
    }

    private fun initCollection() {
        when (collectionType) {
            "0" -> {
                adapter.addItemBinder(CaseEntity::class.java, CaseItemBinder())
                view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager =
                    LinearLayoutManager(context)
            }
            "1" -> {
                adapter.addItemBinder(WenTiEnity::class.java, IssueItemBinder())
                view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager =
                    LinearLayoutManager(context)
            }
            "2" -> {
                // Products use a two-column grid; only this type gets the spacing decoration, so
                // the video grid in "4" is drawn without it.
                adapter.addItemBinder(GoodBean::class.java, ProductItemBinder())
                view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager =
                    GridLayoutManager(context, 2)
                view?.findViewById<RecyclerView>(R.id.recycler_collection)?.addItemDecoration(
                    MyGridSpacingItemDecoration(2, 30, 30, true)
                )
            }
            "3" -> {
                adapter.addItemBinder(Information::class.java, InfoItemBinder())
                view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager =
                    LinearLayoutManager(context)
            }
            "4" -> {
                adapter.addItemBinder(Video::class.java, VideoItemBinder())
                view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager =
                    GridLayoutManager(context, 2)
            }
        }
        // The adapter is attached for every type, including unmatched ones, which then have an
        // adapter with no binder.
        view?.findViewById<RecyclerView>(R.id.recycler_collection)?.adapter = adapter
    }

    fun fetch() {
        // The request is subscribed on the io scheduler and its result handled on the main thread,
        // where the views are touched; the disposable goes into composite, so clearing that
        // container also drops a pending result.
        composite.add(
            api.appMineCollection(collectionType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response: BaseDataListResponse<*> ->
                    if (view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout) != null) {
                        // The spinner is stopped before the response is checked, so it stops even
                        // when checkSucceed rejects the response or the list is empty.
                        view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                            ?.finishRefresh()
                    }
                    // When checkSucceed returns false the list is left exactly as it was; nothing
                    // is cleared.
                    if (NetCheckUtils.checkSucceed(requireContext(), response)) {
                        // A non-empty list goes to the per-type branch; any other result goes to
                        // the else branch below.
                        if (PublicUtils.isNotEmpty(response.data)) {
                            when (collectionType) {
                                "0" -> {
                                    // The response list is star-projected, so each element is
                                    // written back to JSON and parsed as CaseEntity; the adapter
                                    // then finds CaseItemBinder by that class. For example, three
                                    // elements become three CaseEntity rows, replacing whatever
                                    // was shown before.
                                    val newList = ArrayList<CaseEntity>()
                                    response.data.forEach {
                                        newList.add(
                                            GsonUtil.fromJson(
                                                GsonUtil.toJson(it, false), CaseEntity::class.java
                                            )
                                        )
                                    }
                                    adapter.setList(newList)
                                }
                                "1" -> {
                                    // Same JSON round trip as the case branch, here into
                                    // WenTiEnity so IssueItemBinder is chosen.
                                    val newList = ArrayList<WenTiEnity>()
                                    response.data.forEach {
                                        newList.add(
                                            GsonUtil.fromJson(
                                                GsonUtil.toJson(it, false), WenTiEnity::class.java
                                            )
                                        )
                                    }
                                    adapter.setList(newList)
                                }
                                "2" -> {
                                    // the grid again, should an empty refresh have replaced it
                                    view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager = GridLayoutManager(context, 2)
                                    // Items are parsed as GoodBean for ProductItemBinder; five of
                                    // them fill the two-column grid as three rows, the last row
                                    // holding one item.
                                    val newList = ArrayList<GoodBean>()
                                    response.data.forEach {
                                        newList.add(
                                            GsonUtil.fromJson(
                                                GsonUtil.toJson(it, false), GoodBean::class.java
                                            )
                                        )
                                    }
                                    adapter.setList(newList)
                                }
                                "3" -> {
                                    // Same JSON round trip, into Information for InfoItemBinder,
                                    // shown in a single column.
                                    val newList = ArrayList<Information>()
                                    response.data.forEach {
                                        newList.add(
                                            GsonUtil.fromJson(
                                                GsonUtil.toJson(it, false), Information::class.java
                                            )
                                        )
                                    }
                                    adapter.setList(newList)
                                }
                                "4" -> {
                                    // the grid again, should an empty refresh have replaced it
                                    view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager = GridLayoutManager(context, 2)
                                    // Same JSON round trip, into Video for VideoItemBinder, shown
                                    // in the two-column grid.
                                    val newList = ArrayList<Video>()
                                    response.data.forEach {
                                        newList.add(
                                            GsonUtil.fromJson(
                                                GsonUtil.toJson(it, false), Video::class.java
                                            )
                                        )
                                    }
                                    adapter.setList(newList)
                                }
                            }
                        } else {
                            // Replaces the grid manager that types "2" and "4" got in
                            // initCollection with a single column for the empty view. A later
                            // refresh with items sets the grid again.
                            view?.findViewById<RecyclerView>(R.id.recycler_collection)?.layoutManager =
                                LinearLayoutManager(context)
                            // The list is cleared first so items from an earlier refresh do not
                            // stay on screen; with no items the adapter shows the empty view set
                            // next.
                            adapter.setList(ArrayList())
                            adapter.setEmptyView(
                                NotDataView.getNotDataView(
                                    requireContext(),
                                    R.drawable.no_data,
                                    "暂无数据"
                                )
                            )
                        }
                    }

                }) { e: Throwable ->
                    if (view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout) != null) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)
                            ?.finishRefresh()
                    }
                    // Errors only stop the spinner and hand the throwable to
                    // errorWithToastCloseLoading; the current list is kept.
                    NetCheckUtils.errorWithToastCloseLoading(requireContext(), e)
                })
    }

    override fun start() {
    }

    override fun lazyLoad() {
    }

    /**
     * Not reached while load more is disabled in initView.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    /**
     * Each pull or autoRefresh starts a new request; an earlier one still pending is not
     * cancelled, so both results call setList in the order they arrive.
     */
    override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
        fetch()
    }

    /**
     * Runs on the main thread for any String posted on the event bus; only "refresh_page" acts,
     * and it reloads through autoRefresh rather than fetch so the header is shown too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: String) {
        if (event == "refresh_page") {
            if (view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout) != null) {
                view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)?.autoRefresh()
            }
        }
    }

    /**
     * Draws a case row from its first image, title and content; tapping the row opens
     * ExampleDetailsActivity with the item's id.
     */
    private class CaseItemBinder : QuickItemBinder<CaseEntity>() {
        override fun convert(holder: BaseViewHolder, data: CaseEntity) {
            // Rows are recycled, so a row without images clears its ImageView; otherwise a picture
            // from an earlier row could remain. Only entry 0 of images is shown, with
            // RetrofitClient.baseUrl put in front of its path.
            if (PublicUtils.isNotEmpty(data.images)) {
                Glide.with(context)
                    .load(RetrofitClient.baseUrl + data.images[0])
                    .into(holder.itemView.findViewById<ImageView>(R.id.image_view))
            } else {
                Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.image_view))
            }
            holder.setText(R.id.item_content, data.content)
            holder.setText(R.id.item_title, data.title)
            // The tap is handled by a plain listener on the item view, which is why the binder's
            // own onClick below is empty.
            holder.itemView.setOnClickListener {
                ExampleDetailsActivity.open(context, data.id)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.item_quality_case
        }

        override fun onClick(
            holder: BaseViewHolder,
            view: View,
            data: CaseEntity,
            position: Int
        ) {
        }
    }

    private class InfoItemBinder : QuickItemBinder<Information>() {
        override fun convert(holder: BaseViewHolder, data: Information) {
            // Same rule as the case row: first image only, cleared when there are none; here a
            // failed load shows icon23 instead.
            if (PublicUtils.isNotEmpty(data.images)) {
                Glide.with(context)
                    .load(RetrofitClient.baseUrl + data.images[0])
                    .apply(Const.ROUND_5)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(holder.itemView.findViewById<ImageView>(R.id.info_image))
            } else {
                Glide.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.info_image))
            }
            holder.setText(R.id.item_title, data.title)
            holder.setText(R.id.item_content, data.content)
            holder.itemView.setOnClickListener {
                InformationDetailsActivity.open(context, data.id)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.item_information
        }

        override fun onClick(
            holder: BaseViewHolder,
            view: View,
            data: Information,
            position: Int
        ) {
        }
    }

    private class VideoItemBinder : QuickItemBinder<Video>() {
        override fun convert(holder: BaseViewHolder, data: Video) {
            // No emptiness check here: baseUrl plus fen_image is always requested, and a failed
            // load falls back to icon23.
            Glide.with(context)
                .load(RetrofitClient.baseUrl + data.fen_image)
                .apply(Const.ROUND_5)
                .centerCrop()
                .error(R.drawable.icon23)
                .into(holder.itemView.findViewById<ImageView>(R.id.img_video))
            holder.itemView.findViewById<TextView>(R.id.video_name).text = data.title
            // looks is shown with a fixed suffix, so a value of 12 becomes "12人浏览".
            holder.itemView.findViewById<TextView>(R.id.looks).text = "${data.looks}人浏览"

            // The counts bar is hidden only when both counts are empty; if either has a value,
            // both texts are set and the bar is shown. Both branches set visibility because a
            // recycled row may still carry the other state.
            if (PublicUtils.isEmpty(data.zan_counts) && PublicUtils.isEmpty(data.collect_counts)) {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_zan).text = data.zan_counts
                holder.itemView.findViewById<TextView>(R.id.tv_star).text = data.collect_counts
                holder.itemView.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            }
            holder.itemView.setOnClickListener {
                VideoDetailsActivity.open(context, data.id)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.item_video
        }

        override fun onClick(holder: BaseViewHolder, view: View, data: Video, position: Int) {
        }

    }

    private class ProductItemBinder : QuickItemBinder<GoodBean>() {
        override fun convert(holder: BaseViewHolder, data: GoodBean) {
            Glide.with(context)
                .load(RetrofitClient.baseUrl + data.first_image)
                .centerCrop()
                .into(holder.itemView.findViewById<SquareImageView>(R.id.img_goods))
            // A tap opens GoodsDetailsActivity with the product id and a fixed 0 as the third
            // argument.
            holder.itemView.click {
                GoodsDetailsActivity.open(context, data.id, 0)
            }
            // Values are shown as received with no number formatting; market_price gets a fixed
            // suffix and sales a fixed prefix.
            holder.setText(R.id.tv_price, data.price)
            holder.setText(R.id.old_ji_fen, data.market_price + "金象币")
            holder.setText(R.id.goods_name, data.g_name)

            holder.setText(R.id.yiShou, "已售" + data.sales)

        }

        override fun getLayoutId(): Int {
            return R.layout.item_goods
        }

        override fun onClick(holder: BaseViewHolder, view: View, data: GoodBean, position: Int) {
        }
    }

    /**
     * Issue rows have no image; they show w_title and q_content and open IssueDetailsActivity with
     * the item's id.
     */
    private class IssueItemBinder : QuickItemBinder<WenTiEnity>() {
        override fun convert(holder: BaseViewHolder, data: WenTiEnity) {
            holder.setText(R.id.item_title, data.w_title)
            holder.setText(R.id.item_content, data.q_content)
            holder.itemView.setOnClickListener {
                IssueDetailsActivity.open(context, data.id)
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.item_issue
        }

        override fun onClick(
            holder: BaseViewHolder,
            view: View,
            data: WenTiEnity,
            position: Int
        ) {
        }
    }
}
