/*
 * Shows the user's invitation page: the list of invited members, the member count and the user's
 * invite code. initView builds the adapter over the inherited datas list. fetchPage fills the
 * count and code and passes the members to onLoadFinish. initListener wires the back button and a
 * copy button that reads the code from the screen, so it copies the server's code only after a
 * successful fetch.
 */
package com.galrolor.agriculture.ui.mine.invite

import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.data.Member
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class InviteActivity : BasePageActivity<Member>() {


    override fun layoutId(): Int = R.layout.activity_invite

    override fun initView() {
        // Load-more is turned off because the request takes no page arguments and returns the full
        // member list in one response.
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)
        adapter =
            object : BaseQuickAdapter<Member, BaseViewHolder>(R.layout.item_invite, datas) {
                override fun convert(holder: BaseViewHolder, item: Member) {
                    // The avatar path is appended to RetrofitClient.baseUrl with no separator
                    // added, so it must be a path relative to that base URL.
                    Glide.with(this@InviteActivity)
                        .load(RetrofitClient.baseUrl + item.avatar)
                        .into(holder.itemView.findViewById<CircleImageView>(R.id.avatar))
                    holder.setText(R.id.tv_username, item.name)
                    holder.setText(R.id.data_time, item.add_time)
                }
            }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).leftImageButton.click {
            finish()
        }
        findViewById<Button>(R.id.bt_copy).click {
            PublicUtils.copy(this, findViewById<TextView>(R.id.tv_yao).text.toString())
            Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData() {

    }

    override fun fetchPage(pageNow: Int, pageSize: Int) {
        showDialog(getString(R.string.fetch_data))
        // subscribeOn moves the request onto the IO pool wherever it sits in the chain, and
        // observeOn runs the result callback on the main thread so it may touch views.
        composite.add(
            api.appMineYao().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Count, code and list are set only when checkSucceed accepts the response;
                    // failures go to errorWithToastCloseLoading instead.
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        findViewById<TextView>(R.id.tv_people).text =
                            it.data.mem_count.toString()
                        findViewById<TextView>(R.id.tv_yao).text = it.data.yao_code.toString()
                        onLoadFinish(it.data.members)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }
}
