/*
 * Shows one video's detail page for the id passed in the "id" extra. fetch() loads the detail and
 * spreads it across the screen: the player, the title and view-count text, the description
 * fragment, the comment fragment and the bottom menu. Every bottom-menu callback calls fetch()
 * again, so the whole page refreshes after a like, a collect or a comment. The shared
 * GSYVideoManager player is paused in onPause and released in onDestroy. The back key leaves
 * fullscreen before it closes the activity.
 */
package com.galrolor.agriculture.ui.taught

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.CommonFragmentAdapter
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.dialog.PublicDialog
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.view.MyBottomMenuView
import com.galrolor.agriculture.view.SampleCoverVideo
import com.shuyu.gsyvideoplayer.GSYVideoManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_details.*
import org.jetbrains.anko.startActivity

@SuppressLint("CheckResult")
class VideoDetailsActivity : BaseActivity() {
    /**
     * Both fragments are created in initView and kept here, so fetch() can push data into them
     * after a response; the safe calls skip them while they are still null.
     */
    private var reViewFragment: VideoReViewFragment? = null
    private var introductionFragment: VideoIntroductionFragment? = null

    companion object {
        /**
         * Only "id" is put in the intent; initView's "position" extra is therefore absent and the
         * pager opens on page 0.
         */
        fun open(context: Context, id: String) {
            context.startActivity<VideoDetailsActivity>(
                "id" to id
            )
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_video_details
    }

    override fun initData() {
        fetch()
    }

    @SuppressLint("StringFormatInvalid")
    override fun initView() {
        introductionFragment = VideoIntroductionFragment()
        reViewFragment = VideoReViewFragment()

        // The order of the titles must match the order of the fragments in list: page 0 is the
        // description and page 1 the comments, which onComment relies on.
        val mTitles = arrayListOf("视频简介", "评论")
        val list = ArrayList<Fragment>()
        list.add(introductionFragment!!)
        list.add(reViewFragment!!)

        val commonAdapter = CommonFragmentAdapter(mTitles, list, supportFragmentManager)
        view_pager.adapter = commonAdapter
        val type = intent.getIntExtra("position", 0)
        view_pager.setCurrentItem(type, true)
        // With only two pages, any limit of 1 or more keeps both fragments attached instead of
        // destroyed while the user swipes.
        view_pager.offscreenPageLimit = 10
        tabs.setupWithViewPager(view_pager)
    }

    override fun initListener() {
        title_bar.leftImageButton.click {
            finish()
        }
    }

    fun fetch() {
        showDialog(getString(R.string.fetch_data))
        composite.add(
            api.videoDetail(intent.getStringExtra("id").toString())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        val video = it.data
                        // The dialog is shown only when point_status is exactly 1; any other value
                        // skips it.
                        if (video.point_status == 1) {
                            PublicDialog.dialogIntegral(this, video.user_point)
                        }
                        // fetch() also runs after every like, collect or comment, so this check
                        // stops a refetch from reloading and restarting a video that is already
                        // playing.
                        if (!videoView.isInPlayingState) {
                            setVideoView(video.detail.video, video.detail.fen_image)
                        }
                        tv_title.text = video.detail.title
                        tv_liu_lan.text = video.looks

                        introductionFragment?.setData(video.detail.detail)
                        reViewFragment?.setAdapterData(video.comments)
                        // Each callback refetches the full detail so the counts and the comment
                        // list come back from the server rather than being updated locally.
                        bottom_menu.initData(
                            this, composite, 2, video.detail.id,
                            video.is_zan, video.zan_counts,
                            video.is_collect, video.collect_counts,
                            object : MyBottomMenuView.OnUpdateData {
                                override fun onComment() {
                                    fetch()
                                    // Moves to page 1, the comment tab, so the user sees the newly
                                    // loaded comment list.
                                    view_pager.setCurrentItem(1, true)
                                }

                                override fun onDianZan() {
                                    fetch()
                                }

                                override fun onShouChang() {
                                    fetch()
                                }
                            }
                        )
                    }
                }, {
                    // Failures from the network or parsing arrive here; the data-success branch
                    // above is skipped entirely.
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    /**
     * Both paths are relative and get RetrofitClient.baseUrl prepended, so a fen_image of "a.jpg"
     * loads baseUrl + "a.jpg".
     */
    private fun setVideoView(url: String, fenImage: String) {
        val view = videoView as SampleCoverVideo
        view.loadCoverImage(RetrofitClient.baseUrl + fenImage, 0)
        view.titleTextView.visibility = View.GONE
        view.backButton.visibility = View.GONE
        view.setAutoFullWithSize(true)
        view.setShowFullAnimation(false)
        view.setIfCurrentIsFullscreen(false)
        // Touch gestures on the player are turned off.
        view.setIsTouchWiget(false)
        view.setUp(RetrofitClient.baseUrl + url, true, "")
        //设置全屏按键功能
        view.fullscreenButton.setOnClickListener {
            view.startWindowFullscreen(this, false, false)
        }
        // Starts playback right away, without waiting for a tap on the cover.
        view.startPlayLogic()
    }

    override fun onBackPressed() {
        val view = videoView
        //先返回正常状态
        if (view == null || !view.isIfCurrentIsFullscreen) {
            super.onBackPressed()
        } else {
            view.onBackFullscreen()
            setStatusBarColor(false)
        }
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }
}
