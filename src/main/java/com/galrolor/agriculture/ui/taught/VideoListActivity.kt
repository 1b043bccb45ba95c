/*
 * Lists the videos of one category in a paged RecyclerView, filtered by the text currently in the
 * search box. BasePageActivity drives paging by calling fetchPage with a page number. Each
 * successful page is handed to onLoadFinish, which works with the datas list that the adapter also
 * displays. On page 1 the grid changes from one to two columns depending on whether any data came
 * back. Tapping an item opens VideoDetailsActivity with that video's id.
 */
package com.galrolor.agriculture.ui.taught

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.Video
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_list.*
import org.jetbrains.anko.startActivity
import android.content.Context

@SuppressLint("CheckResult")
class VideoListActivity : BasePageActivity<Video>() {

    companion object {
        /**
         * The id selects the category for every page request, and the title is shown in the title
         * bar by initListener.
         */
        fun open(context: Context, id: String, title: String) {
            context.startActivity<VideoListActivity>(
                "id" to id,
                "title" to title
            )
        }
    }


    /**
     * The search text is read anew on each call, so later pages use whatever is in the box at that
     * moment.
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {
        composite.add(
            api.classifyVideos(
                intent.getStringExtra("id").toString(),
                search_et.text.toString(),
                pageNow
            )
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // The unchecked cast assumes the response data is a list of Video.
                        onLoadFinish(it.data as List<Video>)

                        // Column count is decided only on page 1, after onLoadFinish has run: an
                        // empty first page gives one column and a non-empty one gives two. Later
                        // pages keep the layout set here.
                        if (pageNow == 1) {
                            val layoutManager = if (PublicUtils.isEmpty(datas)) {
                                GridLayoutManager(this, 1)
                            } else {
                                GridLayoutManager(this, 2)
                            }
                            recycler.layoutManager = layoutManager
                        }
                    }
                }, {
                    // Both refresh and load-more indicators are stopped because the failing
                    // request may have come from either one.
                    smartrefreshlayout.finishLoadMore()
                    smartrefreshlayout.finishRefresh()
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    override fun layoutId(): Int {
        return R.layout.activity_video_list
    }

    override fun initData() {
    }

    override fun initView() {
        val editText = findViewById<EditText>(R.id.search_et)
        // The same field is read by fetchPage for its query text.
        setSearch(editText)

        // The adapter is built over datas itself, so changes made to datas by the paging base
        // class are what the grid shows.
        adapter = object : BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_video, datas) {
            override fun convert(holder: BaseViewHolder, item: Video) {
                Glide.with(this@VideoListActivity)
                    .load(RetrofitClient.baseUrl + item.fen_image)
                    .apply(Const.ROUND_5)
                    .centerCrop()
                    .error(R.drawable.icon23)
                    .into(holder.itemView.findViewById<ImageView>(R.id.img_video))
                holder.itemView.findViewById<TextView>(R.id.video_name).text = item.title
                holder.itemView.findViewById<TextView>(R.id.looks).text = "${item.looks}人浏览"
                holder.itemView.findViewById<TextView>(R.id.tv_zan).text = item.zan_counts
                holder.itemView.findViewById<TextView>(R.id.tv_star).text = item.collect_counts

                holder.itemView.setOnClickListener {
                    // The detail screen starts on its first tab, since open passes no "position".
                    VideoDetailsActivity.open(this@VideoListActivity, item.id)
                }
            }
        }
        recycler.adapter = adapter
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
        // Shows the category title passed to open(); it is null if the activity was started
        // without that extra.
        title_bar.centerTextView.text = intent.getStringExtra("title")
    }
}
