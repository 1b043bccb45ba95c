/*
 * Shows a bottom-anchored dialog where the user picks one spec of a goods item from a row of
 * tappable labels and a quantity, then either posts an add-to-cart request or opens the order
 * confirmation screen, depending on type. initView builds the labels through initFlow, and every
 * selection change goes through setTextCheckView, which styles a label and, for the selected one,
 * records unit_id and good_id and shows its name and price. onClick dispatches on the pressed
 * view. The cart request is held in composite until onDestroy disposes it. onSaveInstanceState and
 * onCreate carry type, goods (as JSON) and model across re-creation.
 */
package com.galrolor.agriculture.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseDialog
import com.galrolor.agriculture.data.ApiService
import com.galrolor.agriculture.entity.GoodsDetailBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.ui.store.order.ConfirmOrderActivity
import com.galrolor.agriculture.utils.DisplayUtil
import com.galrolor.agriculture.utils.GsonUtil
import com.galrolor.agriculture.view.FlowLayout
import com.galrolor.agriculture.view.MyLineTextView
import com.galrolor.agriculture.view.ShoppingModuleView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class SpecificationView(var type: String,var goodsBean: GoodsDetailBean,var model: Int, val onAddCar: ()->Unit) : BaseDialog() ,View.OnClickListener{
    /**
     * Taken from goodsBean at construction and reassigned in onCreate, because goodsBean is
     * replaced there on restore.
     */
    private var units: ArrayList<GoodsDetailBean.GoodUnit> = goodsBean.good_unit
    private lateinit var composite: CompositeDisposable
    // ids of the selected spec, sent both when adding to cart and when ordering
    private var unit_id = 0
    private var good_id = 0
    /**
     * Index into units of the selected label. Starting at 0 preselects the first spec; with an
     * empty units list nothing is selected, so unit_id stays 0 and submitting is refused.
     */
    private var checkPos = 0

    /**
     * The fragment manager re-creates a showing dialog through this (e.g. after rotation); onCreate
     * then reads the type, goods and model back from the saved state. The cart callback is not kept.
     */
    constructor() : this(TYPE_BUY, GsonUtil.fromJson("{good_unit:[]}", GoodsDetailBean::class.java), 0, {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            type = it.getString(TYPE, type)
            // The "goods" key is always written by onSaveInstanceState, which is what the !!
            // relies on; this replaces the empty goods built by the no-argument constructor.
            goodsBean = GsonUtil.fromJson(it.getString("goods")!!, GoodsDetailBean::class.java)
            units = goodsBean.good_unit
            model = it.getInt("model")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(TYPE, type)
        outState.putString("goods", GsonUtil.toJson(goodsBean, false))
        outState.putInt("model", model)
    }

    companion object {
        const val TYPE = "type"
        const val UNITS = "units"
        const val TYPE_BUY = "type_buy"
        const val TYPE_SHOP_CAR = "type_shop_car"
    }

    override fun getContentView(): Int {
        return R.layout.dialog_specification_layout
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start: clears the window background and pins the dialog full-width at the
        // screen bottom, sized to its content, with the bottom animation style.
        val window = dialog!!.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.windowAnimations = R.style.BottomDialogAnimation
        window?.attributes = params
    }

    override fun initView() {
        super.initView()
        // Created before any click can reach addCar, which adds its request here.
        composite = CompositeDisposable()
        requireView().findViewById<AppCompatImageView>(R.id.tvCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.span).setOnClickListener(this)

        // Needs the inflated view, since selecting the first label writes tv_selected and
        // tv_price.
        initFlow()

        if (type == TYPE_SHOP_CAR) {
            requireView().findViewById<TextView>(R.id.tv_tile).text = "添加到购物车"
        } else {
            requireView().findViewById<TextView>(R.id.tv_tile).text = "选择规格"
        }
        Glide.with(requireContext()).load( RetrofitClient.baseUrl +goodsBean.good.first_image).into(requireView().findViewById<ImageView>(R.id.image))
        requireView().findViewById<TextView>(R.id.tv_title).text = goodsBean.good.g_name
        requireView().findViewById<MyLineTextView>(R.id.tv_old_price).text = goodsBean.good.market_price + "金象币"
        // Quantity picker starts at 1; its number is read only at submit time.
        requireView().findViewById<ShoppingModuleView>(R.id.shopping_module).initModuleView(1) { }
    }

    private fun initFlow() {
        // For three units the first label comes out selected with white text and fills in the ids
        // and price; the other two are unselected with black_33 text.
        for ((pos,unit) in units.withIndex()) {
            val textView = TextView(activity)
            setTextView(textView)
            setTextCheckView(textView, pos, units[pos])
            textView.setOnClickListener {
                checkPos = pos
                // Restyles every label by index, so flow_layout children must match units
                // one-to-one and in order; selecting the second label deselects the first and
                // moves unit_id, good_id and the price to the second unit.
                for (index in 0 until  (units.size)) {
                    val child: TextView = requireView().findViewById<FlowLayout>(R.id.flow_layout).getChildAt(index) as TextView
                    setTextCheckView(child, index, units[index])
                }
                setTextCheckView(textView, pos, units[pos])
            }
            textView.text = unit.unit
            requireView().findViewById<FlowLayout>(R.id.flow_layout).addView(textView)
        }

    }

    private fun setTextView(textView: TextView) {
        textView.textSize = 12f
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins are raw pixels, while the padding below is converted from dp.
        lp.setMargins(0, 20, 24, 0)
        textView.layoutParams = lp
        textView.setBackgroundResource(R.drawable.selecter_sai_xuan_bg)
        textView.setPadding(
            DisplayUtil.dip2px(requireContext(), 25f),
            DisplayUtil.dip2px(requireContext(), 7f),
            DisplayUtil.dip2px(requireContext(), 25f), DisplayUtil.dip2px(requireContext(), 7f)
        )
        textView.gravity = Gravity.START
    }

    private fun setTextCheckView(textView: TextView, pos: Int, goodUnit: GoodsDetailBean.GoodUnit) {
        // Only the selected branch writes the ids, so they always follow the label most recently
        // styled as selected.
        if (pos == checkPos) {
            textView.isSelected = true
            textView.setTextColor(ContextCompat.getColor(requireContext() , R.color.white))
            unit_id = goodUnit.id
            good_id = goodUnit.good_id
            requireView().findViewById<TextView>(R.id.tv_selected) .text = "已选：" + goodUnit.unit
            requireView().findViewById<TextView>(R.id.tv_price) .text = goodUnit.mar_price.toString()
        } else {
            textView.isSelected = false
            textView.setTextColor(ContextCompat.getColor(requireContext() ,R.color.black_33))
        }
    }

    override fun onClick(v: View?) {
        // Views are looked up again on each click; the cancel icon and the span view both just
        // close the dialog.
        if (v == requireView().findViewById<AppCompatImageView>(R.id.tvCancel) || v ==requireView().findViewById<TextView>(R.id.span)) {
            dismiss()
        } else if (v ==requireView().findViewById<TextView>(R.id.tv_submit) ) {
            if (type == TYPE_SHOP_CAR) {
                addCar()
            } else {
                // A unit_id of 0 means no spec was ever selected, for example when units is empty.
                if (unit_id == 0) {
                    Toast.makeText(requireContext() , "请选择规格！", Toast.LENGTH_SHORT).show();
                    return
                }
                // Sends the chosen ids, the current quantity and model to the order screen, then
                // closes this dialog.
                ConfirmOrderActivity.open(requireContext() ,0,good_id, unit_id,requireView().findViewById<ShoppingModuleView>(R.id.shopping_module) .number ,model )
                dismiss()
            }
        }
    }

    /**
     * 添加到购物车
     */
    fun addCar() {
        if (unit_id == 0) {
            Toast.makeText(requireContext() , "请选择规格！", Toast.LENGTH_SHORT).show();
            return
        }
        val serviceApi = RetrofitClient.getInstance().create(ApiService::class.java)
        val shoppingModule = requireView().findViewById<ShoppingModuleView>(R.id.shopping_module)
        // The request runs on the io scheduler and its result is handled on the main thread. On
        // success the dialog closes, the server message is shown and onAddCar is called; on
        // failure NetCheckUtils shows the error.
        composite.add(serviceApi.addCart(
            good_id,
            unit_id,
            shoppingModule.number
        ) .observeOn(AndroidSchedulers.mainThread()) .subscribeOn(Schedulers.io()) .subscribe( { response->
            dismiss()
            Toast.makeText(requireContext() ,response.msg, Toast.LENGTH_SHORT).show()
            onAddCar()
        }, { e->
            NetCheckUtils.errorWithToastCloseLoading(requireContext(), e)
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels an addCart request still in flight, so its callbacks do not run after
        // the dialog is destroyed.
        composite.dispose()
        EventBus.getDefault().unregister(this)
    }
}
