/*
 * Shows the user's saved addresses in a refreshable list whose rows can be set as default, edited
 * or deleted, and, when opened for selection, handed back to the caller. fetchPage requests the
 * whole list from api.addressList and passes it to onLoadFinish; initData turns off load-more, so
 * only one page is ever shown. Row actions call editAddress, which sends the change and, on
 * success, calls autoRefresh on the refresh layout. initView builds the adapter over datas and
 * attaches it to the recycler.
 */
package com.galrolor.agriculture.ui.mine.address

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BasePageActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.entity.AddressBean
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddressListActivity : BasePageActivity<AddressBean>() {
    companion object {
        /**
         * Value of the "type" extra that turns a tap on a row into a selection result; with any
         * other value, or no extra, tapping a row does nothing.
         */
        const val SELECT_ADDRESS = "select_address"
        /**
         * Key under which the chosen AddressBean is put in the result intent.
         */
        const val ADDRESS_BEAN = "address_bean"

        fun open(activity: Activity, type: String) {
            // Request code REQUEST_CODE is what callers match in onActivityResult; the result
            // arrives with code RESULT_CODE_ADDRESS.
            activity.startActivityForResult<AddressListActivity>(Const.REQUEST_CODE, "type" to type)
        }
    }
    /**
     * pageNow and pageSize go unused because addressList takes no paging arguments, so every call
     * returns the full list; if checkSucceed fails, onLoadFinish is not called.
     */
    override fun fetchPage(pageNow: Int, pageSize: Int) {
        composite.add(
            api.addressList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it))
                        onLoadFinish(it.data)
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    override fun initData() {
        // Load-more is off because fetchPage always returns everything at once.
        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).setEnableLoadMore(false)
    }
    override fun layoutId(): Int {
        return R.layout.activity_address_list
    }

    override fun initView() {
        adapter = object : BaseQuickAdapter<AddressBean, BaseViewHolder>(
            R.layout.item_address,
            datas
        ) {
            override fun convert(holder: BaseViewHolder, item: AddressBean) {
                holder.setText(R.id.tv_accept_name, item.address_name)
                holder.setText(R.id.tv_accept_phone, item.phone)
                // The address and ragion strings are joined with no separator.
                holder.setText(R.id.tv_accept_address, item.address + item.ragion)
                // Only a default value of 1 checks the box; any other value leaves it unchecked.
                holder.itemView.findViewById<CheckBox>(R.id.check_def).isChecked = item.default == 1
                holder.itemView.findViewById<FrameLayout>(R.id.fl_check).click {
                    showDialog(getString(R.string.submit_data))
                    // Sends the row back with def 1 and status 2.
                    editAddress(item, 2, 1)
                }
                holder.itemView.findViewById<TextView>(R.id.edit_address).click {
                    AddAddressActivity.open(this@AddressListActivity, item)
                }
                holder.itemView.findViewById<TextView>(R.id.del_address).click {
                    showDialog(getString(R.string.del_data))
                    // Sends the row back with def 0 and status 1 and every other field unchanged.
                    editAddress(item, 1, 0)
                }
                // When opened for selection, hand the tapped address back to the caller
                holder.itemView.click {
                    if(intent.hasExtra("type")&&intent.getStringExtra("type")== SELECT_ADDRESS){
                        // The bean goes onto this activity's own launching intent, which is
                        // returned as the result, so the caller also gets its original "type"
                        // extra back.
                        intent.putExtra(ADDRESS_BEAN,item)
                        // Callers must check result code RESULT_CODE_ADDRESS, which differs from
                        // request code REQUEST_CODE passed in open().
                        setResult(Const.RESULT_CODE_ADDRESS,intent)
                        finish()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * Resends every stored field of bean, so callers only choose def and status; on success it
     * shows the server's msg and reloads the list.
     */
    fun editAddress(bean: AddressBean, status: Int, def: Int) {
        composite.add(
            api.editAddress(
                bean.phone,
                bean.address_name,
                bean.province,
                bean.city,
                bean.area,
                bean.ragion,
                def,
                bean.id,
                status
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        Toast.makeText(this, it.msg, Toast.LENGTH_SHORT).show()
                        findViewById<SmartRefreshLayout>(R.id.smartrefreshlayout).autoRefresh()
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    override fun initListener() {
        findViewById<CommonTitleBar>(R.id.title_bar).getLeftImageButton().click {
            finish()
        }
        findViewById<Button>(R.id.btn_add_address).setOnClickListener {
            // Opens the add screen with no extras and no result request, unlike edit, which passes
            // the row's bean through AddAddressActivity.open.
            startActivity<AddAddressActivity>()
        }
    }
}
