/*
 * Covers the store tab and the screens it leads to: category tiles, the goods list with paging,
 * sorting and search, the group-buy, bargain and flash-sale lists, and the points exchange tab.
 * Each sale kind opens the same details screen and tells it apart by the int extra "type": 1 for
 * group buys, 2 for flash sales, 3 for bargains and 4 for exchanges. Tests add or edit rows in
 * backend before they launch a screen, so the screen loads the changed data. Loads that take time
 * are awaited with idleUntil.
 */
package com.galrolor.agriculture.ui.store

import android.content.Intent
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.galrolor.agriculture.R
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.convert.ConvertFragment
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime

class StoreTest : AppTest() {

    @Test
    fun storeTabOpensCategoriesSpecialSalesAndGoods() {
        val store = host(StoreFragment())
        val view = store.requireView()
        val navi = rows(view.findViewById(R.id.recycler_navi), 5)
        assertEquals(listOf("肥料", "农具", "拼团", "秒杀", "砍价"), navi.map { it.text(R.id.tv_title) })
        val activity = store.requireActivity()
        // Index 1 (农具) is not in the map, so its target is not checked.
        val expected = mapOf(0 to GoodsListActivity::class, 2 to TuanGouActivity::class, 3 to MiaoShaActivity::class,
            4 to KanJiaActivity::class)
        for ((index, screen) in expected) {
            tap(navi[index])
            // Each tap is checked against the activity started right after it.
            assertEquals(screen.java.name, started(activity).component!!.className)
        }
        val goods = rows(view.findViewById<android.view.View>(R.id.goodsView).findViewById(R.id.recycler), 2)
        assertEquals(listOf("有机复合肥", "苹果专用叶面肥"), goods.map { it.text(R.id.goods_name) })
        tap(goods[1])
        // Goods open their details with an int id (2 here). The category list below is launched
        // with a string id instead.
        assertEquals(2, started(activity).getIntExtra("id", 0))
        tap(view.findViewById(R.id.rl_search))
        assertEquals("商品搜索", started(activity).getStringExtra("title"))
    }

    @Test
    fun goodsListSearchesSortsAndPages() {
        // Adds 11 copies of good 2, named 叶面肥1 to 叶面肥11, with sales equal to their number and not
        // recommended. With the two seeded goods, category 1 holds 13 goods, which arrive as pages
        // of 10 and 3.
        for (i in 1..11) {
            backend.insert("goods", backend.byId("goods", 2).deepCopy().apply {
                addProperty("g_name", "叶面肥$i"); addProperty("sales", i); addProperty("is_recom", 0)
            })
        }
        val activity = launch<GoodsListActivity>(Intent().putExtra("id", "1").putExtra("title", "肥料"))
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { list.adapter!!.itemCount == 10 }
        list.scrollBy(0, 100000) // load more at the end of the list
        idleUntil { list.adapter!!.itemCount == 13 }
        list.scrollBy(0, 100000) // page 3 is empty: no more data, until a sort reloads page 1
        // An empty page changes no item count, so the test simply waits one second by the clock.
        val settled = System.currentTimeMillis() + 1000
        idleUntil { System.currentTimeMillis() > settled }

        // Name of the first loaded good, or null while the adapter holds no data.
        fun first() = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.firstOrNull()
            ?.let { (it as com.galrolor.agriculture.entity.GoodBean).g_name }
        tap(activity.findViewById(R.id.ll_xiao_liang)) // sales, ascending
        // Ascending sales puts 叶面肥1 (sales 1) first, and the sort reloads only the first 10.
        idleUntil { list.adapter!!.itemCount == 10 && first() == "叶面肥1" }
        tap(activity.findViewById(R.id.ll_xiao_liang)) // sales, descending
        idleUntil { first() == "有机复合肥" }
        // Paging works again after the sort: scrolling to the end brings the 3 remaining goods.
        list.scrollBy(0, 100000)
        idleUntil { list.adapter!!.itemCount == 13 }

        val search = activity.findViewById<EditText>(R.id.search_et)
        search.setText("叶面肥1")
        // The keyboard's search action runs the query. 叶面肥1 matches 叶面肥1, 叶面肥10 and 叶面肥11, hence 3
        // rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { list.adapter!!.itemCount == 3 && rows(list, 3).map { it.text(R.id.goods_name) }.toSet() == setOf("叶面肥1", "叶面肥10", "叶面肥11") }
    }

