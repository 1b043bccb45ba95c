/*
 * Shows a grid of images from a mixed list of picked LocalMedia items and server-relative path
 * strings, optionally followed by an add tile. Data enters through the setList, addList and
 * add-string methods, and getItemCount reserves one extra slot for the add tile while below
 * maxCount. Binding resolves each item to a loadable path and loads it through Glide with the
 * shared options. Tapping a string item opens a full-list preview, and the delete area removes its
 * item in place.
 */
package com.galrolor.agriculture.utils.picture

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.entity.LocalMedia
import com.galrolor.agriculture.R
import com.galrolor.agriculture.base.BaseActivity
import com.galrolor.agriculture.retrofit.RetrofitClient
import com.galrolor.agriculture.utils.imagePreview.MyViewInfo
import com.previewlibrary.GPreviewBuilder

open class GridUrlImageAdapter : RecyclerView.Adapter<GridUrlImageAdapter.ViewHolder> {

    companion object {
        /**
         * Marks the add tile, which always sits at index list.size; every other index is an image.
         */
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }

    private var mInflater: LayoutInflater
    /**
     * Holds LocalMedia or String items, and binding and preview branch on the runtime type.
     */
    private var list = arrayListOf<Any>()
    private var mItemClickListener: OnItemClickListener? = null
    private var mItemDeleteListener: OnItemRemoveListener?=null
    /**
     * Caps when the add tile is offered; 999 effectively means no cap.
     */
    private var maxCount:Int=999
    private var options: RequestOptions

    private lateinit var context: Context

    private var isAdd:Boolean = false
    private var isDel:Boolean=false
    // 自定义的加号图片点击监听器
    private lateinit var mOnAddPicClickListener: OnAddPicClickListener

