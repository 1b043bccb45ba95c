package com.galrolor.agriculture.utils.file_api29

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.App
import com.galrolor.agriculture.base.BaseActivity

import java.io.File

import kotlin.concurrent.thread

/**
 * Downloads into the public Downloads directory and shows a dialog on the activity while the
 * download runs.
 */
object DonaLoadUtils {
    /**
     * This overload does no permission check and never forwards progress. On failure it does not
     * call listener.onError; it only dismisses the dialog and shows a toast.
     */
    fun donwalod(context: BaseActivity, URL1: String, listener: DownloadListeners) {

        // Runs on a background thread. Dialog and listener calls are sent back to the UI thread
        // with runOnUiThread.
        thread {
            context.runOnUiThread {
                val string = context.getString(R.string.download_file)
                context.showDialog(string)
            }
            HttpDownFileUtils.getInstance().downFileFromServiceToPublicDir(
                URL1,
                App.instance,
                Environment.DIRECTORY_DOWNLOADS,
                object : OnFileDownListener {
                    override fun onFileDownStatus(
                        status: Int,
                        obj: Any?,
                        proGress: Int,
                        currentDownProGress: Long,
                        totalProGress: Long
                    ) {
                        // Only status 1 is treated as completion. Every other status is ignored
                        // here.
                        when (status) {
                            1 -> {
                                val toast = Toast.makeText(
                                    context,
                                    "下载成功！",
                                    Toast.LENGTH_SHORT
                                )
                                toast.show()

                                // The dialog is dismissed before the success callback, so the
                                // listener never runs with the dialog still open.
                                context.runOnUiThread {
                                    context.dismissDialog()
                                    listener.downlaodSuccess()
                                }
                                when (obj) {
                                    is File -> {

                                    }
                                    is Uri -> {

                                    }
                                }
                            }
                        }
                    }

                    override fun onFileDownError(e: Throwable) {

                        context.runOnUiThread {
                            context.dismissDialog()
                        }
                        val toast = Toast.makeText(
                            context,
                            "下载失败！",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                        Log.e("aaa", "错误信息:" + e.message)
                    }
                }
            )

        }
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is missing, this only requests it and returns without downloading,
     * so the caller has to call again after the grant. Request code 1 is what the activity's
     * onRequestPermissionsResult receives.
     */
    fun donwalod(
        context: BaseActivity,
        URL1: String,
        listener: DownloadListeners,
        fileName: String
    ) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        } else {
            // The dialog is posted to the UI thread before the download starts, so it is already
            // queued when the first status arrives.
            thread {
                context.runOnUiThread {
                    val string = context.getString(R.string.download_file)
                    context.showDialog(string)
                }

                HttpDownFileUtils.getInstance().downFileFromServiceToPublicDir(
                    URL1,
                    App.instance,
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName,
                    object : OnFileDownListener {
                        override fun onFileDownStatus(
                            status: Int,
                            obj: Any?,
                            proGress: Int,
                            currentDownProGress: Long,
                            totalProGress: Long
                        ) {
                            when (status) {
                                1 -> {
                                    val toast = Toast.makeText(
                                        context,
                                        "下载成功,请到文件管理器中查看！",
                                        Toast.LENGTH_SHORT
                                    )
                                    toast.show()
                                    context.runOnUiThread {

                                        context.dismissDialog()
                                        listener.downlaodSuccess()
                                    }

                                    when (obj) {
                                        is File -> {
                                        }
                                        is Uri -> {
                                        }
                                    }
                                }

                            }

                            // Runs for every status, including 1. The final progress update is
                            // therefore posted after downlaodSuccess.
                            context.runOnUiThread {
                                listener.chenggePrgress(proGress)
                            }
                        }

                        override fun onFileDownError(e: Throwable) {

                            // On error the dialog is dismissed first and then listener.onError is
                            // called, both on the UI thread.
                            context.runOnUiThread {
                                context.dismissDialog()
                                listener.onError(e)
                            }
                            val toast = Toast.makeText(
                                context,
                                "下载失败！",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                            Log.e("aaa", "错误信息:" + e.message)

                        }
                    }
                )
            }

        }

    }

    /**
     * The second overload invokes all three callbacks on the UI thread. The first overload only
     * calls downlaodSuccess.
     */
    interface DownloadListeners {
        fun downlaodSuccess()
        fun onError(exception: Throwable)
        fun chenggePrgress(progress: Int)
    }


}
