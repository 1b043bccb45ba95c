/*
 * A callback that reports download status, percent, progress and total, or reports a failure as a
 * Throwable.
 */
package com.galrolor.agriculture.utils.file_api29;

/**
 * Description:Android 10 文件下载结束回调
 */

public interface OnFileDownListener {
    void onFileDownStatus(int downStatus, Object file, int percent, long progress, long total);

    void onFileDownError(Throwable errorMsg);
}
