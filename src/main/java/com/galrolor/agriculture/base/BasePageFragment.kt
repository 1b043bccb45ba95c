/*
 * This is the fragment form of the paged list base. Once the view exists, a SmartRefreshLayout
 * with id smartrefreshlayout drives onRefresh and onLoadMore, which set pageNow and call the
 * subclass's fetchPage. onLoadFinish first ends the refresh or load-more state, then replaces one
 * clicked row, rebuilds datas on page one, or appends. Unlike the activity version, accesses to
 * the layout are guarded, so calls made after the view is gone do nothing. The empty view can also
 * carry a bottom button tied to onNotDataBottomClick.
 */
package com.galrolor.agriculture.base

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrolor.agriculture.R
import com.galrolor.agriculture.utils.NotDataView
import com.galrolor.agriculture.utils.PublicUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BasePageFragment<T> : BaseFragment(), OnRefreshLoadMoreListener {
    protected lateinit var adapter: BaseQuickAdapter<T, BaseViewHolder>
    private var lastNetworkIsSearch = false
    /**
     * This is lateinit, so setOnNotDataBtClick must set it before the empty view's callback
     * invokes it.
     */
    protected lateinit var onNotDataBottomClick: () -> Unit
    private var search_et: EditText? = null
    protected var pageSize = 10;
    protected var pageNow = 1;
    protected var datas: ArrayList<T> = ArrayList()
    protected var clickPosition = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a SmartRefreshLayout in the view, no listener is set and nothing loads
        // automatically.
        if (getView()?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)!=null){
            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setOnRefreshLoadMoreListener(this)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
        }
    }

    abstract fun fetchPage(pageNow: Int = 1, pageSize: Int = 10)

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNow += 1
        fetchPage(pageNow, pageSize)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNow = 1
        fetchPage(pageNow, pageSize)
    }

    protected fun setOnNotDataBtClick(onNotDataBottomClick: () -> Unit){
        this.onNotDataBottomClick = onNotDataBottomClick
    }

    fun onLoadFinish(list: List<T>, drawable: Int = R.drawable.no_data, contentStr: String? = "暂无数据",notDataBottomStr:String = "") {
        // This early return means a response arriving after the view is destroyed changes neither
        // datas nor the adapter.
        if (view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)==null) return

        if (PublicUtils.isEmpty(list)) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).finishLoadMore()
        }

        // For example, with datas.size 5, clickPosition 2 and a one-item list, datas[2] is
        // replaced, only row 2 is redrawn, and clickPosition returns to -1. A clickPosition of 5
        // fails the size check and takes the paged path instead.
        if (list.size == 1 && datas.size > clickPosition && clickPosition != -1) {
            //刷新单项item
            datas[this.clickPosition] = list[0]
            adapter.notifyItemChanged(this.clickPosition)
            clickPosition = -1
        } else {
            if (pageNow == 1) {
                datas.clear()
                if (list.isEmpty()) {
                    // An empty first page drops pageNow to 0 and shows the empty view, including
                    // the optional bottom text and button callback.
                    pageNow--
                    adapter.setEmptyView(NotDataView.getNotDataView(requireContext(), drawable, contentStr,notDataBottomStr){
                        onNotDataBottomClick()
                    })
                }
                datas.addAll(list)
                adapter.notifyDataSetChanged()
            } else {
                datas.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun setSearch(search_et: EditText) {
        this.search_et = search_et
        search_et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageNow = 1
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
                lastNetworkIsSearch = true
            }
            // Returning true consumes the search action, unlike the activity version, which
            // returns false.
            true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPage(event: String) {
        // Only the "refresh_page" string restarts loading from page one, and only while the view
        // and its layout still exist.
        if (event == "refresh_page") {//刷新页面数据
            if (view?.findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout)!=null){
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
            }
        }
    }
}