    @Test
    fun specialSaleListsOpenDetailsWithTheirType() {
        val tuan = launch<TuanGouActivity>()
        val row = rows(tuan.findViewById(R.id.recycler), 1).single()
        // The single group-buy row shows its group size.
        assertEquals("3人团", row.text(R.id.tv_people_num))
        tap(row.findViewById(R.id.tv_ping_tuan))
        // A group buy opens the details with type 1 and the good's id 1.
        started(tuan).let { assertEquals(1, it.getIntExtra("type", 0)); assertEquals(1, it.getIntExtra("id", 0)) }

        val kan = launch<KanJiaActivity>()
        tap(rows(kan.findViewById(R.id.recycler), 1).single())
        // Bargains open the details with type 3.
        assertEquals(3, started(kan).getIntExtra("type", 0))
    }

    @Test
    fun flashSaleSellsOnlyInTheCurrentHour() {
        val hour = LocalTime.now().hour
        // Moves every seeded flash sale to the next hour (23 wraps to 0) and adds one in the
        // current hour. Exactly one row is then on sale, whatever time the test runs.
        backend.table("seckills").forEach { (it as JsonObject).addProperty("up_time", (hour + 1) % 24) }
        backend.insert("seckills", JsonObject().apply {
            addProperty("good_id", 2); addProperty("unit_id", 3); addProperty("up_time", hour)
            addProperty("seckill_price", 18); addProperty("seckill_num", 10); addProperty("stock", 5)
        })
        val activity = launch<MiaoShaActivity>()
        val times = activity.findViewById<RecyclerView>(R.id.recycler_time)
        val slots = rows(times, 2)
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        val current = rows(list, 1).single()
        // 50% follows from stock 5 against seckill_num 10.
        assertEquals("50%", current.text(R.id.tv_bi_li))
        tap(current.findViewById(R.id.tv_ping_tuan))
        // Flash sales pass the unit id 3 as "id", not the good id 2.
        started(activity).let { assertEquals(2, it.getIntExtra("type", 0)); assertEquals(3, it.getIntExtra("id", 0)) }

        tap(slots.first { it.text(R.id.tv_state) != "正在开始" }) // the next hour's slot, or at 23:00 the ended 0:00 one
        tap(rows(list, 1).first().findViewById(R.id.tv_ping_tuan))
        // Buying in a slot other than the current hour starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun exchangeNeedsEnoughPoints() {
        val tab = host(ConvertFragment())
        // The balance must show 500 before the exchange is tried.
        idleUntil { tab.requireView().findViewById<android.widget.TextView>(R.id.tv_ji_fen).text == "500" }
        tap(rows(tab.requireView().findViewById(R.id.recycler), 1).single().findViewById(R.id.tv_dui_huan))
        started(tab.requireActivity()).let {
            assertEquals(GoodsDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(4, it.getIntExtra("type", 0))
        }

        // With user 1 down to 40 points, a freshly hosted tab must show 40, and the same exchange
        // tap then starts nothing.
        backend.byId("users", 1).addProperty("point", 40)
        val poor = host(ConvertFragment())
        idleUntil { poor.requireView().findViewById<android.widget.TextView>(R.id.tv_ji_fen).text == "40" }
        tap(rows(poor.requireView().findViewById(R.id.recycler), 1).single().findViewById(R.id.tv_dui_huan))
        assertNull(shadowOf(poor.requireActivity()).nextStartedActivity)
    }
}
