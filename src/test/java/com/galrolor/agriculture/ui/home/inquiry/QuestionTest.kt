/*
 * Covers the inquiry flows against the seeded backend. A user browses crop categories into a
 * question and its replies, and asks an expert with a picked plant, disease and count plus a voice
 * recording. A user also reads their own questions and sends a follow-up, and an expert answers a
 * waiting question. Pickers are driven through pick, each next screen is launched from the intent
 * just started, and backend rows are read back to check what the server stored.
 */
package com.galrolor.agriculture.ui.home.inquiry

import android.Manifest
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.App
import com.galrolor.agriculture.data.LocalData
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.next
import com.galrolor.agriculture.support.page
import com.galrolor.agriculture.support.pick
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.mine.expert.ExpertActivity
import com.galrolor.agriculture.ui.mine.question.MyQuestionActivity
import com.galrolor.agriculture.ui.mine.question.QuestionDetailsActivity
import com.galrolor.agriculture.view.MyLimitInputEditTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

class QuestionTest : AppTest() {

    @Test
    fun cropCategoriesQuestionsAndDetails() {
        val inquiry = launch<InquiryActivity>()
        tap(rows(inquiry.findViewById(R.id.recycler_inquiry), 3)[0])
        val list = launch<IssueListActivity>(started(inquiry))
        val issues = rows(list.findViewById(R.id.recycler), 2)
        // Row 1 of the first crop's list is its second seeded question, and tapping it opens the
        // details screen with title, HTML body and replies.
        assertEquals("苹果腐烂病何时刮治？", issues[1].text(R.id.tv_issue_title))
        tap(issues[1])
        val details = launch<IssueDetailsActivity>(started(list))
        idleUntil { details.text(R.id.tv_title) == "苹果腐烂病何时刮治？" }
        assertTrue(shadowOf(details.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("春季发病高峰前"))
        assertEquals("张农", rows(details.findViewById(R.id.recycler_issue_reply), 1)[0].text(R.id.tilte))
    }

    @Test
    fun askAnExpertWithAVoiceRecording() {
        // Recording audio needs this permission, so it is granted before the record dialog is
        // used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = launch<DiagnoseActivity>()
        // The screen preselects a plant and one of its diseases once the lists load.
        idleUntil { activity.text(R.id.tv_zheng_zhuang) == "腐烂病" }
        assertEquals("苹果", activity.text(R.id.tv_zhi_wu))
        tap(activity.findViewById(R.id.ll_zhi_wu))
        pick(2) // 小麦: no diseases
        idleUntil { activity.text(R.id.tv_zhi_wu) == "小麦" }
        idleUntil { activity.text(R.id.tv_zheng_zhuang) == "" } // 苹果's 腐烂病 is not kept
        tap(activity.findViewById(R.id.ll_zhen_zhuang))
        // With no diseases for the chosen plant, opening the disease picker only shows a toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "暂无数据" }
        tap(activity.findViewById(R.id.ll_zhi_wu))
        pick(1) // 梨
        idleUntil { activity.text(R.id.tv_zheng_zhuang) == "黑星病" }

        activity.findViewById<EditText>(R.id.et_title).setText("梨树叶片发黑")
        tap(activity.findViewById(R.id.bt_submit))
        // The count is checked before the description, which is still empty at this point.
        assertEquals("请选择植物数量", ShadowToast.getTextOfLatestToast())
        tap(activity.findViewById(R.id.ll_number))
        pick(1)
        // Picker row 1 shows the second range and is later stored as num 2.
        assertEquals("10-100株", activity.text(R.id.tv_number))
        activity.findViewById<MyLimitInputEditTextView>(R.id.miaoShu).etInput.setText("叶片上有黑色霉层")

        tap(activity.findViewById(R.id.ll_record))
        // The first tap starts recording and the second stops it, and the file is written in
        // between at the path the recording is read from.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_lu_ying))
        val recording = File(activity.externalCacheDir, "mymusic.mp3").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_lu_ying))
        // Registers a 3000 ms duration for that path so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val record = activity.findViewById<View>(R.id.hui_fu_record)
        tap(record.findViewById(R.id.tv_replay))
        idleUntil { record.text(R.id.tv_replay) == "4′" } // playing: the countdown of a 3 s recording
        tap(activity.findViewById(R.id.bt_submit))
        idleUntil { activity.isFinishing }
        assertEquals(MyQuestionActivity::class.java.name, started(activity).component!!.className)
        val asked = backend.where("questions") { it["w_title"].asString == "梨树叶片发黑" }.single()
        // Plant row 1 is stored as classify id 2, the disease as 3 and count row 1 as 2.
        assertEquals(listOf(2, 3, 2), listOf(asked["w_classify_id"].asInt, asked["zheng_id"].asInt, asked["num"].asInt))
        assertTrue(asked["audio"].asString.endsWith("mymusic.mp3"))
        // The backend keeps the uploaded recording with the same three bytes.
        assertTrue(backend.file(asked["audio"].asString)!!.contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun myQuestionsAndAFollowUp() {
        val activity = launch<MyQuestionActivity>()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val asked = rows(page(pager, 0).findViewById(R.id.recycler), 2)
        // The first of user 1's questions shows its unread marker.
        assertEquals(View.VISIBLE, asked[0].findViewById<View>(R.id.tv_is_read).visibility)
        tap(asked[0].findViewById(R.id.btn_solve))
        val intent = started(activity)
        // The asker's solve button opens the details screen with reply_type 0.
        assertEquals(0, intent.getIntExtra("reply_type", -1))
        pager.currentItem = 1
        tap(rows(page(pager, 1).findViewById(R.id.recycler), 1)[0])
        assertEquals(IssueDetailsActivity::class.java.name, started(activity).component!!.className)

        // The details screen reads the user id from App, and as user 1 the bottom reply menu
        // shows.
        App.instance.userId = 1
        val details = launch<QuestionDetailsActivity>(intent)
        idleUntil { details.text(R.id.w_title) == "苹果树枝干流胶" }
        // Opening the question as the asker sets its is_read to 1.
        assertEquals(1, backend.byId("questions", 1)["is_read"].asInt)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.ll_bottom_menu).visibility)
        tap(details.findViewById(R.id.bt_submit))
        assertEquals("没有内容提交", ShadowToast.getTextOfLatestToast())
        details.findViewById<EditText>(R.id.et_content).setText("涂药后还流胶怎么办")
        tap(details.findViewById(R.id.bt_submit))
        // A follow-up adds a second item to the thread and leaves is_answer at 0.
        idleUntil { details.findViewById<RecyclerView>(R.id.recycler_list).adapter!!.itemCount == 2 }
        assertEquals(0, backend.byId("questions", 1)["is_answer"].asInt)
    }

    @Test
    fun anExpertAnswersAWaitingQuestion() {
        // Signs in as user 2 and sets the app user to type 1, the expert side.
        LocalData.token = backend.session(2)
        App.instance.userType = 1
        App.instance.userId = 2
        val activity = launch<ExpertActivity>()
        val waiting = rows(page(activity.findViewById(R.id.view_pager), 0).findViewById(R.id.recycler), 1).single()
        assertEquals("梨树叶片黑斑", waiting.text(R.id.tv_title))
        tap(waiting.findViewById(R.id.btn_solve))
        val details = launch<QuestionDetailsActivity>(started(activity))
        idleUntil { details.text(R.id.w_title) == "梨树叶片黑斑" }
        details.findViewById<EditText>(R.id.et_content).setText("喷施腈菌唑")
        tap(details.findViewById(R.id.bt_submit))
        // is_read (back to unread for the asker) is the last field the server writes
        idleUntil { backend.byId("questions", 2).let { it["is_answer"].asInt == 1 && it["is_read"].asInt == 0 } }
        // z_id records the answering expert, user 2.
        assertEquals(2, backend.byId("questions", 2)["z_id"].asInt)
    }
}
