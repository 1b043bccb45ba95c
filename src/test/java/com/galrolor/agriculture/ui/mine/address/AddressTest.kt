/*
 * Robolectric tests for adding, editing, listing and selecting delivery addresses. addresses()
 * reads the backend rows that count as user 1's live addresses. The tests use it to check saved
 * fields, the single default and deletions. The list tests rely on two starting addresses for user
 * 1, the second of which has id 2.
 */
package com.galrolor.agriculture.ui.mine.address

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrolor.agriculture.R
import com.galrolor.agriculture.entity.AddressBean
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class AddressTest : AppTest() {
    /**
     * Only rows for user 1 with status 0 are counted. The delete test therefore expects the
     * removed row to leave this set.
     */
    private fun addresses() = backend.where("addresses") { it["mem_id"].asInt == 1 && it["status"].asInt == 0 }

    @Test
    fun addAnAddressWithTheCityPicker() {
        val activity = launch<AddAddressActivity>()
        assertEquals("新增收货地址", activity.findViewById<com.wuhenzhizao.titlebar.widget.CommonTitleBar>(R.id.title_bar).centerTextView.text)
        activity.findViewById<EditText>(R.id.et_name).setText("王五")
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000009")
        // Saving without a region is refused with a toast, even with the name and phone filled.
        tap(activity.findViewById(R.id.btn_save))
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast())

        tap(activity.findViewById(R.id.ll_city_picker))
        // The city picker shows three alert dialogs in turn: province, city and district. Choosing
        // item 1 in each builds the combined region text.
        repeat(3) { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) }
        assertEquals("山东省青岛市市北区", activity.text(R.id.tv_city))
        activity.findViewById<EditText>(R.id.et_street).setText("海港路2号")
        activity.findViewById<CheckBox>(R.id.check_def).isChecked = true
        tap(activity.findViewById(R.id.btn_save))
        idleUntil { activity.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        val added = addresses().single { it["address_name"].asString == "王五" }
        assertEquals("市北区", added["area"].asString)
        assertEquals("海港路2号", added["ragion"].asString)
        // With the default box checked, the new address must be the only default row of user 1.
        assertEquals(listOf(added), addresses().filter { it["default"].asInt == 1 })
    }

    @Test
    fun editAnAddressKeepsItsStreet() {
        // The bean is handed to the editor as an extra. The test expects the saved row to have id
        // 2, and it checks that the street and district fields are kept while only the name
        // changes.
        val bean = AddressBean("", "山东省济南市历下区", "张三", "历下区", "济南市", 0, 2, 1, "13800000001", "山东省", "农科街1号", 0)
        val activity = launch<AddAddressActivity>(Intent().putExtra(AddAddressActivity.ADDRESS_BEAN, bean))
        assertEquals("农科街1号", activity.text(R.id.et_street))
        activity.findViewById<EditText>(R.id.et_name).setText("张三丰")
        tap(activity.findViewById(R.id.btn_save))
        idleUntil { activity.isFinishing }
        val saved = addresses().single { it["id"].asInt == 2 }
        assertEquals("张三丰", saved["address_name"].asString)
        assertEquals("农科街1号", saved["ragion"].asString)
        assertEquals("历下区", saved["area"].asString)
    }

    @Test
    fun listSetsTheDefaultAndDeletes() {
        val activity = launch<AddressListActivity>()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        var shown = rows(list, 2)
        assertEquals("山东省济南市历下区农科街1号", shown[1].text(R.id.tv_accept_address))
        // Tapping the second row's check area makes address 2 the default in the backend.
        tap(shown[1].findViewById(R.id.fl_check))
        idleUntil { ShadowToast.getTextOfLatestToast() == "设置成功" }
        assertEquals(2, addresses().single { it["default"].asInt == 1 }["id"].asInt)
        // The wait runs until the list has been rebound with the new default. The rows are then
        // read again, because the old row views may no longer be current.
        idleUntil { rows(list, 2)[1].findViewById<CheckBox>(R.id.check_def).isChecked }
        shown = rows(list, 2)

        tap(shown[0].findViewById(R.id.del_address))
        // Deleting the first row must shrink both the backend set and the adapter to one, leaving
        // address 2.
        idleUntil { addresses().size == 1 && list.adapter!!.itemCount == 1 }
        assertEquals(2, addresses().single()["id"].asInt)
    }

    @Test
    fun selectModeReturnsTheTappedAddress() {
        // In select mode, tapping a row finishes the list. It returns the tapped AddressBean with
        // result code 9965 instead of opening the editor.
        val activity = launch<AddressListActivity>(Intent().putExtra("type", AddressListActivity.SELECT_ADDRESS))
        tap(rows(activity.findViewById(R.id.recycler), 2)[1])
        assertTrue(activity.isFinishing)
        assertEquals(9965, shadowOf(activity).resultCode)
        val bean = shadowOf(activity).resultIntent.getSerializableExtra(AddressListActivity.ADDRESS_BEAN) as AddressBean
        assertEquals(2, bean.id)

        tap(activity.findViewById<Button>(R.id.btn_add_address))
        assertEquals(AddAddressActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
