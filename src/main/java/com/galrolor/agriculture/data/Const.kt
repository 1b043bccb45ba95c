/*
 * Holds app-wide constants: string keys such as TITLE and ID, numeric request and result codes,
 * one shared Glide RequestOptions, and relative URL paths that each end in an empty token query
 * parameter.
 */
package com.galrolor.agriculture.data

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.galrolor.agriculture.R

object Const {
    const val TITLE = "title"
    const val REPORT_TYPE = "report_type"
    const val REQUEST_CODE = 9963
    const val RESULT_CODE = 9964
    const val RESULT_CODE_ADDRESS = 9965
    const val REPLY_TYPE = "reply_type"
    const val COLLECTION_TYPE = "collection_type"
    const val ISSUE_TYPE = "issue_type"
    const val QUESTION_TYPE = "question_type"
    const val POSITION = "position"
    const val NOTIFICATION_TYPE = "notification_type"
    const val TARGET_TYPE = "target_type"
    const val TYPE = "type"
    const val REQUEST_TYPE = "request_type"
    const val REFRESH_TARGET = "refresh_target"
    const val REFRESH_PAGE = "refresh_page"
    const val REFRESH_PAGE_COLLECTION = "refresh_page_collection"
    const val REFRESH_MINI_INFO = "refresh_mini_info"
    const val ID = "id"
    const val UPDATE = "update"
    /**
     * SUCCESS_CODE and RESULT_PERMISSION_CODE are both 1, so these values are unique only within
     * their own group.
     */
    const val SUCCESS_CODE = 1
    const val FAILURE_CODE = 0
    const val RESULT_PERMISSION_CODE = 1

    /**
     * Rounds corners with a radius of 5 pixels, shows R.color.gray when a load fails, and bypasses
     * Glide's memory cache, so each load goes back to disk or network.
     */
    val ROUND_5: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(5))
        .error(R.color.gray)
        .skipMemoryCache(true)

    /**
     * The token value goes right after the trailing "=".
     */
    const val SHARE_URL = "wx_share_html?token="
    const val ZHUAN_PAN = "wx_zhuanpan?token="
    const val CHOU_JIANG = "wx_choujiang?token="
    const val USER_SHARE_URL = "wx_user_share?token="
}
