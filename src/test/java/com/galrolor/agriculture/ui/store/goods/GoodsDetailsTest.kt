/*
 * Covers the goods details screen: its tabs and actions, how off-shelf goods hide buying, the spec
 * dialog's quantity limits and its add-to-cart and buy paths, prices for each special sale, the
 * full comment list, and surviving a screen rotation. Each test opens details with an id and a
 * sale type and waits for the good's name, which only shows once the good has loaded. The spec
 * dialog is a SpecificationView fragment opened by a buy button. Its view is found through the
 * activity's fragment manager, so the same lookup also works after recreation.
 */
package com.galrolor.agriculture.ui.store.goods

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galrolor.agriculture.R
import com.galrolor.agriculture.dialog.SpecificationView
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.page
import com.galrolor.agriculture.support.rebound
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.mine.shopping_car.ShoppingCarActivity
import com.galrolor.agriculture.ui.store.order.ConfirmOrderActivity
import com.galrolor.agriculture.view.FlowLayout
import com.galrolor.agriculture.view.ShoppingModuleView
import com.gongwen.marqueen.MarqueeView
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class GoodsDetailsTest : AppTest() {

    /**
     * Waits for the name because the details arrive after launch. Type 0 is used for the plain
     * good.
     */
    private fun open(id: Int, type: Int): GoodsDetailsActivity {
        val activity = launch<GoodsDetailsActivity>(Intent().putExtra("id", id).putExtra("type", type))
        idleUntil { activity.text(R.id.g_name).isNotEmpty() }
        return activity
    }

    private fun spec(activity: GoodsDetailsActivity, button: Int): View {
        tap(activity.findViewById(button))
        // last() takes the dialog added most recently when a test opens one twice.
        return activity.supportFragmentManager.fragments.filterIsInstance<SpecificationView>().last().requireView()
    }

    @Test
    fun detailsShowTheGoodItsTabsAndActions() {
        val activity = open(1, 0)
        assertEquals("有机复合肥", activity.text(R.id.g_name))
        // The page counter starts at the first of two pages.
        assertEquals("1/2", activity.text(R.id.tv_cur_page))
        idleUntil { activity.findViewById<MarqueeView>(R.id.marqueeView).childCount == 1 }
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val info = page(pager, 0)
        // The description tab renders HTML into its WebView, read back through the shadow's last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(info.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("氮磷钾含量45%"))
        val comments = page(pager, 1)
        // The tab shows 5 comments, while the full list in allCommentsMarkExperts holds 6.
        assertEquals(5, rows(comments.findViewById(R.id.recycler_issue_reply), 5).size)
        tap(comments.findViewById(R.id.ll_more_comment))
        assertEquals(CommentListActivity::class.java.name, started(activity).component!!.className)

        tap(activity.findViewById(R.id.ll_collection))
        idleUntil { activity.findViewById<View>(R.id.img_collect).isSelected }
        // Collecting stores one collections row of type 2 that points at good 1.
        assertEquals(1, backend.where("collections") { it["type"].asInt == 2 && it["recourse_id"].asInt == 1 }.size)
        tap(activity.findViewById(R.id.tv_share))
        // Share starts a chooser. The shared text sits in the intent wrapped under EXTRA_INTENT
        // and ends with the good's id and type 5.
        val share = started(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("&id=1&type=5"))
        tap(activity.findViewById(R.id.rl_car))
        assertEquals(ShoppingCarActivity::class.java.name, started(activity).component!!.className)
    }

    @Test
    fun offShelfHidesBuying() {
        val activity = open(3, 0)
        // Good 3 is off the shelf: its notice shows and all three buy buttons are gone.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_is_up).visibility)
        for (button in listOf(R.id.bt_exchange, R.id.bt_shopping_car, R.id.bt_tuan_gou)) {
            assertEquals(View.GONE, activity.findViewById<View>(button).visibility)
        }
    }

    @Test
    fun specDialogAddsToTheCartAndBuys() {
        val activity = open(1, 0)
        // The cart badge starts at 2, the two seeded cart rows, and reads 3 once the new unit's
        // row is added.
        assertEquals("2", activity.text(R.id.tv_point))
        var dialog = spec(activity, R.id.bt_shopping_car)
        // Child 1 of the flow layout is the second spec, 25kg.
        tap(dialog.findViewById<FlowLayout>(R.id.flow_layout).getChildAt(1))
        assertEquals("已选：25kg", dialog.text(R.id.tv_selected))
        tap(dialog.findViewById(R.id.img_jian))
        assertEquals("购买数量不能小于1", ShadowToast.getTextOfLatestToast())
        // Minus at 1 was refused, so this plus raises the quantity to 2, which is the num saved
        // for unit 2.
        tap(dialog.findViewById(R.id.img_jia))
        tap(dialog.findViewById(R.id.tv_submit))
        idleUntil { activity.text(R.id.tv_point) == "3" }
        assertEquals(2, backend.where("carts") { it["unit_id"].asInt == 2 }.single()["num"].asInt)

        dialog = spec(activity, R.id.bt_exchange)
        // Setting the number straight to 999 puts it at the cap. Plus is then refused, and the
        // order still goes out with 999.
        dialog.findViewById<ShoppingModuleView>(R.id.shopping_module).number = 999
        tap(dialog.findViewById(R.id.img_jia))
        assertEquals("已超过最大购买数量", ShadowToast.getTextOfLatestToast())
        tap(dialog.findViewById(R.id.tv_submit))
        started(activity).let {
            assertEquals(ConfirmOrderActivity::class.java.name, it.component!!.className)
            // The second dialog is back on unit 1, not on the 25kg picked before.
            assertEquals(1, it.getIntExtra("unit", 0))
            assertEquals(999, it.getIntExtra("num", 0))
        }
    }

    @Test
    fun aGoodWithoutSpecsCannotBeBought() {
        // With no units, the dialog has no spec to pick, so submit asks for one.
        backend.byId("goods", 2).add("units", JsonArray())
        val activity = open(2, 0)
        tap(spec(activity, R.id.bt_exchange).findViewById(R.id.tv_submit))
        assertEquals("请选择规格！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun specialSaleDetailsSellAtTheirPrice() {
        val group = open(1, 1)
        // Type 1 shows the group price in 金象币, and its buy button passes model 1 and unit 1.
        assertEquals("70金象币", group.text(R.id.tv_pin_price))
        tap(group.findViewById(R.id.bt_tuan_gou))
        started(group).let { assertEquals(1, it.getIntExtra("model", 0)); assertEquals(1, it.getIntExtra("unit", 0)) }
        // The same good shows 20 as a flash sale (type 2) and 60 as a bargain (type 3).
        assertEquals("20", open(1, 2).text(R.id.tvPrice))
        assertEquals("60", open(1, 3).text(R.id.tvPrice))
    }

    @Test
    fun allCommentsMarkExperts() {
        val activity = launch<CommentListActivity>(Intent().putExtra("id", 1))
        val shown = rows(activity.findViewById<RecyclerView>(R.id.recycler), 6)
        // Expert commenters get 专家 in brackets after their name, and others show the name alone.
        assertEquals("李专家 (专家)", shown.first { it.text(R.id.content).startsWith("第5条") }.text(R.id.name))
        assertEquals("张农", shown.first { it.text(R.id.content).startsWith("第6条") }.text(R.id.name))
        val first = shown.indexOfFirst { it.text(R.id.content).startsWith("第1条") } // the one with a picture
        // Binds the picture row's holder to the next position ((5 + 1) % 6 wraps to 0), a row
        // without pictures, whose picture list must then have no adapter.
        val reused = rebound(activity.findViewById(R.id.recycler), shown[first], (first + 1) % 6)
        assertEquals(null, reused.findViewById<RecyclerView>(R.id.recycler_pic).adapter)
    }

    @Test
    fun turningTheScreenKeepsTheSpecDialogAndTheComments() {
        val screen = screen<GoodsDetailsActivity>(Intent().putExtra("id", 1).putExtra("type", 0))
        idleUntil { screen.get().text(R.id.g_name).isNotEmpty() }
        spec(screen.get(), R.id.bt_shopping_car)
        // Recreates the activity with the spec dialog open. The new activity must load the good
        // and its comments again.
        val activity = screen.recreate().get()
        idleUntil { activity.text(R.id.g_name).isNotEmpty() }
        assertEquals(5, rows(page(activity.findViewById(R.id.view_pager), 1).findViewById(R.id.recycler_issue_reply), 5).size)
        // single() checks that recreation restored exactly one dialog rather than adding a second.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<SpecificationView>().single().requireView()
        assertEquals("有机复合肥", dialog.text(R.id.tv_title))
        tap(dialog.findViewById(R.id.tv_submit))
        // Submitting from the restored dialog adds to the cart, and single() shows the add left
        // one row for unit 1.
        idleUntil { backend.where("carts") { it["unit_id"].asInt == 1 }.single()["num"].asInt == 3 }
    }
}
