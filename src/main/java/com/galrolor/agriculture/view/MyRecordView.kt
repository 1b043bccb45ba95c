/*
 * Shows and replays one voice recording. initView, or the record dialog's callback, stores a type
 * and a path, makes the view visible, and wires the close and replay taps through initRecord. A
 * replay tap builds a MediaPlayer from either a local path or RetrofitClient.baseUrl plus the
 * path, and the prepared listener starts playback along with a one-second Timer that counts down
 * on the replay label. stopRecord, the completion listener and onDetachedFromWindow each release
 * the player, and a null mediaPlayer field tells the next tap to build a new one.
 */
package com.galrolor.agriculture.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.dialog.DialogUtils
import com.galrolor.agriculture.retrofit.RetrofitClient
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class MyRecordView : RelativeLayout {
    internal var view: View = LayoutInflater.from(context).inflate(R.layout.layout_record_view, null, true)
    protected val dialog = DialogUtils()
    /**
     * Either TYPE_FILE or TYPE_URL; with any other string, startRecord creates no player.
     */
    private var type = TYPE_FILE
    private var recordPath = ""
    fun getRecordPath() = recordPath
    protected var mediaPlayer: MediaPlayer? = null
    lateinit var timer: Timer

    init {
        // every constructor shows the inflated layout, hidden until there is a recording
        addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        visibility = View.GONE
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 初始化view
     */
    fun initView(type: String, recordPath: String) {
        this.type = type
        this.recordPath = recordPath
        visibility = View.VISIBLE
        initRecord()
    }

    /**
     * 显示dialog
     */
    fun showDialog(activity: Activity) {
        // Without RECORD_AUDIO, this call only requests the permission with request code 1 and
        // returns, so the dialog appears on a later call once the permission is granted. Below API
        // 23 nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有录音权限
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.RECORD_AUDIO), 1
                )
            } else {
                dialog.initRecordDialog(activity) {
                    // Any recording that is playing is released before switching to the new file.
                    // That file is always local, so it can be closed.
                    stopRecord()
                    recordPath = it
                    type = TYPE_FILE
                    visibility = View.VISIBLE
                    initRecord()
                }.show()
            }
        }
    }


    private fun initRecord() {
        // The close icon is shown only for local files, so a server recording cannot be dismissed
        // from this view.
        if (type == TYPE_FILE) {
            view.findViewById<ImageView>(R.id.img_close).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.img_close).visibility = View.GONE
        }
        // Closing stops playback and clears the path, so getRecordPath returns an empty string
        // afterwards.
        view.findViewById<ImageView>(R.id.img_close).click {
            stopRecord()
            visibility = View.GONE
            recordPath = ""
        }

        view.findViewById<TextView>(R.id.tv_replay).click {
            startRecord()
        }
    }

    /**
     * 停止播放
     */
    private fun stopRecord() {
        // A playing player is stopped; any player is released, so the next replay loads the
        // current recording afresh.
        mediaPlayer ?: return
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.stop()
        }
        mediaPlayer!!.release()
        mediaPlayer = null
    }

    /**
     * 开始播放
     */
    private fun startRecord() {
        // An existing player is reused as it is, so a tap during playback creates nothing new and
        // only sets the listeners again.
        if (type == TYPE_FILE) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.setDataSource(recordPath)
                mediaPlayer!!.prepare() // its prepared event comes through the looper, after the listener below is set
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
        } else if (type == TYPE_URL) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.reset()
                try {
                    mediaPlayer!!.setDataSource(
                        context,
                        Uri.parse(RetrofitClient.baseUrl + recordPath)
                    )
                    mediaPlayer!!.prepareAsync() // prepare 之后自动播放
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    stopRecord() // the next tap tries again
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    stopRecord() // the next tap tries again
                } catch (e: IOException) {
                    e.printStackTrace()
                    stopRecord() // the next tap tries again
                }
            }
        }
        // Frees the player and clears the field, so the next replay tap starts from a new player.
        mediaPlayer?.setOnCompletionListener {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        mediaPlayer?.setOnPreparedListener {
            Log.i("----------duration", it.duration.toString())
            // Takes whole seconds rounded down, plus one. A 3500 ms clip gives 4, shown as 4′, 3′,
            // 2′ and 1′ on successive ticks; the tick where the count reaches 0 writes the replay
            // text instead and cancels the timer.
            var time = it.duration / 1000 + 1
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The context must be an Activity, because the timer thread posts each label
                    // update to that Activity's UI thread; time is only read and changed inside
                    // the posted block.
                    var activity = context as Activity
                    activity.runOnUiThread(Runnable {
                        view.findViewById<TextView>(R.id.tv_replay).text = "$time′"
                        if (time <= 0) {
                            view.findViewById<TextView>(R.id.tv_replay).text = "重新播放"
                            timer.cancel()
                        }
                        time--
                    })
                }
            }, 0, 1000)
            it.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopRecord()
        // timer is assigned only after a player has been prepared, so this check avoids reading an
        // unassigned lateinit.
        if (this::timer.isInitialized) {
            timer.cancel()
        }
    }

    /**
     * 清空view
     */
    fun clearView() {
        // Unlike the close tap, this does not call stopRecord; it resets only the path and the
        // visibility.
        recordPath = ""
        visibility = View.GONE
    }

    companion object {
        const val TYPE_FILE = "type_file" //本地路径的文件
        const val TYPE_URL = "type_url" //服务端的文件
    }
}