    /**
     * 点击添加图片跳转
     */
    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    init {
        // Shared by every load: center crop, a solid colour for placeholder and error, and disk
        // caching of both source and transformed images.
        options = RequestOptions()
                .centerCrop()
                .placeholder(R.color.img_color)
                .error(R.color.img_color)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * Leaves isAdd false, so no add tile is counted and the lateinit add listener is never read.
     */
    constructor(
        context: Context
    ){
        this.context = context
        mInflater = LayoutInflater.from(context)
    }

    constructor(
            context: Context,
            isAdd: Boolean,
            isDel:Boolean?=false,
            maxCount:Int=999,
            mOnAddPicClickListener: OnAddPicClickListener
            ) {
        this.isAdd=isAdd
        this.context = context
        // The parameter is nullable only for its default; an explicit null throws here.
        this.isDel=isDel!!
        this.maxCount=maxCount
        mInflater = LayoutInflater.from(context)
        this.mOnAddPicClickListener = mOnAddPicClickListener
    }

    fun setList(list: List<Any>) {
        // Keeps the caller's ArrayList itself rather than a copy, so later removals change it too;
        // any other List type fails the cast, and nothing is notified.
        this.list = list as ArrayList<Any>
    }

    fun addList(list: ArrayList<LocalMedia>){
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * For example, "a.jpg,b.jpg" appends two entries; an empty string is ignored, though a
     * trailing comma yields an empty entry.
     */
    fun addStrPics(list:String){
        if (list!="") {
            val list = list.split(",")
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun addStrList(list:List<String>){
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents instead of appending; null or empty leaves the current list as it is.
     */
    fun setList(list:String?){
        if (list!="" && list!=null) {
            val paths = list.split(",")
            this.list.clear()
            this.list.addAll(paths)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // With maxCount 9 and isAdd, 3 images give 4 items with the add tile last, while 9 images
        // give exactly 9.
        return if (list.size < maxCount && isAdd) list.size+1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) {
            TYPE_CAMERA
        } else {
            TYPE_PICTURE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.gv_filter_image, viewGroup, false)
        return ViewHolder(view)
    }

    private fun isShowAddItem(position: Int): Boolean {
        return position == if (list.isEmpty()) {
            0
        } else {
            list.size
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        viewHolder.itemView.layoutParams

        // 根据条目类型进行不同的业务处理
        val itemViewType = getItemViewType(position)
        if (itemViewType == TYPE_CAMERA) {
            viewHolder.mImg.setImageResource(R.drawable.add_pic)

            // 添加图片点击事件
            viewHolder.mImg.setOnClickListener {
                // Only reachable when the second constructor set the listener.
                mOnAddPicClickListener.onAddPicClick()
            }
            viewHolder.ll_del.visibility = View.GONE
        } else {
            viewHolder.ll_del.setOnClickListener {
                // Read at click time, because earlier removals shift positions; NO_POSITION means
                // the holder is already leaving.
                val index = viewHolder.adapterPosition
                if (index != RecyclerView.NO_POSITION) {
                    list.removeAt(index)
                    notifyItemRemoved(index)
                    // under maxCount again, so the add tile comes back after the last image
                    if (isAdd && list.size == maxCount - 1) notifyItemInserted(list.size)
                    // 刷新被删除的地方开始以后的所有position
                    notifyItemRangeChanged(index, list.size)
                }
            }
            // A LocalMedia item resolves to its compressed file; a string such as "up/a.jpg"
            // resolves to baseUrl followed by "up/a.jpg".
            var path:Any = list[position]
            if (path is LocalMedia) {
                path = path.compressPath
                // Holders are recycled, so this clears a preview click left over from an earlier
                // string binding.
                viewHolder.itemView.setOnClickListener(null)
            } else if (path is String) {
                path = "${RetrofitClient.baseUrl}$path"
                viewHolder.itemView.setOnClickListener { toOpenPreview(viewHolder.layoutPosition) }
            }
            //判断是否删除
            if (isDel){
                viewHolder.ll_del.visibility = View.VISIBLE
            } else {
                viewHolder.ll_del.visibility = View.GONE
            }


            // Loading into a recycled ImageView replaces that view's previous Glide request.
            Glide.with(viewHolder.itemView.context)
                    .load(path)
                    .apply(options)
                    .into(viewHolder.mImg)
        }
    }

    /**
     *设置Item删除监听
     */
    fun setOnItemRemoveListener(listener: OnItemRemoveListener){
        this.mItemDeleteListener = listener
    }
    /**
     *设置Item点击监听
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mItemClickListener = listener
    }

    /**
     * Builds the entries in list order so that position selects the tapped image; each gets an
     * empty Rect, and context must be a BaseActivity or the cast throws.
     */
    private fun toOpenPreview(position:Int){
        val list = arrayListOf<MyViewInfo>()
        for (i in 0 until this.list.size){
            val rect= Rect()

            val item = this.list[i]
            val info = MyViewInfo(if (item is LocalMedia) item.compressPath else "${RetrofitClient.baseUrl}$item")
            info.setBounds(rect)
            list.add(info)
        }
        GPreviewBuilder.from(context as BaseActivity) //传入上下文
            .setData(list) //设置图片路径
            .setCurrentIndex(position)
            .setSingleFling(false) //是否在黑屏区域点击返回
            .setDrag(false) //是否禁止图片拖拽返回
            .setType(GPreviewBuilder.IndicatorType.Dot).start()
    }


    /**
     * Inflated from gv_filter_image, which holds the image and the delete area.
     */
    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
         var mImg: ImageView
         var ll_del: LinearLayout
        init {
            mImg = view.findViewById(R.id.fiv)
            ll_del = view.findViewById(R.id.ll_del)
        }
    }

    interface OnItemClickListener{
        /**
         * item点击
         * @param position 点击下标
         * @param v 点击view
         */
        fun onItemClick(position: Int,v:View)
    }
    interface OnItemRemoveListener{
        /**
         * item删除
         * @param position 点击下标
         */
        fun onItemRemove(position: Int)
    }
}
