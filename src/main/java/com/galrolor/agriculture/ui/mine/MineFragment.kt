/*
 * Builds the profile screen: api.appMineIndex runs on an IO thread, and on the main thread the
 * reply fills the avatar, name, phone and two counters, stores the user type and id in LocalData
 * and App.instance, and sets the badge and expert row by that type. The fetch runs from initData
 * and again whenever EventBus posts the string "refresh_mini_info". initListener maps each row to
 * the activity it opens.
 */
package com.galrolor.agriculture.ui.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bumptech.glide.Glide
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.App
import com.galrolor.agriculture.base.BaseFragment
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.home.report.MyReportActivity
import com.galrolor.agriculture.ui.mine.address.AddressListActivity
import com.galrolor.agriculture.ui.mine.collection.MyCollectionActivity
import com.galrolor.agriculture.ui.mine.expert.ExpertActivity
import com.galrolor.agriculture.ui.mine.invite.InviteActivity
import com.galrolor.agriculture.ui.mine.invite.YaoQingActivity
import com.galrolor.agriculture.ui.mine.points.PointsActivity
import com.galrolor.agriculture.ui.mine.question.MyQuestionActivity
import com.galrolor.agriculture.ui.mine.setting.SettingActivity
import com.galrolor.agriculture.ui.mine.shopping_car.ShoppingCarActivity
import com.galrolor.agriculture.ui.mine.task.TaskActivity
import com.galrolor.agriculture.ui.mine.vip.HuiYuanQuanYIActivity
import com.galrolor.agriculture.ui.store.order.OrderActivity
import com.galrolor.agriculture.view.MyPointTextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment() {


    /**
     * Data loading is only the profile fetch; no cached values are read first, so the views keep
     * their layout defaults until the response arrives.
     */
    override fun initData() {
        appMineIndex()
    }

    override fun initView() {
        //个人信息
        requireView().findViewById<LinearLayout>(R.id.user_info).click {
            context?.startActivity<UserInfoActivity>()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun appMineIndex() {
        // The subscription is added to composite; work is subscribed on Schedulers.io and observed
        // on the Android main thread, which the view updates in the success branch require.
        composite.add(
            api.appMineIndex()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(requireContext(), it)) {
                        // The avatar path is appended to baseUrl with nothing inserted between
                        // them, so baseUrl "B" and avatar "u/a.png" load "Bu/a.png"; any
                        // separating slash has to come from one of the two values.
                        Glide.with(requireContext()).load("${RetrofitClient.baseUrl}${it.data.user.avatar}")
                            .into(requireView().findViewById<ImageView>(R.id.avatar))
                        requireView().findViewById<TextView>(R.id.nick_name).text = it.data.user.name
                        requireView().findViewById<TextView>(R.id.tv_phone).text = it.data.user.phone
                        requireView().findViewById<MyPointTextView>(R.id.countNew1).text = it.data.dai_answer.toString()
                        requireView().findViewById<MyPointTextView>(R.id.countNew2).text = it.data.dai_read.toString()

                        // The type and id are written to both LocalData and App.instance before
                        // any view decision, so code reading either one sees the value from this
                        // latest response.
                        LocalData.myType = it.data.user.m_type
                        App.instance.userType = it.data.user.m_type
                        App.instance.userId = it.data.user.id
                        // tv_yao_qing is visible only when p_id is exactly the string "0"; any
                        // other value, including an empty string, hides it.
                        if (it.data.user.p_id == "0") {
                            requireView().findViewById<TextView>(R.id.tv_yao_qing).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_yao_qing).visibility = View.GONE
                        }

                        // Only types 0 and 1 are handled; any other value leaves the badge and
                        // ll_expert in their previous state.
                        when (it.data.user.m_type) {
                            0 -> {
                                // Type 0 gets the blue gradient badge labelled as an ordinary user
                                // with the expert row hidden; type 1 gets the gold badge labelled
                                // as expert with the row shown.
                                requireView().findViewById<TextView>(R.id.user_type).setBackgroundResource(R.drawable.radius_10_gradient_73b8ff_0084ff)
                                requireView().findViewById<TextView>(R.id.user_type).text = "普通用户"
                                requireView().findViewById<LinearLayout>(R.id.ll_expert).visibility = View.GONE
                            }
                            1 -> {
                                requireView().findViewById<TextView>(R.id.user_type).setBackgroundResource(R.drawable.radius_10_gradient_ffea78_e4a318)
                                requireView().findViewById<TextView>(R.id.user_type).text = "专家"
                                requireView().findViewById<LinearLayout>(R.id.ll_expert).visibility = View.VISIBLE
                            }
                        }


                    }
                }, {
                    // Failures land here instead of the success branch, so no view or stored user
                    // value changes on error.
                    NetCheckUtils.errorWithToastCloseLoading(requireContext(), it)
                })
        )
    }

    override fun initListener() {
        //我的收藏
        requireView().findViewById<LinearLayout>(R.id.ll_collection).click {
            requireContext().startActivity<MyCollectionActivity>()
        }
        //我的报告
        requireView().findViewById<LinearLayout>(R.id.ll_report).click {
            requireContext().startActivity<MyReportActivity>()
        }
        //我的积分
        requireView().findViewById<LinearLayout>(R.id.ll_mine_points).click {
            requireContext().startActivity<PointsActivity>()
        }
        //我的订单
        requireView().findViewById<LinearLayout>(R.id.ll_order).click {
            // Orders open through OrderActivity.open with 0 as its second argument, unlike the
            // plain startActivity calls used for the other rows.
            OrderActivity.open(requireContext(), 0)
        }
        //我的任务
        requireView().findViewById<CoordinatorLayout>(R.id.ll_task).click {
            requireContext().startActivity<TaskActivity>()
        }
        //我的专家
        requireView().findViewById<LinearLayout>(R.id.ll_expert).click {
            requireContext().startActivity<ExpertActivity>()
        }
        //我的问题
        requireView().findViewById<CoordinatorLayout>(R.id.cl_question).click {
            requireContext().startActivity<MyQuestionActivity>()
        }
        //购物车
        requireView().findViewById<CoordinatorLayout>(R.id.shopping_car).click {
            requireContext().startActivity<ShoppingCarActivity>()
        }
        //地址管理
        requireView().findViewById<CoordinatorLayout>(R.id.ll_address).click {
            requireContext().startActivity<AddressListActivity>()
        }
        //邀请专家
        requireView().findViewById<CoordinatorLayout>(R.id.cl_invite).click {
            requireContext().startActivity<InviteActivity>()
        }
        //报名专家
        requireView().findViewById<CoordinatorLayout>(R.id.cl_bao_ming).click {
            requireContext().startActivity<BaoMingActivity>()
        }
        //会员中心
        requireView().findViewById<CoordinatorLayout>(R.id.huiYuan).click {
            requireContext().startActivity<HuiYuanQuanYIActivity>()
        }
        //设置
        requireView().findViewById<ImageView>(R.id.img_setting).click {
            context?.startActivity<SettingActivity>()
        }
        //邀请
        requireView().findViewById<TextView>(R.id.tv_yao_qing).click {
            requireContext().startActivity<YaoQingActivity>()
        }

    }

    /**
     * start is left empty, as is lazyLoad below, so the fetch runs only from initData and the
     * refresh event.
     */
    override fun start() {

    }

    /**
     * EventBus delivers this on the main thread, so the reload starts from the UI thread; every
     * other string event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateEvent(event: String) {
        if (event == "refresh_mini_info") {
            appMineIndex()
        }
    }


    override fun lazyLoad() {

    }

    /**
     * Supplies the layout whose ids every findViewById call in this class relies on.
     */
    override fun getLayoutId() = R.layout.fragment_mine
}
