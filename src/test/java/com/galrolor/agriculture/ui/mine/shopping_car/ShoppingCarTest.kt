/*
 * Drives the cart screen through its rows, quantity buttons, tick boxes and bottom button, and
 * checks the shown total against the cart rows held by backend after each step. The first test
 * changes quantities, unticks a row, starts an order and then clears all ticks. The second
 * switches the bottom button to delete through the title bar and checks which cart row is left.
 * Each test launches its own screen and uses idleUntil to wait for stored quantities before it
 * reads totals.
 */
package com.galrolor.agriculture.ui.mine.shopping_car

import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.galrolor.agriculture.R
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.store.order.ConfirmOrderActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ShoppingCarTest : AppTest() {
    /**
     * Reads the stored quantity of a cart row, so the assertions check what was saved and not only
     * what the row shows.
     */
    private fun count(cartId: Int) = backend.byId("carts", cartId)["num"].asInt

    @Test
    fun countsTicksTotalAndOrder() {
        val activity = launch<ShoppingCarActivity>()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        var shown = rows(list, 2)
        assertEquals("有机复合肥", shown[0].text(R.id.tv_titleName))
        assertEquals("211.0", activity.text(R.id.tv_pay_price)) // 88 × 2 + 35

        tap(shown[0].findViewById(R.id.img_jia))
        // Plus on the first row takes cart 1 from 2 to 3, so the total becomes 88 × 3 + 35 = 299.
        idleUntil { count(1) == 3 }
        assertEquals("299.0", activity.text(R.id.tv_pay_price))
        // Minus on a row already at 1 is refused with a toast, and the stored count stays 1.
        tap(shown[1].findViewById(R.id.img_jian))
        assertEquals("购买数量不能小于1", ShadowToast.getTextOfLatestToast())
        assertEquals(1, count(2))

        tap(shown[1]) // untick the second row
        shown = rows(list, 2)
        // Only the first row still counts: 88 × 3 = 264, since the second row's 35 drops out.
        assertEquals("264.0", activity.text(R.id.tv_pay_price))
        tap(activity.findViewById(R.id.order_bt2))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, next.component!!.className)
        // Only the ticked row's id goes on, as a string. TYPE 1 is the same value OrderTest pairs
        // with cart_id.
        assertEquals("1", next.getStringExtra("cart_id"))
        assertEquals(1, next.getIntExtra(ConfirmOrderActivity.TYPE, 0))

        val all = activity.findViewById<CheckBox>(R.id.all_check_box)
        // With one row unticked, this tap on the all box leaves nothing ticked, as the 0.0 total
        // shows. Ordering with nothing ticked is then refused.
        tap(all)
        assertEquals("0.0", activity.text(R.id.tv_pay_price))
        tap(activity.findViewById(R.id.order_bt2))
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteModeRemovesTheTickedRows() {
        val activity = launch<ShoppingCarActivity>()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // Leaves only the second row, cart 2, ticked.
        tap(rows(list, 2)[0]) // untick the first row
        // The title bar's right text turns the bottom button into delete, labelled 删除.
        tap(activity.findViewById<CommonTitleBar>(R.id.title_bar).rightTextView)
        assertEquals("删除", activity.text(R.id.order_bt2))
        tap(activity.findViewById(R.id.order_bt2))
        idleUntil { list.adapter!!.itemCount == 1 }
        // Delete removes only the ticked rows, so cart 2 is gone and only cart 1 remains stored.
        assertEquals(listOf(1), backend.where("carts") { true }.map { it["id"].asInt })
    }
}
