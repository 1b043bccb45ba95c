/*
 * Robolectric tests for the "mine" screens: profile editing and avatar upload, collections, daily
 * sign-in and points, invite codes, membership activation, help and feedback. Each test drives one
 * activity. It then checks the result in the backend rows for user 1, which me() reads fresh on
 * every call, or in the text of the points popup. Tests that need extra data insert it into
 * backend tables before launching. Picker and image-selection results are fed in by calling the
 * pickers directly instead of going through their UI.
 */
package com.galrolor.agriculture.ui.mine

import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galrolor.agriculture.R
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.page
import com.galrolor.agriculture.support.pick
import com.galrolor.agriculture.support.points
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.home.example.ExampleDetailsActivity
import com.galrolor.agriculture.ui.home.info.InformationActivity
import com.galrolor.agriculture.ui.mine.collection.MyCollectionActivity
import com.galrolor.agriculture.ui.mine.invite.InviteActivity
import com.galrolor.agriculture.ui.mine.invite.YaoQingActivity
import com.galrolor.agriculture.ui.mine.points.PointsActivity
import com.galrolor.agriculture.ui.mine.setting.YiJianActivity
import com.galrolor.agriculture.ui.mine.setting.helper.HelperActivity
import com.galrolor.agriculture.ui.mine.task.TaskActivity
import com.galrolor.agriculture.ui.mine.vip.HuiYuanQuanYIActivity
import com.galrolor.agriculture.ui.store.goods.GoodsDetailsActivity
import com.galrolor.agriculture.view.MyLimitInputEditTextView
import com.google.gson.JsonObject
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class MineTest : AppTest() {

    /**
     * Reads user 1 from the backend each time, so every assertion sees what the server has written
     * so far.
     */
    private fun me() = backend.byId("users", 1)

    @Test
    fun myInfoSavesTheProfileAndUploadsTheAvatar() {
        val activity = launch<UserInfoActivity>()
        // The test waits for both the loaded nickname and the end of the loading dialog, so the
        // edits below start from loaded data.
        idleUntil { activity.text(R.id.et_nick_name) == "张农" && ShadowDialog.getShownDialogs().none { it.isShowing } }
        assertEquals("10-100株", activity.text(R.id.tv_number))
        activity.findViewById<EditText>(R.id.et_nick_name).setText("张老农")
        activity.findViewById<EditText>(R.id.et_age).setText("46")
        tap(activity.findViewById(R.id.ll_zhi_wu))
        // pick(1) answers the plant picker opened by the tap above. pick(2) answers the count
        // picker. The backend later holds the third value "梨" and the fourth value "100株以上" for
        // them.
        pick(1)
        tap(activity.findViewById(R.id.ll_number))
        pick(2)
        tap(activity.findViewById<CommonTitleBar>(R.id.title_bar).rightTextView)
        assertEquals("+5", points()) // the reply is shown, so the server has written every field
        assertEquals(listOf("张老农", "46", "梨", "100株以上"), listOf("name", "age", "z_name", "plant_name").map { me()[it].asString })

        tap(activity.findViewById(R.id.avatar))
        // Tapping the avatar opens an activity from the picture library. Its result is delivered
        // through PictureSelectionConfig.listener below.
        assertTrue(started(activity).component!!.className.startsWith("com.luck.picture.lib"))
        val photo = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(9, 9)) }
        // A LocalMedia whose compressPath is the temp file is passed to the listener, as if that
        // image had been picked and compressed.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = photo.path }))
        // The upload finishes asynchronously. The backend must end up with a path under uploads/
        // whose stored bytes equal the two bytes written.
        idleUntil { me()["avatar"].asString.startsWith("uploads/") }
        assertTrue(backend.file(me()["avatar"].asString)!!.contentEquals(byteArrayOf(9, 9)))
        val first = me()["avatar"].asString
        tap(activity.findViewById(R.id.avatar)) // a second change replaces the first pick
        // New content is written to the same file, so the second upload can be told apart from the
        // first by its bytes and its stored path.
        photo.writeBytes(byteArrayOf(7))
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = photo.path }))
        idleUntil { me()["avatar"].asString != first }
        assertTrue(backend.file(me()["avatar"].asString)!!.contentEquals(byteArrayOf(7)))
    }

    @Test
    fun myCollectionListsEachKind() {
        // One collection row is inserted for each kind: type 2 with recourse 2 and type 0 with
        // recourse 1. Pages 1 and 2 of the pager each then list exactly one item.
        for ((type, id) in listOf(2 to 2, 0 to 1)) {
            backend.insert("collections", JsonObject().apply {
                addProperty("mem_id", 1); addProperty("type", type); addProperty("recourse_id", id)
            })
        }
        val activity = launch<MyCollectionActivity>()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // The page is selected before its rows are read, so that page has been created and loaded.
        pager.currentItem = 1
        val goods = rows(page(pager, 1).findViewById(R.id.recycler_collection), 1)
        assertEquals("苹果专用叶面肥", goods[0].text(R.id.goods_name))
        tap(goods[0])
        assertEquals(GoodsDetailsActivity::class.java.name, started(activity).component!!.className)
        pager.currentItem = 2
        val case = rows(page(pager, 2).findViewById(R.id.recycler_collection), 1)[0]
        assertEquals("苹果腐烂病防治案例1", case.text(R.id.item_title))
        tap(case)
        // The tap only records an intent, so the details screen is launched from it. Its first
        // reply shows the replier's name with the expert label.
        val details = launch<ExampleDetailsActivity>(started(activity))
        assertEquals("李专家 (专家)", rows(details.findViewById(R.id.recycler_issue_reply), 1)[0].text(R.id.tilte))
    }

    @Test
    fun tasksSignInOnceADayAndPointsShowTheRecords() {
        val activity = launch<TaskActivity>()
        // Five task rows are expected. Row 0's status button opens InformationActivity.
        val list = rows(activity.findViewById(R.id.recycler), 5)
        tap(activity.findViewById(R.id.img_sige))
        assertEquals("+5", points())
        // Signing in gives +5, taking user 1 from 500 to 505 points. A second tap on the same day
        // only shows the already-signed toast.
        assertEquals(505, me()["point"].asInt)
        tap(activity.findViewById(R.id.img_sige))
        idleUntil { ShadowToast.getTextOfLatestToast() == "今天已签到" }
        tap(list[0].findViewById(R.id.tv_status))
        assertEquals(InformationActivity::class.java.name, started(activity).component!!.className)

        val points = launch<PointsActivity>()
        // The points page shows the 505 total, 0 used and a single +5 record.
        idleUntil { points.text(R.id.tv_cur_points) == "505" }
        assertEquals("0", points.text(R.id.tv_use))
        assertEquals("+5", rows(points.findViewById(R.id.recycler), 1)[0].text(R.id.tv_score))
    }

    @Test
    fun inviteCodesAndMembers() {
        backend.insert("users", JsonObject().apply { // registered with this code, no age given
            // p_id "1" links this user to user 1, so user 1's invite count becomes 2 and the list
            // shows both members in order.
            addProperty("name", "用户0001"); addProperty("phone", "13900000001"); addProperty("p_id", "1"); addProperty("age", "")
        })
        val activity = launch<InviteActivity>()
        idleUntil { activity.text(R.id.tv_yao) == "ZN0001" }
        assertEquals("2", activity.text(R.id.tv_people))
        assertEquals(listOf("李专家", "用户0001"), rows(activity.findViewById(R.id.recycler), 2).map { it.text(R.id.tv_username) })
        // The copy button puts the invite code on the system clipboard as the first clip item.
        tap(activity.findViewById(R.id.bt_copy))
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ZN0001", clip.primaryClip!!.getItemAt(0).text)

        val enter = launch<YaoQingActivity>()
        // An empty code is refused with a toast before any request. The code "ZN0002" must set
        // user 1's p_id to "2".
        tap(enter.findViewById(R.id.btQueDing))
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast())
        enter.findViewById<EditText>(R.id.et_yao_qing_ma).setText("ZN0002")
        tap(enter.findViewById(R.id.btQueDing))
        idleUntil { enter.isFinishing }
        assertEquals("2", me()["p_id"].asString)
    }

    @Test
    fun membershipActivationIsRefused() {
        val activity = launch<HuiYuanQuanYIActivity>()
        // The test waits until the web view has loaded its HTML, so the activate button is tapped
        // on a fully built page.
        idleUntil { shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL != null }
        tap(activity.findViewById(R.id.btn_activate))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_code).setText("VIP-2026")
        // The backend rejects the code, so the toast appears and user 1's vip_id stays 0.
        tap(dialog.findViewById(R.id.tv_config))
        idleUntil { ShadowToast.getTextOfLatestToast() == "激活码无效" }
        assertEquals(0, me()["vip_id"].asInt)
    }

    @Test
    fun helpTopicsAndFeedback() {
        val help = launch<HelperActivity>()
        // The second help row opens a page whose title and content come from intent extras.
        tap(rows(help.findViewById(R.id.recycler), 2)[1])
        started(help).let { assertEquals("积分怎么获得？", it.getStringExtra("title")); assertTrue(it.getStringExtra("content")!!.contains("签到")) }

        val activity = launch<YiJianActivity>()
        tap(activity.findViewById(R.id.bt_submit))
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast())
        // MyLimitInputEditTextView wraps the text box, so the feedback text goes into its etInput.
        activity.findViewById<MyLimitInputEditTextView>(R.id.et_content).etInput.setText("希望增加天气预报")
        activity.findViewById<EditText>(R.id.et_qq).setText("123456")
        tap(activity.findViewById(R.id.bt_submit))
        // One opinion row must be written, carrying the QQ field, and the popup must show +2
        // points.
        idleUntil { backend.table("opinions").size() == 1 }
        assertEquals("+2", points())
        assertEquals("123456", backend.table("opinions")[0].asJsonObject["qq"].asString)
    }
}
