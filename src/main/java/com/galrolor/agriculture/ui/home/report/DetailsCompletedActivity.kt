/*
 * Shows one completed report, chosen by the id and model extras, in a tabbed pager with a header
 * of avatar, name and class. initData reads the extras, creates both TargetFragment instances and
 * starts fetch. initView then builds the tabs from model. When the response arrives, the fragments
 * and header views are filled. Both lateinit fragments must exist before initTabLayout or the
 * fetch callback touches them, which is why initData creates them before fetching.
 */
package com.galrolor.agriculture.ui.home.report

import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.galrolor.agriculture.R
import com.galrolor.agriculture.adapter.FragmentAdapter
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_details_completed.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class DetailsCompletedActivity : BaseActivity() {

    private lateinit var zhiBiaoFragment: TargetFragment
    private lateinit var resourceFragment: TargetFragment

    /**
     * A var because initTabLayout replaces it with one or two titles depending on model.
     */
    private var titles = arrayListOf<String>()
    private val fragments = arrayListOf<Fragment>()
    private var id = 0
    private var model = 0

    companion object {
        const val MODEL = "model"
        /**
         * Puts the "id" and MODEL extras that initData reads back, each defaulting to 0 when
         * missing.
         */
        fun open(context: Context, id: Int, model: Int) {
            AnkoInternals.internalStartActivity(context, DetailsCompletedActivity::class.java, arrayOf("id" to id, MODEL to model))
        }

    }


    override fun initData() {
        id = intent.getIntExtra("id", 0)
        model = intent.getIntExtra(MODEL, 0)
        zhiBiaoFragment = TargetFragment()
        resourceFragment = TargetFragment()
        fetch()
    }

    override fun initView() {
        initTabLayout()
    }

    override fun initListener() {
        title_bar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
    }

    private fun initTabLayout() {
        // With model 0, fragments become [zhiBiaoFragment, resourceFragment] and titles become two
        // entries. With model 1, the list is only [resourceFragment] with one title. Fragment
        // order has to line up with title order.
        if (model == 0) {
            fragments.add(zhiBiaoFragment)
            titles = arrayListOf("指标解读", "报告详情")
        } else titles = arrayListOf("报告详情")
        fragments.add(resourceFragment)
        view_pager.adapter = FragmentAdapter(supportFragmentManager, fragments, titles)
        tab_layout.setupWithViewPager(view_pager)
        // Posts the string "refresh_target" on the default EventBus once the pager is attached.
        EventBus.getDefault().post("refresh_target")
    }


    fun fetch() {
        // Shows a loading dialog before the request; the error path goes through
        // errorWithToastCloseLoading.
        showDialog(getString(R.string.fetch_data))
        val subscribe = api.appSolveDetail(id, model).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        val value = it.data
                        // Indicator data is only set for model 0, the only case in which
                        // zhiBiaoFragment is placed in the pager.
                        if (model == 0) {
                            zhiBiaoFragment.setZhiBiaoData(value.detail.id, value.zhibiao)
                        }
                        resourceFragment.setResourceData(value.detail.sugg, value.detail.resource)
                        // The avatar is stored as a path and is loaded by joining it onto
                        // RetrofitClient.baseUrl.
                        Glide.with(this).load(RetrofitClient.baseUrl + value.detail.avatar).into(avatar)
                        username.text = value.detail.wx_name
                        tv_class.text = value.detail.z_name
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        // Added to composite so the activity keeps hold of the running request.
        composite.add(subscribe)
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_details_completed
    }

}
