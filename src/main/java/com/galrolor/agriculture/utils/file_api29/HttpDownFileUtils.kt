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
            val folder = Environment.getExternalStoragePublicDirectory(dir)
            folder.mkdirs()
            val file = File(folder, fileName)
            val current = downloadTo(url, file) { current, total ->
                val percent = if (total > 0) (current * 100 / total).toInt() else 0
                main.post { listener.onFileDownStatus(0, null, percent, current, total) }
            }
            // a whole download has written the length the server gave (OkHttp fails a short one)
            main.post { listener.onFileDownStatus(1, file, 100, current, current) }
        } catch (e: Exception) {
            main.post { listener.onFileDownError(e) }
        }
    }

    /**
     * Streams [url] into [file] on the caller's thread; [progress] gets the bytes written so far
     * and the length the server gave (-1 when unknown). Returns the bytes written.
     */
    fun downloadTo(url: String, file: File, progress: (Long, Long) -> Unit): Long {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code())
            val body = response.body() ?: throw IOException("empty body")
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
                        progress(current, total)
                    }
                }
            }
            return current
        }
    }

    companion object {
        private val instance = HttpDownFileUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
