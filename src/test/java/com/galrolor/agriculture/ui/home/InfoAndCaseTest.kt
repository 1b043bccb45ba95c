/*
 * Runs the information and case screens as user 1 against the seeded backend. It covers article
 * categories and a paged list, article details with points dialogs and a one-time sign-up, case
 * categories folding between six and all, rows rebound without stale pictures, and the case detail
 * menu for comments, likes, collections and sharing. Each screen is launched from the intent the
 * previous one started, and idleUntil waits for replies before the asserts.
 */
package com.galrolor.agriculture.ui.home

import android.content.Intent
import android.webkit.WebView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrolor.agriculture.R
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.points
import com.galrolor.agriculture.support.rebound
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.home.example.ExampleActivity
import com.galrolor.agriculture.ui.home.example.ExampleDetailsActivity
import com.galrolor.agriculture.ui.home.example.ExampleListActivity
import com.galrolor.agriculture.ui.home.info.InformationActivity
import com.galrolor.agriculture.ui.home.info.InformationDetailsActivity
import com.galrolor.agriculture.ui.home.info.InformationListActivity
import com.galrolor.agriculture.ui.mine.BaoMingActivity
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class InfoAndCaseTest : AppTest() {

    @Test
    fun informationCategoriesArticlesAndPaging() {
        val index = launch<InformationActivity>()
        assertEquals(3, rows(index.findViewById(R.id.recycler_page), 3).size)
        // The second category row carries id "2", which the intent passes on as a string extra.
        tap(rows(index.findViewById(R.id.recycler_navi), 3)[1])
        val intent = started(index)
        assertEquals("2", intent.getStringExtra("id"))
        val list = launch<InformationListActivity>(intent)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        // The first page holds 10 articles, and scrolling far past the end loads the next page,
        // which adds 2 for a total of 12.
        idleUntil { recycler.adapter!!.itemCount == 10 }
        recycler.scrollBy(0, 100000)
        idleUntil { recycler.adapter!!.itemCount == 12 }
        tap(rows(recycler, 1)[0])
        assertEquals(InformationDetailsActivity::class.java.name, started(list).component!!.className)
    }

    @Test
    fun articleDetailsAndSignUp() {
        // Article 13 has a sign-up button and a linked product that opens the goods screen.
        val activity = launch<InformationDetailsActivity>(Intent().putExtra("id", "13"))
        idleUntil { activity.text(R.id.tv_bao_ming) == "立即报名参与" }
        assertEquals("+1", points()) // the first article read today
        assertTrue(shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("4月20日培训会"))
        tap(activity.findViewById(R.id.ll_goods))
        assertEquals(GoodsDetailsActivity::class.java.name, started(activity).component!!.className)

        tap(activity.findViewById(R.id.tv_bao_ming))
        idleUntil { activity.text(R.id.tv_bao_ming) == "已报名" }
        assertFalse(activity.findViewById<View>(R.id.tv_bao_ming).hasOnClickListeners()) // no second sign-up
        // Signing up raises the count to 1, shows a +10 points dialog and stores exactly one
        // sign-up row for user 1.
        assertEquals("1", activity.text(R.id.tv_people_number))
        assertEquals("+10", points())
        assertEquals(1, backend.where("sign_ups") { it["mem_id"].asInt == 1 }.size)

        val mine = launch<BaoMingActivity>()
        // The sign-up list holds one row, and tapping it opens article 13 again.
        tap(rows(mine.findViewById(R.id.recycler), 1).single())
        assertEquals("13", started(mine).getStringExtra("id"))
    }

    @Test
    fun casesShowSixCategoriesOrAll() {
        val activity = launch<ExampleActivity>()
        val navi = activity.findViewById<RecyclerView>(R.id.recycler_navi)
        idleUntil { navi.adapter?.itemCount == 6 }
        tap(activity.findViewById(R.id.bt_more))
        // Expanding shows all 7 categories and switches the button to its collapse label, and a
        // second tap folds the list back to 6.
        assertEquals(7, navi.adapter!!.itemCount)
        assertEquals("收起案例", activity.text(R.id.bt_more))
        tap(activity.findViewById(R.id.bt_more))
        assertEquals(6, navi.adapter!!.itemCount)
        tap(rows(navi, 6)[0])
        // Case 3's pictures are emptied before its list loads, so its row has no picture to show.
        backend.byId("cases", 3).add("images", JsonArray())
        val list = launch<ExampleListActivity>(started(activity))
        val shown = rows(list.findViewById(R.id.recycler), 3)
        tap(shown[0])
        assertEquals("1", started(list).getStringExtra("id"))
        idleUntil { shown[0].findViewById<ImageView>(R.id.image_view).drawable != null }
        // Binds the row showing case 1, whose picture has loaded, to position 2 (case 3), as
        // recycling would.
        val reused = rebound(list.findViewById(R.id.recycler), shown[0], 2).findViewById<ImageView>(R.id.image_view)
        assertEquals(null, reused.drawable) // case 3 has no picture, so none of case 1 stays
    }

    @Test
    fun bottomMenuCommentsLikesCollectsAndShares() {
        val activity = launch<ExampleDetailsActivity>(Intent().putExtra("id", "1"))
        val replies = activity.findViewById<RecyclerView>(R.id.recycler_issue_reply)
        // An expert reply shows the replier's name with an expert suffix in the title.
        assertEquals("李专家 (专家)", rows(replies, 1)[0].text(R.id.tilte))
        activity.findViewById<EditText>(R.id.et_comment).setText("学到了")
        tap(activity.findViewById(R.id.img_send))
        idleUntil { replies.adapter!!.itemCount == 2 }
        // A comment earns 2 points and is stored with type 0, the same type the collection row and
        // the share link use.
        assertEquals("+2", points())
        assertEquals("学到了", backend.where("comments") { it["mem_id"].asInt == 1 && it["type"].asInt == 0 }.single()["comments"].asString)

        tap(activity.findViewById(R.id.ll_dian_zan))
        idleUntil { activity.text(R.id.tv_zan_counts) == "1" }
        assertTrue(activity.findViewById<android.view.View>(R.id.img_dian_zan).isSelected)
        tap(activity.findViewById(R.id.ll_shou_chang))
        idleUntil { activity.text(R.id.tv_collect_counts) == "1" }
        assertEquals(0, backend.where("collections") { it["mem_id"].asInt == 1 }.single()["type"].asInt)
        // A second like tap takes the like back: the count returns to 0 and the zans table is
        // empty again.
        tap(activity.findViewById(R.id.ll_dian_zan))
        idleUntil { activity.text(R.id.tv_zan_counts) == "0" }
        assertEquals(0, backend.table("zans").size())

        tap(activity.findViewById(R.id.ll_share))
        // Sharing starts a chooser, and the wrapped share intent in EXTRA_INTENT has text ending
        // with this case's id and type 0.
        val share = started(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("&id=1&type=0"))
    }
}
