/*
 * Abstract activity base that lets the user pick images from the gallery or camera, shows them in
 * a grid, and uploads them along with any attached file paths. initImageAdapter wires a
 * GridUrlImageAdapter over picList into a RecyclerView, and picking appends LocalMedia items to
 * picList and refreshes the grid. Upload methods send only LocalMedia entries and file paths as
 * multipart bodies, then report a comma-joined string of String entries or returned URLs through a
 * callback. Upload success callbacks run on the main thread, and on a network error or failed
 * check no callback is invoked.
 */
package com.galrolor.agriculture.base

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.galrolor.agriculture.R
import com.galrolor.agriculture.retrofit.NetCheckUtils
import com.galrolor.agriculture.utils.PublicUtils
import com.galrolor.agriculture.utils.picture.GlideEngine
import com.galrolor.agriculture.utils.picture.GridUrlImageAdapter
import com.galrolor.agriculture.utils.picture.MyGridSpacingItemDecoration
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 选择图片类
 * 通过initImageAdapter() 初始化适配器
 */
abstract class BaseUpLoadActivity : BaseActivity() {
    /**
     * Holds a mix of LocalMedia entries (picked, not yet uploaded) and String entries; only
     * LocalMedia is uploaded and only String is joined into result strings.
     */
    protected val picList: ArrayList<Any> = arrayListOf()
    /**
     * Local file paths sent by uploadMulFile; each path is read as the File body and, URL-encoded,
     * also becomes the part's filename.
     */
    protected val fileList: ArrayList<String> = arrayListOf()
    private var onSelectPicCallBack: (() -> Unit)? = null
    protected lateinit var gridUrlImageAdapter: GridUrlImageAdapter
    protected lateinit var recyclerView: RecyclerView
    /**
     * Cap on picList size; initImageAdapter overwrites it, and it limits how many more images the
     * gallery may return.
     */
    protected var maxCount: Int = 9 //最多上传9张

    fun initImageAdapter(
        recyclerView: RecyclerView,
        spanNum: Int = 3,
        isAdd: Boolean = true,
        idDel: Boolean = true,
        maxCount: Int = 9
    ) {
        // Until this method runs, recyclerView and gridUrlImageAdapter stay uninitialized, which
        // setResultPicData and uploadMulImg check before touching them.
        this.maxCount = maxCount
        this.recyclerView = recyclerView
        gridUrlImageAdapter =
            GridUrlImageAdapter(this, isAdd, idDel, maxCount, object : GridUrlImageAdapter.OnAddPicClickListener {
                override fun onAddPicClick() {
                    // The adapter's add tile opens the gallery with the default multi-select mode.
                    openSelectImg()
                }
            })
        gridUrlImageAdapter.setList(picList)
        with(recyclerView) {
            adapter = gridUrlImageAdapter
            layoutManager = GridLayoutManager(this@BaseUpLoadActivity, spanNum)
            addItemDecoration(MyGridSpacingItemDecoration(spanNum, 30, 30, false))
        }
    }

    /**
     * 相册选择完成后的回调
     */
    fun setOnSelectPicCallBack(onSelectPicCallBack: () -> Unit) {
        this.onSelectPicCallBack = onSelectPicCallBack
    }

    /**
     * 打开相册
     */
    fun openSelectImg(type: Int = 2) {
        // Refuses to open the picker once the list is exactly at the cap.
        if (picList.size == maxCount) {
            Toast.makeText(this, "只能上传${maxCount}张图片", Toast.LENGTH_SHORT).show()
            return
        }
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(type) //多选  single 单选
            .maxSelectNum(maxCount - picList.size)
            .minSelectNum(1)
            .synOrAsy(true) //同步true或异步false 压缩 默认同步
            .minimumCompressSize(500) // 小于500kb的图片不压缩
            .compressQuality(80)
            .isCompress(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    setResultPicData(result)
                    // Runs only after a gallery pick; openCamera does not invoke this callback.
                    onSelectPicCallBack?.invoke()
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * 将选择的图片加入列表并刷新显示
     */
    private fun setResultPicData(result: MutableList<LocalMedia>?) {
        // Appends in the order the picker returns, and the list is not deduplicated.
        result!!.forEach { picList.add(it) }
        // The grid is revealed only when it has been set up and now holds items.
        if (::recyclerView.isInitialized && recyclerView.visibility != View.VISIBLE && picList.size > 0) {
            recyclerView.visibility = View.VISIBLE
        }
        if (::gridUrlImageAdapter.isInitialized) {
            gridUrlImageAdapter.notifyDataSetChanged()
        }
    }


    /**
     * 打开相机
     */
    fun openCamera() {
        if (picList.size == maxCount) {
            Toast.makeText(this, "只能上传${maxCount}张图片", Toast.LENGTH_SHORT).show()
            return
        }
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .isCameraAroundState(true)
            .minimumCompressSize(500)
            .compressQuality(80)
            .isCompress(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    setResultPicData(result)
                }

                override fun onCancel() {
                }

            })
    }

