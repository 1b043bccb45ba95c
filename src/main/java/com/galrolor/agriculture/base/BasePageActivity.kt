/*
 * Base for list screens that load data page by page into a RecyclerView through a
 * SmartRefreshLayout with id smartrefreshlayout. Pull-to-refresh and load-more set pageNow and
 * call the subclass's fetchPage, and onLoadFinish then merges the loaded list into datas, updates
 * the adapter and ends the refresh or load-more state. initAdapter must run before any
 * onLoadFinish call, because adapter is lateinit. A "refresh_page" String event or a keyboard
 * search action restarts loading from page one.
 */
package com.galrolor.agriculture.base

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.utils.NotDataView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BasePageActivity<T>: BaseActivity(), OnRefreshLoadMoreListener {

    lateinit var adapter: BaseQuickAdapter<T, BaseViewHolder>
        protected set
    protected var pageSize = 10;
    /**
     * A 1-based page counter: onRefresh resets it to 1, and onLoadMore increments it before each
     * fetch.
     */
    protected var pageNow = 1;
    protected var datas: ArrayList<T> = ArrayList()
    /**
     * The index of a row to replace on the next one-element onLoadFinish; -1 means no row is
     * pending.
     */
    protected var clickPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setOnRefreshLoadMoreListener(this)
        // autoRefresh triggers onRefresh, so page 1 is fetched as soon as the activity is created;
        // a SmartRefreshLayout with this id must already be in the content view.
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
    }

    abstract fun fetchPage(pageNow:Int = 1, pageSize: Int = 10)

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNow += 1
        fetchPage(pageNow, pageSize)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNow = 1
        fetchPage(1, pageSize)
    }

    fun onLoadFinish(list: List<T>, drawable: Int = R.drawable.no_data, contentStr:String? = "暂无数据") {
        // A one-element result with a valid clickPosition replaces only the clicked row instead of
        // reloading the list. Resetting clickPosition makes later one-element pages load normally.
        if (list.size == 1 && datas.size > clickPosition && clickPosition != -1) { // 刷新单项item
            datas[this.clickPosition] = list[0]
            adapter.notifyItemChanged(this.clickPosition)
            clickPosition = -1
        } else {
            if (pageNow == 1) {
                datas.clear()
                if (list.isEmpty()) {
                    // An empty first page leaves pageNow at 0 and shows the empty view; a later
                    // onLoadMore would raise it back to 1.
                    pageNow--
                    adapter.setEmptyView(NotDataView.getNotDataView(this, drawable, contentStr))
                }
                datas.addAll(list)
                adapter.notifyDataSetChanged()
            } else {
                datas.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }

        // An empty result on any page marks the layout as having no more data.
        if (list.isEmpty()) {
            findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMoreWithNoMoreData()
        } else {
            findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMore()
        }
    }

    fun setSearch(search_et: EditText) {
        //键盘搜索键监听
        search_et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageNow = 1
                findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
    }

    /**
     * Builds an adapter over datas that hands each row's binding to onConvert, then attaches it to
     * recycler.
     */
    open fun initAdapter(recycler: RecyclerView, item_layout: Int, onConvert:(BaseViewHolder, T)->Unit) {
        adapter = object : BaseQuickAdapter<T, BaseViewHolder>(item_layout, datas) {
            override fun convert(holder: BaseViewHolder, item: T) {
                onConvert(holder,item)
            }
        }
        recycler.adapter = adapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: String) {
        if (event == "refresh_page") {//刷新页面数据
            if (findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout) != null){
                findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
