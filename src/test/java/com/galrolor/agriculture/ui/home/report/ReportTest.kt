/*
 * Covers detection requests and reports against the seeded backend. It tests a soil request sent
 * by courier that spends points, and a fruit request at a branch picked through a result screen.
 * It also tests the report list by tab and model, a submitted report's courier details, and a
 * completed report's indicators and files. The detection helper opens each request form as the
 * user does and waits for its prefilled fields, and a saved request is found as the only report
 * with an id above 3.
 */
package com.galrolor.agriculture.ui.home.report

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galrolor.agriculture.R
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.next
import com.galrolor.agriculture.support.page
import com.galrolor.agriculture.support.pick
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.ui.home.request.BranchActivity
import com.galrolor.agriculture.ui.home.request.DetectionActivity
import com.galrolor.agriculture.ui.home.request.RequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class ReportTest : AppTest() {

    /**
     * Opens the request screen and taps the soil entry, or the fruit entry for any other type. It
     * then launches the form from the started intent and waits until the name and category fields
     * are filled.
     */
    private fun detection(type: String): DetectionActivity {
        val request = launch<RequestActivity>()
        tap(request.findViewById(if (type == "soil") R.id.ll_soil else R.id.ll_fruit))
        val activity = launch<DetectionActivity>(started(request))
        idleUntil { activity.text(R.id.et_name) == "张三" && activity.text(R.id.tv_class).isNotEmpty() }
        return activity
    }

    @Test
    fun soilDetectionByCourierSpendsPoints() {
        val activity = detection("soil")
        // The soil form states a 20-point cost and shows the courier fields.
        assertEquals("温馨提示，本次检测服务需要消耗20积分", activity.text(R.id.tv_points))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_wu_liu).visibility)
        tap(activity.findViewById(R.id.btn_orders))
        // The crop count is checked first, while every picker is still empty.
        assertEquals("请选择作物数量", ShadowToast.getTextOfLatestToast())
        tap(activity.findViewById(R.id.ll_number))
        // Count row 2 and the second picker's row 1 are stored as num "3" and sex "1".
        pick(2)
        tap(activity.findViewById(R.id.ll_sex))
        pick(1)
        activity.findViewById<EditText>(R.id.et_wu_comp).setText("中通快递")
        activity.findViewById<EditText>(R.id.et_wu_order).setText("ZT300")
        tap(activity.findViewById(R.id.btn_orders))
        idleUntil { activity.isFinishing }
        assertEquals(MyReportActivity::class.java.name, started(activity).component!!.className)
        val saved = backend.where("reports") { it["id"].asInt > 3 }.single()
        // way "0" is the courier delivery, and the report carries the company typed above.
        assertEquals(listOf("0", "1", "中通快递", "3"), listOf(saved["way"].asString, saved["sex"].asString,
            saved["wu_comp"].asString, saved["num"].asString))
        // User 1's points stand at 480 after the 20-point charge.
        assertEquals(480, backend.byId("users", 1)["point"].asInt)
    }

    @Test
    fun fruitDetectionAtABranch() {
        val activity = detection("fruit")
        tap(activity.findViewById(R.id.ll_number))
        pick(0)
        tap(activity.findViewById(R.id.ll_check2))
        // Choosing a branch starts BranchActivity for a result, and the request is kept so it can
        // be answered later.
        val request = shadowOf(activity).nextStartedActivityForResult
        tap(activity.findViewById(R.id.btn_orders))
        assertEquals("请指定网点", ShadowToast.getTextOfLatestToast())

        val branches = launch<BranchActivity>(request.intent)
        val list = branches.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { list.adapter!!.itemCount == 10 }
        // The search runs on the IME search action and narrows the 10 branches to 4.
        branches.findViewById<EditText>(R.id.search_et).apply { setText("济南") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { list.adapter!!.itemCount == 4 }
        tap(rows(list, 4)[1])
        // Picking a branch finishes with result code 9964, which is fed back to the form together
        // with the result intent.
        assertEquals(9964, shadowOf(branches).resultCode)
        shadowOf(activity).receiveResult(request.intent, 9964, shadowOf(branches).resultIntent)
        assertEquals("济南服务网点4", activity.text(R.id.tvWangDian))
        tap(activity.findViewById(R.id.btn_orders))
        idleUntil { activity.isFinishing }
        val saved = backend.where("reports") { it["id"].asInt > 3 }.single()
        // model 1 marks fruit, way 1 a branch drop-off, and wang_id holds the chosen branch, 4.
        assertEquals(listOf(1, 1, 4), listOf(saved["model"].asInt, saved["way"].asInt, saved["wang_id"].asInt))
    }

    @Test
    fun myReportsByTabAndModel() {
        val activity = launch<MyReportActivity>()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val all = rows(page(pager, 0).findViewById(R.id.recycler), 2)
        // Tab 0 lists both of user 1's reports, and the completed one shows an unread marker, its
        // count range and its crop.
        assertEquals(listOf("已完成", "已提交"), all.map { it.text(R.id.tv_state) })
        assertEquals(View.VISIBLE, all[0].findViewById<View>(R.id.tv_read).visibility)
        assertEquals("10-100株", all[0].text(R.id.tv_nurseryGarden))
        assertEquals("苹果", all[0].text(R.id.tv_planting_area))
        pager.currentItem = 1
        // Tab 1 holds only the submitted report, whose row opens the submitted details screen.
        assertEquals(1, rows(page(pager, 1).findViewById(R.id.recycler), 1).size)
        tap(rows(page(pager, 1).findViewById(R.id.recycler), 1)[0])
        assertEquals(DetailsSubmittedActivity::class.java.name, started(activity).component!!.className)
        // The fruit filter reloads tab 0 with the single fruit report.
        tap(page(pager, 0).findViewById<RadioButton>(R.id.rb_guo_shi))
        val fruit = page(pager, 0).findViewById<RecyclerView>(R.id.recycler)
        idleUntil { (fruit.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size == 1 }
        assertEquals("已完成", rows(fruit, 1)[0].text(R.id.tv_state))
    }

    @Test
    fun submittedReportTakesTheCourierAndCopies() {
        // Report 2, of soil model, is mailed by the user and still awaits courier details.
        val activity = launch<DetailsSubmittedActivity>(Intent().putExtra("id", 2).putExtra("model", 0))
        idleUntil { activity.text(R.id.way) == "自行邮寄" }
        assertEquals("农业检测中心", activity.text(R.id.tvShouJian))
        // The copy button puts the receiving address on the clipboard.
        tap(activity.findViewById(R.id.bt_copy_dz))
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("山东省烟台市芝罘区检测路1号", clip.primaryClip!!.getItemAt(0).text)
        tap(activity.findViewById(R.id.btn_write))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.wu_comp).setText("圆通速递")
        dialog.findViewById<EditText>(R.id.wu_order).setText("YT42")
        // Confirming the dialog saves the courier company and number to report 2 and shows the
        // number.
        tap(dialog.findViewById(R.id.btn_confirm))
        idleUntil { activity.text(R.id.wu_order) == "YT42" }
        assertEquals("圆通速递", backend.byId("reports", 2)["wu_comp"].asString)
    }

    @Test
    fun completedReportIndicatorsAndFiles() {
        // Downloading the PDF writes to the public Downloads folder, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch<DetailsCompletedActivity>(Intent().putExtra("id", 1).putExtra("model", 0))
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val indicators = rows(page(pager, 0).findViewById(R.id.recycler_target), 2)
        // Opening a completed report marks it read.
        assertEquals(1, backend.byId("reports", 1)["is_read"].asInt)
        tap(indicators[0])
        val target = launch<TargetDetailsActivity>(started(activity))
        idleUntil { target.text(R.id.tv_now_zhi) == "5.2" }
        // The first indicator is pH at 5.2, with one recommended product.
        assertEquals("pH值：", target.text(R.id.tv_class))
        assertEquals("有机复合肥", rows(target.findViewById(R.id.recycler_product), 1)[0].text(R.id.tv_goods_title))

        val report = page(pager, 1)
        assertTrue(shadowOf(report.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("建议施用石灰"))
        val files = rows(report.findViewById(R.id.recycler_target), 2)
        tap(files[0].findViewById(R.id.bt_download))
        // An image file opens a preview dialog whose first content view has the file path as its
        // content description.
        val preview = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(preview.contentDescription.endsWith("img/report1.png"))
        // The second file opens its own screen, where downloading writes report1.pdf into
        // Downloads and shows a success toast.
        tap(files[1].findViewById(R.id.bt_download))
        val zuoWen = launch<ZuoWenDetailsActivity>(started(activity))
        tap(zuoWen.findViewById(R.id.bt_download))
        idleUntil { ShadowToast.getTextOfLatestToast() == "下载成功,请到文件管理器中查看！" }
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report1.pdf").length() > 0)
    }
}
