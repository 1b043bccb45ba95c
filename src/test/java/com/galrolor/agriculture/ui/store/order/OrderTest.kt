/*
 * Covers the order screens: confirming an order from cart rows or from a direct buy, the order
 * list tabs with their state buttons, order details with an address change, and the comment and
 * return forms. The address-list screen is started for a result and answered with pickAddress, so
 * only the confirm and details screens are driven. Results are read back from the order, user and
 * cart rows held by backend. Where a save runs in the background, the test waits with idleUntil,
 * either for the screen to finish or for the stored value.
 */
package com.galrolor.agriculture.ui.store.order

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galrolor.agriculture.R
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.entity.AddressBean
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.page
import com.galrolor.agriculture.support.rebound
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.mine.address.AddressListActivity
import com.galrolor.agriculture.ui.mine.points.PointsActivity
import com.galrolor.agriculture.view.MyLimitInputEditTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OrderTest : AppTest() {
    private fun order(id: Int) = backend.byId("orders", id)

    /**
     * Checks that the last start-for-result went to the address list, then delivers a picked
     * address with the given id as its result.
     */
    private fun pickAddress(activity: android.app.Activity, id: Int) {
        val picked = AddressBean("", "山东省济南市历下区", "张三", "历下区", "济南市", 0, id, 1, "13800000001", "山东省", "农科街1号", 0)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name, request.intent.component!!.className)
        shadowOf(activity).receiveResult(request.intent, 9965, Intent().putExtra("address_bean", picked))
    }

    @Test
    fun confirmCartRowsWithAnotherAddressAndSave() {
        val intent = Intent().putExtra(ConfirmOrderActivity.TYPE, 1).putExtra("cart_id", "1,2")
        val activity = launch<ConfirmOrderActivity>(intent)
        // Carts 1 and 2 together cost 211, the same 88 × 2 + 35 as on the cart screen.
        idleUntil { activity.text(R.id.tv_pay_price) == "211" }
        assertEquals("果园路8号", activity.text(R.id.tv_address).substringAfter("福山区"))
        assertEquals(2, rows(activity.findViewById(R.id.recycler), 2).size)

        tap(activity.findViewById(R.id.ll_address))
        pickAddress(activity, 2)
        assertEquals("山东省济南市历下区农科街1号", activity.text(R.id.tv_address))
        tap(activity.findViewById(R.id.order_bt2))
        idleUntil { activity.isFinishing }
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast())
        assertEquals(OrderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The new order is the only one above the two seeded order ids.
        val saved = backend.where("orders") { it["id"].asInt > 2 }.single()
        // The street part of the picked address is stored in ragion.
        assertEquals("农科街1号", saved["ragion"].asString)
        // The 211 is paid in points: 500 − 211 = 289.
        assertEquals(289, backend.byId("users", 1)["point"].asInt)
        // Both ordered cart rows are removed, which leaves the cart table empty.
        assertEquals(0, backend.table("carts").size())
        val points = launch<PointsActivity>()
        // The points history shows 211 used and a single −211 entry.
        idleUntil { points.text(R.id.tv_use) == "211" }
        assertEquals("-211", rows(points.findViewById(R.id.recycler), 1)[0].text(R.id.tv_score))
    }

    @Test
    fun saveWithoutAnAddressIsRefused() {
        // Uses user 2's session. No address is preselected, so the screen shows 选择收货地址.
        LocalData.token = backend.session(2)
        // A direct buy (type 0) of good 2, unit 3, quantity 1, priced at 35.
        val intent = Intent().putExtra(ConfirmOrderActivity.TYPE, 0).putExtra("good_id", 2).putExtra("unit", 3)
            .putExtra("num", 1)
        val activity = launch<ConfirmOrderActivity>(intent)
        idleUntil { activity.text(R.id.tv_pay_price) == "35" }
        assertEquals("选择收货地址", activity.text(R.id.tv_name))
        tap(activity.findViewById(R.id.order_bt2))
        idleUntil { ShadowToast.getTextOfLatestToast() == "请选择收货地址" }
        // Only the two seeded orders remain stored.
        assertEquals(2, backend.table("orders").size())
    }

    @Test
    fun ordersByTabAndConfirmReceipt() {
        // Position 3 opens the fourth tab, which lists order 1 as 待收货.
        val activity = launch<OrderActivity>(Intent().putExtra("position", 3))
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(3, pager.currentItem)
        val page = page(pager, 3)
        val shown = rows(page.findViewById<RecyclerView>(R.id.recycler), 1)
        assertEquals("订单编号：NO202604020001", shown.single().text(R.id.adapter_name))
        assertEquals("待收货", shown.single().text(R.id.zhuangTai))
        tap(shown.single().findViewById(R.id.order_bt2))
        // Confirming receipt stores type 3 on order 1.
        idleUntil { order(1)["type"].asInt == 3 }
    }

    @Test
    fun anOrderOfAnotherTypeHasNoButton() {
        order(1).addProperty("type", 4)
        val activity = launch<OrderActivity>(Intent().putExtra("position", 0))
        val list = page(activity.findViewById(R.id.view_pager), 0).findViewById<RecyclerView>(R.id.recycler)
        val shown = rows(list, 2)
        val four = shown.indexOfFirst { it.text(R.id.adapter_name) == "订单编号：NO202604020001" }
        // 1 − four is the index of the other of the two rows. Rebinding that row's holder to order
        // 1's position must hide the button and not leave it shown from the other order.
        assertEquals(View.GONE, rebound(list, shown[1 - four], four).findViewById<View>(R.id.order_bt2).visibility)
    }

    @Test
    fun detailsChangeTheAddressOfAnOrderToShip() {
        // At type 1 the order shows 待发货, and its first button offers an address change.
        backend.byId("orders", 1).addProperty("type", 1)
        val activity = launch<OrderDetailsActivity>(Intent().putExtra("id", 1))
        idleUntil { activity.text(R.id.tv_zhuangTai) == "待发货" }
        assertEquals("SF1000001", activity.text(R.id.order_code))
        assertEquals("修改收货地址", activity.text(R.id.order_bt1))
        tap(activity.findViewById(R.id.order_bt1))
        pickAddress(activity, 2)
        idleUntil { activity.text(R.id.tv_address) == "山东省济南市历下区农科街1号" }
        // The picked address is saved on the order as address_id 2.
        assertEquals(2, order(1)["address_id"].asInt)
    }

    @Test
    fun reviewNeedsTextOrPicturesThenCompletesTheOrder() {
        val activity = launch<CommentActivity>(Intent().putExtra("id", 2))
        assertEquals("苹果专用叶面肥", rows(activity.findViewById(R.id.recycler), 1).single().text(R.id.tv_name))
        // An empty review is refused before anything is sent.
        tap(activity.findViewById(R.id.bt_submit))
        assertEquals("请输入评价或上传图片！", ShadowToast.getTextOfLatestToast())
        activity.findViewById<MyLimitInputEditTextView>(R.id.tv_msg).etInput.setText("效果很好")
        tap(activity.findViewById(R.id.bt_submit))
        idleUntil { activity.isFinishing }
        assertEquals("效果很好", backend.where("goods_comments") { it["good_id"].asInt == 2 }.single()["content"].asString)
        // After the review is saved for good 2, order 2 moves to type 8.
        assertEquals(8, order(2)["type"].asInt)
    }

    @Test
    fun returnNeedsAReason() {
        val activity = launch<SalesReturnActivity>(Intent().putExtra("id", 2))
        // A return with no reason is refused with a toast.
        tap(activity.findViewById(R.id.bt_submit))
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast())
        activity.findViewById<MyLimitInputEditTextView>(R.id.tv_msg).etInput.setText("包装破损")
        tap(activity.findViewById(R.id.bt_submit))
        idleUntil { activity.isFinishing }
        // The return sets order 2 to type 5 and stores the reason as refund_msg.
        assertEquals(5, order(2)["type"].asInt)
        assertEquals("包装破损", order(2)["refund_msg"].asString)
    }
}
