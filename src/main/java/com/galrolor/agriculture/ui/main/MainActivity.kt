/*
 * Hosts the five main tabs and, on launch, runs an app update check that waits on storage
 * permissions. start() asks for read and write external storage. Once both are held or granted,
 * appUpdate() sends the current version name to the server. If the reply has a nonzero type,
 * checkVersion() shows a modal update dialog that can download the package on a background thread
 * while a progress dialog is shown. That progress dialog is kept in a field so dispatchKeyEvent
 * can tell whether a download is showing. Otherwise the back key sends the app to the home screen
 * instead of closing this activity.
 */
package com.galrolor.agriculture.ui.main

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.data.Const
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.ui.convert.ConvertFragment
import com.galrolor.agriculture.ui.home.HomeFragment
import com.galrolor.agriculture.ui.mine.MineFragment
import com.galrolor.agriculture.ui.store.StoreFragment
import com.galrolor.agriculture.ui.taught.TaughtFragment
import com.galrolor.agriculture.utils.DownloadUtils
import com.galrolor.agriculture.utils.GetVersionCode
import com.next.easynavigation.view.EasyNavigationBar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity() {

    //首页
    override fun layoutId(): Int = R.layout.activity_main


    /**
     * tabs, normalIcon, selectIcon and the fragments added in initNavigation are matched by index,
     * so all four must keep the same length and order.
     */
    private val tabs = arrayOf("首页", "商城", "免费兑换", "专家授课", "我的")
    private val normalIcon = intArrayOf(R.drawable.icon47, R.drawable.icon37, R.drawable.icon30, R.drawable.icon74, R.drawable.icon58)
    private val selectIcon = intArrayOf(R.drawable.icon46, R.drawable.icon38, R.drawable.icon31, R.drawable.icon75, R.drawable.icon59)
    private val fragments = ArrayList<Fragment>()

    override fun initView() {
        initNavigation()
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun start() {
        requestPermission()
    }


    private fun appUpdate() {
        val version = GetVersionCode.getVersionName(this)
        composite.add(
            api.wxBanReplace(version)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // A type of 0 means no dialog; any other value is passed on and decides in
                        // checkVersion whether the update can be skipped.
                        if (it.data.type != 0) {
                            checkVersion(it.data.url, it.data.type)
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    /**
     * Assigned on every checkVersion call; dispatchKeyEvent checks isInitialized first because
     * reading it before then would throw.
     */
    private lateinit var m_progressDlg: ProgressDialog
    private fun checkVersion(uploadUrl: String, type: Int) {
        // Only type 1 gets the 暂不更新 label on the negative button; every other type leaves that
        // label blank.
        val ends = if (type == 1) {
            "暂不更新"
        } else {
            ""
        }
        if (!GetVersionCode.isWifi(this)) {
            Toast.makeText(this, "注：当前处于非WIFI环境", Toast.LENGTH_SHORT).show()
        }
        m_progressDlg = ProgressDialog(this)
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The two placeholders are filled with the dialog's current progress and max values, each
        // followed by M.
        m_progressDlg.setProgressNumberFormat("%1dM/%2dM")
        m_progressDlg.isIndeterminate = false
        m_progressDlg.setCancelable(false)
        val dialog = AlertDialog.Builder(this)
            .setTitle("软件更新")
            .setMessage("发现新版本,请更新!")
            .setPositiveButton("更新") { dialog, which ->
                m_progressDlg.setTitle("正在下载安装包")
                m_progressDlg.setMessage("请稍候...")
                m_progressDlg.show()
                val downLoadApk = DownloadUtils(
                    this, m_progressDlg,
                    uploadUrl, true
                )
                // DownloadUtils runs as a Runnable on a new thread, which keeps the download off
                // the UI thread; it is handed the progress dialog and the download URL.
                Thread(downLoadApk).start()
            }
            .setNegativeButton(ends) { dialog, which ->
                if (type == 1) {
                    m_progressDlg.dismiss()
                } else {
                    finish()
                }
            }.create()
        // The dialog cannot be closed by touching outside it or by pressing back, so the user must
        // pick a button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (type != 1) finish() // only a forced update closes the app; 暂不更新 dismisses an optional one
            false
        }
        dialog.show()
    }

    private fun initNavigation() {
        fragments.add(HomeFragment())
        fragments.add(StoreFragment())
        fragments.add(ConvertFragment())
        fragments.add(TaughtFragment())
        fragments.add(MineFragment())
        navigation.titleItems(tabs)
            .normalIconItems(normalIcon)
            .selectIconItems(selectIcon)
            .canScroll(false)
            .navigationHeight(49)
            .tabTextSize(12)
            .normalTextColor(Color.parseColor("#222222"))
            .selectTextColor(Color.parseColor("#ffa200"))
            .setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
                override fun onTabSelectEvent(view: View?, position: Int): Boolean {
                    when (position) {
                        // Tabs 0 to 3 and tab 4 (我的, MineFragment) use different status bar modes
                        // via setStatusBarColor.
                        0, 1, 2, 3 -> setStatusBarColor(false)
                        4 -> {
                            setStatusBarColor(true)
                            // Selecting the last tab posts the string event "refresh_mini_info" to
                            // the default EventBus so any subscriber can refresh.
                            EventBus.getDefault().post("refresh_mini_info")
                        }
                    }
                    return false
                }

                override fun onTabReSelectEvent(view: View?, position: Int): Boolean {
                    return false
                }
            })
            .fragmentList(fragments)
            .fragmentManager(supportFragmentManager)
            .build()
    }

    private fun requestPermission() {
        // Below API 23 neither branch runs, so no update check starts from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // The grant result arrives in onRequestPermissionsResult, which then decides
                // whether appUpdate runs.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Const.RESULT_PERMISSION_CODE)

            } else {
                appUpdate()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, for READ_EXTERNAL_STORAGE, decides the outcome. An empty array,
        // as when the request is interrupted, gives null and so shows the failure toast.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "权限获取失败，请到应用设置界面获取权限！", Toast.LENGTH_SHORT).show()
        } else {
            appUpdate()
        }
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // While the download progress dialog is showing, every key event returns false without
        // reaching super, so the activity does nothing with it.
        return if (::m_progressDlg.isInitialized) {
            if (m_progressDlg.isShowing) {
                false
            } else {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    // On the first back press-down, the home-screen intent moves the user out of
                    // the app. Returning false without calling super skips the default back
                    // handling, so this activity is not finished.
                    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.addCategory(Intent.CATEGORY_HOME)
                        startActivity(intent)
                    }
                    false
                } else {
                    super.dispatchKeyEvent(event)
                }
            }
        } else {
            // Same back-key handling as above, used when no update dialog has been created yet.
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.addCategory(Intent.CATEGORY_HOME)
                    startActivity(intent)
                }
                false
            } else {
                super.dispatchKeyEvent(event)
            }
        }
    }
}
