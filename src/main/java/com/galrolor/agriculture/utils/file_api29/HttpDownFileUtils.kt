package com.galrolor.agriculture.utils.file_api29

import android.content.Context
import android.os.Environment
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 下载文件到公共目录（在调用者的线程中执行）。
 * 进度回调 status 0，完成回调 status 1 并带上文件。
 */
class HttpDownFileUtils private constructor() {
    private val client = OkHttpClient()

    fun downFileFromServiceToPublicDir(url: String, context: Context?, dir: String, listener: OnFileDownListener) =
        downFileFromServiceToPublicDir(url, context, dir, url.substringAfterLast('/').substringBefore('?'), listener)

    fun downFileFromServiceToPublicDir(
        url: String, context: Context?, dir: String, fileName: String, listener: OnFileDownListener
    ) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                val body = response.body() ?: throw IOException("empty body")
                val folder = Environment.getExternalStoragePublicDirectory(dir)
                folder.mkdirs()
                val file = File(folder, fileName)
                val total = body.contentLength()
                var current = 0L
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            current += n
                            val percent = if (total > 0) (current * 100 / total).toInt() else 0
                            listener.onFileDownStatus(0, null, percent, current, total)
                        }
                    }
                }
                listener.onFileDownStatus(1, file, 100, current, if (total > 0) total else current)
            }
        } catch (e: Exception) {
            listener.onFileDownError(e)
        }
    }

    companion object {
        private val instance = HttpDownFileUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