    /**
     * 上传多文件 图片和资料
     */
    fun uploadImagesOrFiles(onUploadImagesOrFilesFinish: ((tupians: String, wenjians: String) -> Unit)) {
        var tupians: String? = null
        var wenjians: String? = null
        // 列表为空时两个上传回调都会同步返回空字符串，从而触发一次完成回调
        uploadMulImg {
            tupians = it
            // Whichever upload finishes second sees both values set and fires the completion; a
            // failed upload leaves its value null, so completion never fires.
            if (tupians != null && wenjians != null) {
                onUploadImagesOrFilesFinish.invoke(tupians!!, wenjians!!)
            }
        }

        uploadMulFile {
            wenjians = it
            if (tupians != null && wenjians != null) {
                onUploadImagesOrFilesFinish.invoke(tupians!!, wenjians!!)
            }
        }
    }

    /**
     * 上传文件
     */
    protected fun uploadMulFile(onLoadFinish: (String) -> Unit) {
        val fileParams = HashMap<String, RequestBody>()
        var key = ""
        fileList.forEach {
            // The key splices a filename clause after the part name, so used as a form-data name
            // the part header carries name="file"; filename="<encoded path>". Every file gets the
            // same part name, and the same path listed twice yields one map entry.
            key = "file\"; filename=\"" + URLEncoder.encode(it, "UTF-8")
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(it))
            fileParams[key] = requestFile
        }
        // With no files, reports the joined String entries of fileList at once, without a dialog
        // or network call.
        if (fileParams.isEmpty()) {
            onLoadFinish.invoke(getCallBackUrl(fileList))
            return
        }
        showDialog(getString(R.string.submit_picture))
        composite.add(
            api.uploadFileAPP(fileParams).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        // Reports the single URL from the response, not a comma-joined list.
                        onLoadFinish.invoke(it.data.url)
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    /**
     * 只上传图片
     */
    fun uploadImages(onUploadImagesFinish: ((tupians: String) -> Unit)) {
        var tupians: String? = null
        uploadMulImg {
            tupians = it
            if (tupians != null) {
                onUploadImagesFinish.invoke(tupians!!)
            }
        }
        if (!PublicUtils.isNotEmpty(picList)) {
        }
    }

    /**
     * 上传多图片
     */
    fun uploadMulImg(onLoadFinish: (String) -> Unit) {
        val imageParams = HashMap<String, RequestBody>()
        var key = ""
        picList.forEachIndexed { index, any ->
            if (any is LocalMedia) {
                // The index makes each image key unique, so duplicate paths still send separate
                // parts; the compressed file is sent, not the original.
                key = "images[" + index + "]\"; filename=\"" + URLEncoder.encode(
                    any.compressPath,
                    "UTF-8"
                )
                val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(any.compressPath))
                imageParams[key] = requestFile
            }
        }
        // With nothing new to send, reports the already uploaded URLs synchronously, e.g. ["a",
        // "b"] gives "a,b".
        if (imageParams.isEmpty()) {
            onLoadFinish.invoke(getCallBackUrl(picList))
            return
        }
        showDialog(getString(R.string.submit_picture))
        composite.add(
            api.uploadImgAPP(imageParams).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (NetCheckUtils.checkSucceed(this, it)) {
                        if (::gridUrlImageAdapter.isInitialized) {
                            // offset counts removals so i - offset keeps pointing at the same
                            // element in the shrinking list, while the range stays fixed at the
                            // starting size. E.g. ["a", L1, L2, "d"]: i=1 removes index 1, i=2
                            // removes index 1 again, leaving ["a", "d"].
                            var offset = 0
                            for (i in 0..picList.size - 1) {
                                if (picList[i - offset] is LocalMedia) {
                                    picList.removeAt(i - offset)
                                    offset += 1
                                }
                            }
                            gridUrlImageAdapter.addStrList(it.data.content)
                            onLoadFinish.invoke(getCallBackUrl(picList))
                        } else {
                            // Without an adapter, picList is left unchanged and the callback gets
                            // only the URLs from this response.
                            onLoadFinish.invoke(getCallBackUrl(it.data.content))
                        }
                    }
                }, {
                    NetCheckUtils.errorWithToastCloseLoading(this, it)
                })
        )
    }

    /**
     * 拼接图片地址
     */
    private fun getCallBackUrl(fileList: List<*>): String {
        // Skips every non-String element, so pending LocalMedia items never appear; an empty or
        // all-LocalMedia list returns an empty string.
        var imagePath = ""
        fileList.forEachIndexed { index, it ->
            if (it is String) {
                if (imagePath == "") {
                    imagePath = it
                } else {
                    imagePath += ",$it"
                }
            }
        }
        return imagePath
    }
}
