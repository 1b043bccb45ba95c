/*
 * Builds three centered dialogs for an Activity or Context: a voice recorder, an image preview and
 * a form for a courier company and tracking number. Each builder inflates its layout into the
 * dialog window and sizes the window to fit its content, and callers get the dialog back without
 * it being shown. The recorder dialog shares state with the rest of the class through the isLuYin
 * flag, the timer and mFileName. initMediaRecorder fills in mFileName, and that path is passed to
 * the finish callback.
 */
package com.galrolor.agriculture.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.MediaRecorder
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.hviewtech.wowpay.merchant.zhizacp.utils.ext.click
import com.galrolor.agriculture.R
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.PublicUtils
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class DialogUtils{

    /**
     * Reports whether the recorder dialog is capturing sound. The first tap on the record icon
     * sets it, and both dialog builders reset it to false.
     */
    var isLuYin: Boolean = false
    /**
     * Replaced with a new Timer on each initRecordDialog call, so only the most recent recorder
     * dialog's timer is held here.
     */
    lateinit var timer:Timer
    /**
     * Holds the output path set by initMediaRecorder. Every recording targets the same file name
     * under the external cache directory, so a new recording replaces the previous one.
     */
    var mFileName: String = ""
    /**
     * The record icon toggles between two states. The first tap starts recording and the
     * elapsed-time display, and the second stops recording, hands mFileName to onFinishCallBack
     * and dismisses the dialog.
     */
    fun initRecordDialog(
        activity: Activity,
        onFinishCallBack: (String) -> Unit
    ): Dialog {
        var time = 0
        val dialog = Dialog(activity, R.style.Theme_DialogTheme)
        isLuYin = false
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        val inflate = View.inflate(activity, R.layout.dialog_record, null)
        window.setContentView(inflate)
        val mMediaRecorder = initMediaRecorder(inflate.context)
        timer = Timer()
        val tv_time = inflate.findViewById<TextView>(R.id.tv_time)
        inflate.findViewById<ImageView>(R.id.img_lu_ying).click {
            if (!isLuYin) {
                mMediaRecorder.start()
                // The timer task runs off the main thread, so the label update is posted back with
                // runOnUiThread.
                timer.schedule(object :TimerTask(){
                    override fun run() {
                        activity.runOnUiThread {
                            // time goes up by 10 every 100 ms tick, so time/100 gives whole
                            // seconds and the remainder gives hundredths. For example, at time 150
                            // the label reads 1′:50″.
                            tv_time.text = (time / 100).toString() +"′:"+ (time - (time/100 *100)).toString() + "″"
                            time += 10
                        }
                    }
                },0, 100)
                isLuYin = true
            } else {
                mMediaRecorder.stop()
                timer.cancel()
                // The callback runs before dismiss, while the recorder is stopped but not yet
                // released.
                onFinishCallBack(mFileName)
                dialog.dismiss()
            }
        }
        inflate.findViewById<ImageView>(R.id.img_cancel).setOnClickListener {
            dialog.dismiss()
        }
        window.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Both the cancel button and a finished recording end up here, so the timer stops and the
        // recorder is released either way.
        dialog.setOnDismissListener {
            timer.cancel()
            mMediaRecorder.release()
        }
        return dialog
    }

    fun initInformationDialog(
        activity: Activity,
        image: String,
        onClickImg: () -> Unit
    ): Dialog {
        val dialog = Dialog(activity, R.style.Theme_DialogTheme)
        isLuYin = false
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        val inflate = View.inflate(activity, R.layout.dialog_infomation, null)
        window.setContentView(inflate)
        val img = inflate.findViewById<ImageView>(R.id.img)
        // The image argument is a path appended to RetrofitClient.baseUrl, not a full URL.
        Glide.with(activity).load(RetrofitClient.baseUrl + image).into(img)
        inflate.findViewById<ImageView>(R.id.img_cancel).setOnClickListener {
            dialog.dismiss()
        }
        window.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setOnDismissListener {}
        // A tap on the image runs onClickImg first and then closes the dialog.
        inflate.findViewById<ImageView>(R.id.img).click {
            onClickImg()
            dialog.dismiss()
        }
        return dialog
    }

    fun initExpressDialog(
        wu_comp: String,
        wu_order: String,
        context: Context,
        callBack: (String, String) -> Unit
    ): Dialog {
        val dialog = Dialog(context, R.style.Theme_DialogTheme)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        window.setGravity(Gravity.CENTER)
        val inflate = View.inflate(context, R.layout.dialog_express, null)
        var et_company = inflate.findViewById<EditText>(R.id.wu_comp)
        var et_order = inflate.findViewById<EditText>(R.id.wu_order)

        window.setContentView(inflate)
        // Prefills each field only when the caller's value is non-empty, so blank values leave the
        // layout's defaults in place.
        if (PublicUtils.isNotEmpty(wu_comp)) {
            et_company.setText(wu_comp)
        }
        if (PublicUtils.isNotEmpty(wu_order)) {
            et_order.setText(wu_order)
        }
        // Confirm calls callBack only when PublicUtils.checkInput accepts both fields. It does not
        // dismiss the dialog, so the caller has to close it.
        inflate.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (PublicUtils.checkInput(et_company,et_order)){
                callBack(et_company.text.toString(),et_order.text.toString())
            }
        }
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    private fun initMediaRecorder(context: Context): MediaRecorder {
        var mMediaRecorder = MediaRecorder()
        mMediaRecorder.reset()
        //设置音频来源，这里选择麦克风；
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //mFileName是录音文件的路径。
        mFileName = context.externalCacheDir!!.absolutePath + "/" + "mymusic" + ".mp3";
        //设置录音文件存放路径；
        mMediaRecorder.setOutputFile(mFileName);
        //设置录音文件的格式；
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        //设置音频编码方式；
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // If prepare throws, the error is only logged and the recorder is still returned, so a
        // failure will surface later at start().
        try {
            mMediaRecorder.prepare();
        } catch (e: IOException) {
            Log.e("DialogUtils", e.toString())
        }
        return mMediaRecorder
    }
}
