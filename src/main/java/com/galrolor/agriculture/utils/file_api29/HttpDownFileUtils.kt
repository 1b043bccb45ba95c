package com.galrolor.agriculture.utils.file_api29

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 下载文件到公共目录（在调用者的线程中执行，回调在主线程）。
 * 进度回调 status 0，完成回调 status 1 并带上文件。
 */
class HttpDownFileUtils private constructor() {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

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
                            main.post { listener.onFileDownStatus(0, null, percent, current, total) }
                        }
                    }
                }
                val size = if (total > 0) total else current
                main.post { listener.onFileDownStatus(1, file, 100, current, size) }
            }
        } catch (e: Exception) {
            main.post { listener.onFileDownError(e) }
        }
    }

    companion object {
        private val instance = HttpDownFileUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
