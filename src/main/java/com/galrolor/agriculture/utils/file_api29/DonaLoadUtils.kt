/*
 * Downloads a file from a URL into the shared Downloads directory on a background thread while the
 * calling activity shows a progress dialog. Both overloads hand the transfer to HttpDownFileUtils
 * and react through an OnFileDownListener. Status 1 closes the dialog and reports success; an
 * error closes the dialog and logs the message. The overload taking a file name first checks the
 * storage write permission. If the permission is missing, that overload only requests it. It also
 * forwards progress and errors to DownloadListeners.
 */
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
import com.galrolor.agriculture.data.Const

import java.io.File

import kotlin.concurrent.thread

object DonaLoadUtils {
    fun download(context: BaseActivity, url: String, listener: DownloadListeners) {

        // The thread only starts the download. Dialog changes are posted back with runOnUiThread
        // because the activity's views must be touched on the main thread.
        thread {
            context.runOnUiThread {
                context.showDialog(context.getString(R.string.download_file))
            }
            HttpDownFileUtils.getInstance().downFileFromServiceToPublicDir(
                url,
                App.instance,
                Environment.DIRECTORY_DOWNLOADS,
                object : OnFileDownListener {
                    override fun onFileDownStatus(
                        status: Int,
                        file: Any?,
                        percent: Int,
                        progress: Long,
                        total: Long
                    ) {
                        // Only status 1 has a branch. Other statuses do nothing here, and percent,
                        // progress and total are not read.
                        when (status) {
                            1 -> {
                                Toast.makeText(context, "下载成功！", Toast.LENGTH_SHORT).show()

                                // The dialog is dismissed before downloadSuccess runs, in the same
                                // posted block, so the listener sees a closed dialog.
                                context.runOnUiThread {
                                    context.dismissDialog()
                                    listener.downloadSuccess()
                                }
                                when (file) {
                                    is File -> {

                                    }
                                    is Uri -> {

                                    }
                                }
                            }
                        }
                    }

                    override fun onFileDownError(e: Throwable) {

                        // Dismissal is posted to the UI thread. The failure itself is only shown
                        // as a toast and logged under the tag DonaLoadUtils with the exception
                        // message.
                        context.runOnUiThread {
                            context.dismissDialog()
                        }
                        Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show()
                        Log.e("DonaLoadUtils", "错误信息:" + e.message)
                    }
                }
            )

        }
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is missing, this only requests it and returns without downloading,
     * so the caller has to call again after the grant. Request code RESULT_PERMISSION_CODE is what
     * the activity's onRequestPermissionsResult receives.
     */
    fun download(
        context: BaseActivity,
        url: String,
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
                Const.RESULT_PERMISSION_CODE
            )
        } else {
            // Reached only when the permission is already granted. A call made while it is missing
            // returns without starting a thread.
            thread {
                context.runOnUiThread {
                    context.showDialog(context.getString(R.string.download_file))
                }

                // Same transfer as the first overload, with fileName passed through as an extra
                // argument.
                HttpDownFileUtils.getInstance().downFileFromServiceToPublicDir(
                    url,
                    App.instance,
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName,
                    object : OnFileDownListener {
                        override fun onFileDownStatus(
                            status: Int,
                            file: Any?,
                            percent: Int,
                            progress: Long,
                            total: Long
                        ) {
                            when (status) {
                                // Status 1 shows a toast pointing the user to the file manager.
                                // Closing the dialog and notifying downloadSuccess then happen
                                // together on the UI thread.
                                1 -> {
                                    Toast.makeText(context, "下载成功,请到文件管理器中查看！", Toast.LENGTH_SHORT).show()
                                    context.runOnUiThread {

                                        context.dismissDialog()
                                        listener.downloadSuccess()
                                    }

                                    when (file) {
                                        is File -> {
                                        }
                                        is Uri -> {
                                        }
                                    }
                                }

                            }

                            // Runs for every status, including 1. The final progress update is
                            // therefore posted after downloadSuccess.
                            context.runOnUiThread {
                                listener.changeProgress(percent)
                            }
                        }

                        // Dismissal and onError run in one posted block, so the listener gets the
                        // exception after the dialog has closed.
                        override fun onFileDownError(e: Throwable) {

                            context.runOnUiThread {
                                context.dismissDialog()
                                listener.onError(e)
                            }
                            // The toast and log entry appear alongside the listener's onError, not
                            // in place of it.
                            Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show()
                            Log.e("DonaLoadUtils", "错误信息:" + e.message)

                        }
                    }
                )
            }

        }

    }

    /**
     * The second overload invokes all three callbacks on the UI thread. The first overload only
     * calls downloadSuccess.
     */
    interface DownloadListeners {
        fun downloadSuccess()
        fun onError(exception: Throwable)
        /**
         * Receives percent exactly as it came from onFileDownStatus, with no scaling or clamping.
         */
        fun changeProgress(progress: Int)
    }


}
